package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.norvavik.blepb.activity.AppraisaltestActivity;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.host.VendorServer;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The factory batch check over the vendor's device list counts what passed and failed. */
@RunWith(RobolectricTestRunner.class)
public class AppraisalBatchTest {

    @Test
    public void checksEveryListedDeviceAndCountsPasses() throws Exception {
        VendorServer server = new VendorServer(InetAddress.getByName("service.vendor.example").getHostAddress(), 80);
        server.start();
        Constant.appraisaltesturl = "http://service.vendor.example";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity batch = Robolectric.buildActivity(AppraisaltestActivity.class).setup().get();
        TextView counts = batch.findViewById(R.id.layout_undotv);
        String expected = "成功：4失败：0(81:0||33:0||30:0||25:0)";
        for (int i = 0; i < 400 && !expected.contentEquals(counts.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        server.stop();
        assertEquals(expected, counts.getText().toString());
    }

    /** The list is worked off the main thread: a key server that refuses does not hold the screen 5 s a device. */
    @Test
    public void unreachableKeyServerLeavesScreenResponsive() throws Exception {
        VendorServer server = new VendorServer(InetAddress.getByName("service.vendor.example").getHostAddress(), 80);
        server.start();
        Constant.appraisaltesturl = "http://service.vendor.example:1";
        Activity batch = Robolectric.buildActivity(AppraisaltestActivity.class).setup().get();
        TextView help = batch.findViewById(R.id.appraisal_help);
        long longest = 0;
        for (int i = 0; i < 400 && !"网络异常".contentEquals(help.getText()); i++) {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            longest = Math.max(longest, System.nanoTime() - start);
            Thread.sleep(20);
        }
        server.stop();
        assertEquals("网络异常", help.getText().toString());
        assertTrue("main thread held " + longest / 1000000 + " ms", longest < 5000000000L);
    }
}
