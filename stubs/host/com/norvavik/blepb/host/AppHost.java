// The start command's host, not app code: starts the app under Robolectric the way Android does
// (application, the services it started, the launcher activity of the manifest) with the power bank and the vendor
// server stand-ins running, follows every activity the app opens for a simulated minute and prints each screen.
// Run it with: mvn test -Dtest=AppHost
// or, to start a screen that no screen opens by explicit intent instead of the launcher activity:
// mvn test -Dtest=AppHost -Dscreen=com.norvavik.blepb.activity.AppraisalActivity
package com.norvavik.blepb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavik.blepb.common.Constant;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        VendorServer server = new VendorServer(InetAddress.getByName("service.vendor.example").getHostAddress(), 80);
        server.start();
        Constant.appraisaltesturl = "http://service.vendor.example";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PowerBank bank = new PowerBank(VendorServer.readData("devices.txt").get(0)[0]);

        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        System.out.println("== application " + app.getClass().getName());
        for (Intent started = host.getNextStartedService(); started != null; started = host.getNextStartedService()) {
            System.out.println("== service " + started.getComponent().getClassName());
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
        }
        String start = System.getProperty("screen");
        Intent intent = start == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, start);
        for (int second = 0; second <= 60; second++) {
            if (intent != null) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                StringBuilder texts = new StringBuilder();
                collectTexts(screen.getWindow().getDecorView(), texts);
                System.out.println("== screen at " + second + " s: " + screen.getClass().getName() + texts);
            }
            bank.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = host.getNextStartedActivity();
        }
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n    | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
