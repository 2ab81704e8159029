package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norvavik.blepb.activity.LampActivity;
import com.norvavik.blepb.activity.LostActivity;
import com.norvavik.blepb.activity.MoreActivity;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lamp, fan and micro-current only with a good signal; anti-lost always. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private static void assertOutputFeatures(MoreActivity more, boolean on) {
        for (int id : new int[] {R.id.lamp_layout, R.id.fan_layout, R.id.micro_current_layout}) {
            assertEquals(on, more.findViewById(id).isClickable());
        }
        assertEquals(on ? 1f : 0.2f, more.findViewById(R.id.lamp_title).getAlpha(), 0f);
        assertTrue(more.findViewById(R.id.local_layout).isClickable());
    }

    @Test
    public void outputFeaturesFollowTheSignal() {
        Bank.main();
        MoreActivity more = MoreActivity.getInstance();
        assertOutputFeatures(more, false);

        new PowerBank(Bank.ADDR).advertise();
        idle(4000);
        assertOutputFeatures(more, true);
        more.findViewById(R.id.lamp_layout).performClick();
        assertEquals(LampActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        idle(16000);
        assertEquals(Constant.SIGNAL_OFF, Constant.signal_style);
        assertOutputFeatures(more, false);
        more.findViewById(R.id.local_layout).performClick();
        assertEquals(LostActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}
