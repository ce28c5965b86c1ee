/*
 * Runs a short Id-Vg sweep, then drives the save and share flow. That flow covers the name dialog,
 * the written PNG images and CSV, the share dialog, and the share intent carrying a zip of those
 * files. The saved files are expected in a folder under external storage, and the temporary CSV at
 * MeasurementTest.tempCsv must be gone after saving. Delivering RESULT_OK for the share request
 * must delete the zip but keep the saved CSV.
 */
package com.renvonia.ivtftble.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.TestSupport;
import com.renvonia.ivtftble.data.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    @After
    public void tearDown() {
        TestSupport.stopAll();
    }

    @Test
    public void saveWritesImagesAndCsvThenSharesAZip() throws Exception {
        ChartActivity activity = MeasurementTest.openMode(R.id.idvg_btn);
        TestSupport.app().idvgCfgData.setVg_stop(1);
        TestSupport.app().idvgCfgData.setVg_step(1);
        TestSupport.app().idvgCfgData.setVd_custom_setting("1");
        TestSupport.app().idvgCfgData.setMeasure_speed(100);
        activity.findViewById(R.id.btn_start).performClick();
        TestSupport.waitForToast("IDVG mode complete!", 30000);

        File folder = new File(Environment.getExternalStorageDirectory(), "AcmeLab/TFT_IV");
        activity.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // OK with an empty name leaves the dialog open and writes no ".csv" file.
        nameDialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(nameDialog.isShowing());
        assertFalse(new File(folder, ".csv").exists());

        ((EditText) nameDialog.findViewById(R.id.sname)).setText("run1");
        nameDialog.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertFalse(nameDialog.isShowing());
        // Each image must begin with the PNG signature bytes.
        for (String name : new String[]{"run1_linear.png", "run1_log.png"}) {
            byte[] head = Arrays.copyOf(Files.readAllBytes(new File(folder, name).toPath()), 4);
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        }
        String csv = new String(Files.readAllBytes(new File(folder, "run1.csv").toPath()), StandardCharsets.UTF_8);
        // Vd taken from the custom list "1" appears as VD=1 here, unlike the three-decimal form
        // produced from a Vd range. The file ends with the Vg 1 row.
        assertTrue(csv.contains("MODE=IDVG;VD=1;VS=0.0;VB=0.0;Scan_Dir:+\nTime (s),I (A),Voltage (V)\n"));
        assertTrue(csv.endsWith(",1\n"));
        assertFalse(MeasurementTest.tempCsv().exists());

        // After saving, the share dialog is the latest dialog.
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        shareDialog.findViewById(R.id.share_btn).performClick();
        // Share starts an activity for result with SHARE_FILE_CODE. Its intent wraps an
        // ACTION_SEND in EXTRA_INTENT, whose stream is a FileProvider content URI.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.SHARE_FILE_CODE, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.renvonia.ivtftble.fileprovider/"));
        File zip = new File(folder, "run1.zip");
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        // Sorted so the check does not depend on entry order in the zip.
        entries.sort(null);
        assertEquals(Arrays.asList("run1.csv", "run1_linear.png", "run1_log.png"), entries);

        // Returning RESULT_OK for the share request must delete run1.zip while run1.csv stays.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(zip.exists());
        assertTrue(new File(folder, "run1.csv").exists());
    }
}
