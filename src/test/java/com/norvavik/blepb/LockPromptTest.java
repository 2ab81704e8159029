package com.norvavik.blepb;

import static com.norvavik.blepb.Bank.idle;
import static com.norvavik.blepb.Bank.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvavik.blepb.activity.LockPromptActivity;
import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.common.controls.RoundProgressBar;
import com.norvavik.blepb.host.PowerBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen turns on while locked and the bank charges: the lock-screen prompt. */
@RunWith(RobolectricTestRunner.class)
public class LockPromptTest {

    @Test
    public void screenOnShowsLevelAndChargeTimeThenDoubleTapOpensMain() throws Exception {
        Bank.main();
        PowerBank bank = new PowerBank(Bank.ADDR);
        bank.state = 2;
        bank.chargeState = 0;
        bank.inputMa = 1500;
        Bank.tenSamples(bank);

        Context app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockPromptActivity.class.getName(), intent.getComponent().getClassName());

        Activity lock = Robolectric.buildActivity(LockPromptActivity.class, intent).setup().get();
        idle(10);
        assertEquals(80, ((RoundProgressBar) lock.findViewById(R.id.RoundProgressBar)).getProgressValue());
        assertEquals(lock.getString(R.string.lock_prompt_time, "1" + lock.getString(R.string.hour) + "20" + lock.getString(R.string.minuteex)),
                text(lock, R.id.lock_prompt_time));

        View screen = lock.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() / 2, screen.getHeight() * 3 / 4, 0));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
