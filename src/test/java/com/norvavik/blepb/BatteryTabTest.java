package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.advertise;
import static com.norvavik.blepb.Bank.idle;
import static com.norvavik.blepb.Bank.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvavik.blepb.activity.BatteryActivity;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

/** The battery tab follows the bank through its states, with the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTabTest {

    @Test
    public void batteryTabShowsTheBanksStates() throws Exception {
        Bank.main();
        BatteryActivity tab = BatteryActivity.getInstance();
        ShadowNotificationManager notes = shadowOf((NotificationManager) tab.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("searching", tab.getString(R.string.battery_signal_on_title), text(tab, R.id.wait_title));

        PowerBank bank = new PowerBank(Bank.ADDR);
        advertise(bank, 4000);
        assertEquals("idle", View.GONE, tab.findViewById(R.id.wait).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.batterystyle).getVisibility());
        Notification note = notes.getNotification(199);
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        bank.state = 2;
        bank.chargeState = 0;
        bank.inputMa = 1500;
        advertise(bank, 10);
        assertEquals(tab.getString(R.string.in_power_style), text(tab, R.id.batterytype));
        assertEquals("1.5A", text(tab, R.id.batteryinpower));
        assertEquals(View.GONE, tab.findViewById(R.id.battery_in_time_layout).getVisibility());
        for (int i = 2; i < 10; i++) {
            bank.advertise();
        }
        advertise(bank, 10);
        // 10000 mAh x 20 % / 1.5 A = 4800 s
        assertEquals(View.VISIBLE, tab.findViewById(R.id.battery_in_time_layout).getVisibility());
        assertEquals("1" + tab.getString(R.string.hour) + "20" + tab.getString(R.string.minuteex), text(tab, R.id.battery_in_time));
        assertEquals(tab.getString(R.string.battery_charge_k) + "1.5A", text(tab, R.id.batteryinpower));
        // 2000 mAh / 80 mA = 25 h
        bank.inputMa = 80;
        Bank.tenSamples(bank);
        assertEquals("1" + tab.getString(R.string.day) + "1" + tab.getString(R.string.hour), text(tab, R.id.battery_in_time));

        bank.state = 3;
        bank.outputMa = 1200;
        advertise(bank, 10);
        assertEquals(tab.getString(R.string.out_power_num), text(tab, R.id.batterytype));
        assertEquals("1.2A", text(tab, R.id.batteryinpower));

        bank.state = 1;
        bank.outputMa = 0;
        bank.level = 8;
        advertise(bank, 10);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.batterystyle).getVisibility());
        assertEquals(tab.getString(R.string.battery_low), text(tab, R.id.batterytype));
        ShadowBuild.setManufacturer("Xiaomi");
        advertise(bank, 10);
        TextView level = notes.getNotification(199).contentView.apply(tab, null).findViewById(R.id.chargeper);
        assertEquals("Xiaomi's low-battery notification shows the level", "8", level.getText().toString());

        Thread.sleep(1050);
        idle(16000);
        assertEquals("lost", tab.getString(R.string.battery_signal_no_again_title), text(tab, R.id.wait_title));
        assertEquals(0, notes.size());
        Thread.sleep(1050);
        tab.findViewById(R.id.wait).performClick();
        idle(10);
        assertEquals("searching again", tab.getString(R.string.battery_signal_on_title), text(tab, R.id.wait_title));

        Thread.sleep(1050);
        BluetoothAdapter.getDefaultAdapter().disable();
        tab.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(10);
        assertEquals("Bluetooth off", tab.getString(R.string.battery_signal_off_title), text(tab, R.id.wait_title));
    }
}
