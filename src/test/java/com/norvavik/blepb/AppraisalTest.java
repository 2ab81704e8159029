package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvavik.blepb.activity.AppraisalActivity;
import com.norvavik.blepb.activity.MallActivity;
import com.norvavik.blepb.host.PowerBank;
import com.norvavik.blepb.host.VendorServer;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The anti-counterfeit check of the bound power bank, and the server rules it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppraisalTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PowerBank bank = new PowerBank(Bank.ADDR);
    private VendorServer server;

    /** The vendor server is up, the network on, and the app runs with its bank bound; no tab screen was opened. */
    @Before
    public void setUp() throws Exception {
        server = new VendorServer(InetAddress.getByName("service.vendor.example").getHostAddress(), 80);
        server.start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Bank.bind();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the check screen; the bank is near and its button is pressed. */
    private Activity pressAndOpen() {
        Activity screen = Robolectric.buildActivity(AppraisalActivity.class).setup().get();
        bank.advertise();
        bank.pressButton();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Idles the main looper until the view shows the text (or 40 s have passed). */
    private static String waitForText(Activity screen, int id, String text) throws InterruptedException {
        TextView view = screen.findViewById(id);
        for (int i = 0; i < 800 && !text.contentEquals(view.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return view.getText().toString();
    }

    private Activity check() throws InterruptedException {
        Activity screen = pressAndOpen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appraisal_check_layout).getVisibility());
        screen.findViewById(R.id.appraisal_check).performClick();
        return screen;
    }

    @Test
    public void firstCheckShowsGenuineAndBuyOpensAbout() throws Exception {
        Activity screen = check();
        String genuine = screen.getString(R.string.appraisal_str);
        assertEquals(genuine, waitForText(screen, R.id.appraisal_str, genuine));
        assertEquals("1", ((TextView) screen.findViewById(R.id.appraisal_num)).getText().toString());

        screen.findViewById(R.id.appraisal_buy).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MallActivity.class.getName(), intent.getComponent().getClassName());
        Activity mall = Robolectric.buildActivity(MallActivity.class, intent).setup().get();
        assertEquals("关于产品", ((TextView) mall.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void secondCheckShowsRepeatedView() throws Exception {
        Activity first = check();
        waitForText(first, R.id.appraisal_num, "1");
        Activity second = check();
        String repeated = second.getString(R.string.appraisal_str_more);
        assertEquals(repeated, waitForText(second, R.id.appraisal_str, repeated));
        assertEquals("2", ((TextView) second.findViewById(R.id.appraisal_num)).getText().toString());
        assertEquals(second.getString(R.string.appraisal_yes), ((TextView) second.findViewById(R.id.tv2)).getText().toString());
    }

    @Test
    public void wrongCodeShowsFake() throws Exception {
        bank.secret = "0000000000000000";
        Activity screen = check();
        String fake = screen.getString(R.string.appraisal_not_true);
        assertEquals(fake, waitForText(screen, R.id.layout_undotv, fake));
    }

    @Test
    public void noNetworkShowsMessage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Activity screen = check();
        assertEquals(screen.getString(R.string.appraisal_open_nowifi),
                ((TextView) screen.findViewById(R.id.appraisal_help)).getText().toString());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildActivity(AppraisalActivity.class).setup();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noPacketsFor30SecondsShowsNoSignal() throws Exception {
        Activity screen = Robolectric.buildActivity(AppraisalActivity.class).setup().get();
        String noSignal = screen.getString(R.string.appraisal_open_nosignal);
        assertEquals(noSignal, waitForText(screen, R.id.appraisal_help, noSignal));
    }
}
