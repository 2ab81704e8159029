package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norvavik.blepb.common.network.AsyncHttpClient;
import com.norvavik.blepb.common.network.AsyncHttpResponseHandler;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;
import com.norvavik.blepb.host.VendorServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * RemainingTimeService2 as BLEPBApplication starts it, on Wi-Fi, with the vendor server stand-in.
 * Its package is instrumented so that its System.currentTimeMillis() is Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvavik.blepb.common.powerconsumption")
public class PhoneStatisticsTest {
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    private static final int USB = BatteryManager.BATTERY_PLUGGED_USB;
    private static final String FROM_SERVER = "mSpaceTimeFromServer[2][1] = 500";

    private static int logged(String line) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.msg.endsWith(line) ? 1 : 0;
        }
        return count;
    }

    private static int capacity(Application app) {
        return app.getSharedPreferences(app.getPackageName(), 0).getInt("batteryVoume", 0);
    }

    /** Waits (real time: the service's timer and the HTTP calls run on their own threads) and runs what they post. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The phone logs carry the phone's identifiers: the server stand-in takes them only over TLS. */
    @Test
    public void batteryStepsStoredAveragedAndExchangedWithTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VendorServer server = new VendorServer(InetAddress.getByName("service.example").getHostAddress(), 80);
        server.start();
        ShadowBuild.setModel("Pixel 7");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PhoneSystem.battery(50, DISCHARGING, 0);
        ServiceController<RemainingTimeService2> service = PhoneSystem.statisticsService();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        PhoneSystem.battery(49, DISCHARGING, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        PhoneSystem.battery(48, DISCHARGING, 0);
        // a step under 100 s is not kept
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        PhoneSystem.battery(47, DISCHARGING, 0);

        // both steps posted; a second after it started, the service's hourly run got the capacity
        waitFor(() -> logged("writeBatteryInfo2db(): ===onSuccess==={\"result\":true}") == 2 && capacity(app) != 0);
        service.destroy();
        // the next start: the service reads the averages, its own and the server's
        int before = logged(FROM_SERVER);
        service = Robolectric.buildService(RemainingTimeService2.class).create();
        waitFor(() -> logged(FROM_SERVER) > before);
        service.destroy();
        server.stop();

        assertTrue("the server's average of the two posted steps came back", logged(FROM_SERVER) > before);
        // at 47%: 30 levels x 720 s (default) + 17 levels x 500 s (the average), x 100/80 for the apps
        assertEquals((30 * 720 + 17 * 500) * 125 / 100 / 60, RemainingTimeService2.getBatteryTimeRemainingEx(app));
        // the server's capacity for a Pixel 7 (not in the asset table): 4355 mAh
        assertEquals(4355, capacity(app));
        assertEquals(2.0f, RemainingTimeService2.getPowerDischargeTimes(app, 8710), 0);
    }

    @Test
    public void aFullBatteryKeepsOneRecordPerSpanOfItsBroadcasts() {
        PhoneSystem.battery(99, BatteryManager.BATTERY_STATUS_CHARGING, USB);
        ServiceController<RemainingTimeService2> service = PhoneSystem.statisticsService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        PhoneSystem.battery(100, FULL, USB);
        // full, and the voltage or temperature changes: 120 s is a span kept, 60 s after it is not
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        PhoneSystem.battery(100, FULL, USB);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        PhoneSystem.battery(100, FULL, USB);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("charge.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "battery_info", "period=4"));
        db.close();
        service.destroy();
    }

    @Test
    public void anAnswerWithoutABodyIsASuccess() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        int[] status = {0};
        new AsyncHttpClient().get(RuntimeEnvironment.getApplication(), "http://localhost:" + server.getAddress().getPort() + "/",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        status[0] = statusCode;
                    }
                });
        waitFor(() -> status[0] != 0);
        server.stop(0);
        assertEquals(204, status[0]);
    }
}
