package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.norvavik.blepb.activity.BLEActivity;
import com.norvavik.blepb.activity.OpenBTActity;
import com.norvavik.blepb.activity.SplashActivity;
import com.norvavik.blepb.activity.UserLicenseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Splash, licence, Bluetooth on, then the power bank list. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashLicenceBluetoothThenBankList() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = next(splash);
        assertEquals(UserLicenseActivity.class.getName(), intent.getComponent().getClassName());

        Activity licence = Robolectric.buildActivity(UserLicenseActivity.class, intent).setup().get();
        licence.findViewById(R.id.next_btn).performClick();
        assertNull("unticked licence keeps the user there", next(licence));
        ((CheckBox) licence.findViewById(R.id.next_btn_img)).setChecked(true);
        licence.findViewById(R.id.next_btn).performClick();
        intent = next(licence);
        assertEquals(OpenBTActity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, licence.getSharedPreferences("ble", Context.MODE_PRIVATE).getInt("FirstStep", 0));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        Activity openBt = Robolectric.buildActivity(OpenBTActity.class, intent).setup().get();
        openBt.findViewById(R.id.next_btn).performClick();
        Intent request = shadowOf(openBt).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        adapter.enable();
        shadowOf(openBt).receiveResult(request, Activity.RESULT_OK, null);
        openBt.findViewById(R.id.next_btn).performClick();
        assertEquals(BLEActivity.class.getName(), next(openBt).getComponent().getClassName());
        assertEquals(2, openBt.getSharedPreferences("ble", Context.MODE_PRIVATE).getInt("FirstStep", 0));
    }
}
