package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.activity.SplashActivity;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.host.PowerBank;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Test steps shared by the power bank tests: the app started as Android starts it, with a bank nearby. */
class Bank {
    static final String ADDR = "8751e3c607ba";

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A service the application started, created from the intent it was started with. */
    static <T extends Service> ServiceController<T> started(Class<T> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Bluetooth on, then the BluetoothLeService the application asked for. */
    static BluetoothLeService startService() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return started(BluetoothLeService.class).get();
    }

    /** A bound bank, and the BluetoothLeService the application asked for. */
    static void bind() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ble", 0).edit()
                .putInt("FirstStep", 2).putString("address", ADDR).commit();
        startService();
    }

    /** A bound bank: the splash screen opens MainActivity, which is started. */
    static MainActivity main() {
        bind();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The screens redraw at most once a (wall clock) second: wait that long, then the bank advertises. */
    static void advertise(PowerBank bank, long thenIdleMs) throws InterruptedException {
        Thread.sleep(1050);
        bank.advertise();
        idle(thenIdleMs);
    }

    /** Ten data packets: the service then has the charge report of the bank's input current. */
    static void tenSamples(PowerBank bank) throws InterruptedException {
        advertise(bank, 4000);
        for (int i = 2; i < 10; i++) {
            bank.advertise();
        }
        advertise(bank, 10);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
