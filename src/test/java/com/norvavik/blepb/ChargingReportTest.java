package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norvavik.blepb.activity.BatteryActivity;
import com.norvavik.blepb.activity.ChargeGuideActity;
import com.norvavik.blepb.activity.ReportActivity;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input current opens the charging report, which classifies the charger and links to the guide. */
@RunWith(RobolectricTestRunner.class)
public class ChargingReportTest {

    @Test
    public void slowChargerReportLinksToTheGuide() throws Exception {
        Bank.main();
        BatteryActivity tab = BatteryActivity.getInstance();
        PowerBank bank = new PowerBank(Bank.ADDR);
        bank.state = 2;
        bank.chargeState = 0;
        bank.inputMa = 1000;
        bank.chargerType = 1;
        bank.chargerCap = 1;
        Bank.tenSamples(bank);
        tab.findViewById(R.id.batteryinpower).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());

        Activity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertEquals(report.getString(R.string.report_bad_cap), text(report, R.id.status_text));
        assertEquals(report.getString(R.string.report_batterytype_BC), text(report, R.id.batterytype));
        assertEquals(report.getString(R.string.report_batteryinpower_1), text(report, R.id.batteryinpower));
        assertEquals("1.0A", text(report, R.id.batteryinpower_now));
        assertEquals("2" + report.getString(R.string.hour), text(report, R.id.lineloss));
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_good_bad_layout).getVisibility());

        report.findViewById(R.id.report_good_bad_layout).performClick();
        intent = shadowOf(report).getNextStartedActivity();
        assertEquals(ChargeGuideActity.class.getName(), intent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(ChargeGuideActity.class, intent).setup().get();
        guide.findViewById(R.id.back).performClick();
        assertTrue(guide.isFinishing());
    }
}
