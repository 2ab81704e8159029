package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.norvavik.blepb.activity.ChargeActivity;
import com.norvavik.blepb.activity.FanActivity;
import com.norvavik.blepb.activity.LampActivity;
import com.norvavik.blepb.activity.MoreActivity;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** USB lamp, fan and micro-current charging, opened from MainActivity's More tab. */
@RunWith(RobolectricTestRunner.class)
public class UsbOutputTest {

    private PowerBank bank;

    @Before
    public void boundBankNearby() {
        Constant.lampsendtype = 0;
        Bank.main();
        bank = new PowerBank(Bank.ADDR);
        tick(5);
    }

    /** The bank advertises once a second. */
    private void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            bank.advertise();
            idle(1000);
        }
    }

    /** Taps a feature of the More tab and starts the screen it opens. */
    private ActivityController<? extends Activity> open(int layout, Class<? extends Activity> screen) {
        MoreActivity more = MoreActivity.getInstance();
        assertTrue(more.findViewById(layout).isClickable());
        more.findViewById(layout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void tap(Activity screen) {
        assertTrue(screen.findViewById(R.id.switch_button).isClickable());
        screen.findViewById(R.id.switch_button).performClick();
    }

    private static void assertMessage(Activity screen, int text) {
        assertEquals(screen.getString(text), Bank.text(screen, R.id.message));
    }

    @Test
    public void lampAndFanOnAndOff() throws Exception {
        ActivityController<? extends Activity> controller = open(R.id.lamp_layout, LampActivity.class);
        Activity lamp = controller.get();
        idle(100);
        assertMessage(lamp, R.string.lamp_power);
        tick(1);
        assertEquals("no control yet", 8, bank.control);
        tick(1);
        assertEquals("the app took control", 0x11, bank.control);
        assertMessage(lamp, R.string.lamp_off);

        // nothing on the output: switched on, no current, the lamp's 8 s check finds it off
        tap(lamp);
        tick(2);
        assertEquals(0x13, bank.control);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(500);
            tick(1);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertMessage(lamp, R.string.lamp_off);

        // a lamp plugged into the switched-on output draws current
        bank.load = 150;
        tick(1);
        assertMessage(lamp, R.string.lamp_on);
        tap(lamp);
        tick(2);
        assertEquals(0x12, bank.control);
        assertEquals(0, bank.outputMa);
        assertMessage(lamp, R.string.lamp_off);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        controller.pause().stop().destroy();
        Activity fan = open(R.id.fan_layout, FanActivity.class).get();
        tap(fan);
        tick(2);
        assertEquals(150, bank.outputMa);
        assertMessage(fan, R.string.fan_on);
    }

    @Test
    public void microCurrentOnAndOff() {
        bank.load = 20;
        Activity charge = open(R.id.micro_current_layout, ChargeActivity.class).get();
        tick(2);
        assertMessage(charge, R.string.charge_off);
        tap(charge);
        tick(2);
        assertEquals(20, bank.outputMa);
        assertMessage(charge, R.string.charge_on);
        assertTrue(Constant.chargebox);
        tap(charge);
        tick(2);
        assertEquals(0, bank.outputMa);
        assertMessage(charge, R.string.charge_off);

        // the bank goes out of range
        idle(16000);
        assertMessage(charge, R.string.charge_lost);
        assertFalse(charge.findViewById(R.id.switch_button).isClickable());
    }

    @Test
    public void noAdvertiserClosesTheWait() {
        Activity lamp = open(R.id.lamp_layout, LampActivity.class).get();
        tick(2);
        assertMessage(lamp, R.string.lamp_off);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(false);
        bank.load = 150;
        tap(lamp);
        tick(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("nothing was sent", 0x11, bank.control);
        assertMessage(lamp, R.string.lamp_off);

        // tapped as the bank reports no command done (8) with the control bit
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBluetoothLeAdvertiser(null);
        tap(lamp);
        bank.control = 0x18;
        tick(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertMessage(lamp, R.string.lamp_power);
    }
}
