/*
 * Opens AboutActivity from a connected launcher and checks the app version, the tester's hardware
 * version and its serial number. It first waits until cfgDataManager.cfg_hardware_sn equals
 * TesterStandIn.SN, so the serial is known before the screen opens. It then checks that a long
 * press copies the serial and that back closes the screen.
 */
package com.renvonia.ivtftble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.renvonia.ivtftble.MainActivity;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.TestSupport;
import com.renvonia.ivtftble.standin.TesterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @After
    public void tearDown() {
        TestSupport.stopAll();
    }

    @Test
    public void showsVersionsAndSnOfTheTesterAndCopiesOnLongPress() {
        MainActivity launcher = TestSupport.startConnected();
        TestSupport.waitFor(() -> TesterStandIn.SN.equals(TestSupport.app().cfgDataManager.cfg_hardware_sn), 5000);
        AboutActivity about = (AboutActivity) TestSupport.open(launcher, R.id.about_btn);

        assertEquals("V2.1.0", about.mAppVersionTv.getText().toString());
        assertEquals("V" + TesterStandIn.VERSION, about.mHardwareVersionTv.getText().toString());
        assertEquals(TesterStandIn.SN, about.mSnCodeTv.getText().toString());

        // A long press on the serial copies it to the clipboard. It also toasts the serial title,
        // a space and the copy-success string.
        about.mSnCodeTv.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TesterStandIn.SN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(((TextView) about.findViewById(R.id.snCodeTittle)).getText() + " "
                + about.getString(R.string.info_copy_succ), ShadowToast.getTextOfLatestToast());

        // back_btn must finish the activity.
        about.findViewById(R.id.back_btn).performClick();
        assertTrue(about.isFinishing());
    }
}
