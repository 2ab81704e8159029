package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.idle;
import static com.norvavik.blepb.Bank.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.norvavik.blepb.activity.TextActivity;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** TextActivity counts the test firmware's counter packets and lists the deltas every 200. */
@RunWith(RobolectricTestRunner.class)
public class PacketCounterTest {

    @Test
    public void countsCounterPacketsByTwoHundred() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity screen = Robolectric.buildActivity(TextActivity.class).setup().get();
        PowerBank bank = new PowerBank(Bank.ADDR);
        bank.counterMode = true;
        for (int batch = 0; batch < 2; batch++) {
            for (int i = 0; i < 200; i++) {
                bank.advertise();
            }
            Thread.sleep(200);
            idle(10);
        }
        assertEquals("1:c7000000;2:199;3:199;num:200\n1:8f010000;2:399;3:200;num:200\n", text(screen, R.id.textview1));
    }

    @Test
    public void countsOnceBluetoothIsTurnedOnOrClosesWithoutIt() throws Exception {
        ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class).setup();
        // Bluetooth was off: the screen asked to turn it on, the user did
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller.pause().resume();
        PowerBank bank = new PowerBank(Bank.ADDR);
        bank.counterMode = true;
        for (int i = 0; i < 200; i++) {
            bank.advertise();
        }
        Thread.sleep(200);
        idle(10);
        assertEquals("1:c7000000;2:199;3:199;num:200\n", text(controller.get(), R.id.textview1));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertTrue(Robolectric.buildActivity(TextActivity.class).setup().destroy().get().isFinishing());
    }
}
