package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norvavik.blepb.activity.MallActivity;
import com.norvavik.blepb.activity.UserLicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence screen's help link shows the licence text in MallActivity. */
@RunWith(RobolectricTestRunner.class)
public class LicenceHelpTest {

    @Test
    public void helpLinkShowsLicenceText() {
        Activity licence = Robolectric.buildActivity(UserLicenseActivity.class).setup().get();
        licence.findViewById(R.id.next_help).performClick();
        Intent intent = shadowOf(licence).getNextStartedActivity();
        assertEquals(MallActivity.class.getName(), intent.getComponent().getClassName());

        Activity mall = Robolectric.buildActivity(MallActivity.class, intent).setup().get();
        assertEquals("《用户许可协议》", ((TextView) mall.findViewById(R.id.text_title)).getText().toString());
        assertEquals(mall.getString(R.string.user_license_2), ((TextView) mall.findViewById(R.id.text)).getText().toString());
        mall.findViewById(R.id.back).performClick();
        assertTrue(mall.isFinishing());
    }
}
