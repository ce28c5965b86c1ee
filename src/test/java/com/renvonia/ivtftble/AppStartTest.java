/*
 * Robolectric test that starts the launcher through TestSupport, clicks each menu button in turn,
 * and checks the intent type stored on the application and the class of the activity that was
 * started. The activities are only requested, never created, and tearDown stops whatever is left
 * running.
 */
package com.renvonia.ivtftble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.ui.AboutActivity;
import com.renvonia.ivtftble.ui.ChartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        TestSupport.stopAll();
    }

    @Test
    public void launcherOpensEachModeWithItsIntentType() {
        MainActivity launcher = TestSupport.startLauncher();
        // Launching alone does not connect, so the status shows the disconnected text.
        assertEquals("Not connected", ((TextView) launcher.findViewById(R.id.state_tv)).getText().toString());

        // buttons and types are parallel arrays: index i pairs a button with the intent type it
        // must set.
        int[] buttons = {R.id.idvg_btn, R.id.idvd_btn, R.id.it_btn, R.id.about_btn};
        int[] types = {Vars.IntentType.IDVG, Vars.IntentType.IDVD, Vars.IntentType.IT, Vars.IntentType.ABOUT};
        for (int i = 0; i < buttons.length; i++) {
            launcher.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass of
            // the loop sees only the intent from its own click.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(types[i], TestSupport.app().intentType);
            // Only the About button leads to AboutActivity; the three measurement modes share
            // ChartActivity.
            Class<?> expected = types[i] == Vars.IntentType.ABOUT ? AboutActivity.class : ChartActivity.class;
            assertEquals(expected.getName(), started.getComponent().getClassName());
        }
    }
}
