package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.ADDR;
import static com.norvavik.blepb.Bank.idle;
import static com.norvavik.blepb.Bank.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norvavik.blepb.activity.BLEActivity;
import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The bank list; only a bank whose button was pressed can be bound. */
@RunWith(RobolectricTestRunner.class)
public class BindBankTest {

    private static View row(Activity ble) {
        return shadowOf((ListView) ble.findViewById(R.id.device_list)).findItemContainingText("ZMI_" + ADDR)
                .findViewById(R.id.address_layout);
    }

    @Test
    public void pressedBankIsBoundByATap() {
        ActivityController<BLEActivity> controller = Robolectric.buildActivity(BLEActivity.class).setup();
        Activity ble = controller.get();
        idle(100);
        assertEquals("Bluetooth off", ble.getString(R.string.ble_tv1_3), text(ble, R.id.connect_step1));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(ble).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ble.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(100);

        PowerBank bank = new PowerBank(ADDR);
        bank.advertise();
        idle(100);
        assertFalse("not pressed: not tappable", row(ble).isClickable());
        row(ble).performClick();
        assertNull(shadowOf(ble).getNextStartedActivity());
        // paused (the list is emptied) and resumed: no row is left over
        controller.pause().resume();
        idle(100);
        assertEquals(0, ((ListView) ble.findViewById(R.id.device_list)).getChildCount());

        bank.pressButton();
        idle(100);
        assertEquals(ble.getString(R.string.ble_tv2), text(ble, R.id.connect_step1));
        assertTrue(row(ble).isClickable());
        row(ble).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ble).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ADDR, ble.getSharedPreferences("ble", 0).getString("address", ""));
        assertTrue(ble.isFinishing());
        controller.pause().stop().destroy();
        idle(3000);
        assertEquals("nothing left running", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
