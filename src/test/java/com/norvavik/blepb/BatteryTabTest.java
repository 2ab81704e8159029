package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.advertise;
import static com.norvavik.blepb.Bank.idle;
import static com.norvavik.blepb.Bank.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;

import com.norvavik.blepb.activity.BatteryActivity;
import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the battery tab follows the bank; job 6: the charging report and guide. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTabTest {

    @Test
    public void batteryTabShowsTheBanksStates() throws Exception {
        MainActivity main = Bank.main();
        BatteryActivity tab = BatteryActivity.getInstance();
        assertEquals(tab.getString(R.string.battery_signal_on_title), text(tab, R.id.wait_title));

        PowerBank bank = new PowerBank(Bank.ADDR);
        advertise(bank, 4000);
        assertEquals(View.GONE, tab.findViewById(R.id.wait).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.batterystyle).getVisibility());
        NotificationManager nm = (NotificationManager) tab.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }
}
