/*
 * Builds its whole dialog in the constructor, so show can be called right after construction. The
 * share button runs zipFiles on the calling thread, and zipFiles reports through zipStateCallback.
 * On success, the callback turns the zip path into a content URI, hands it to Share2 and closes
 * the dialog; on failure, it only shows a toast.
 */
package com.renvonia.ivtftble.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.data.Constants;
import com.renvonia.ivtftble.interfaces.IZipStateCallback;
import com.renvonia.ivtftble.utils.DisplayUtils;
import com.renvonia.ivtftble.utils.Utils;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Share dialog shown after saving: lists the files saved under one name (name.csv,
 * name_linear.png, name_log.png), packs them into folder/name.zip and shares the zip through the
 * system chooser for result Constants.SHARE_FILE_CODE. The caller deletes the zip when that
 * result comes back (getmUnZipFilePath).
 */
public class ShareFileView {
    /**
     * Found by unwrapping the given context. It owns the dialog, provides the FileProvider
     * authority and launches the share.
     */
    private final Activity activity;
    /**
     * Joined to file names by plain concatenation, so it must end with a separator; e.g. folder
     * "/data/" and name "run1" give "/data/run1.zip".
     */
    private final String folder;
    private final List<String> shareFiles = new ArrayList<>();
    private final String mUnZipFilePath;
    private final Dialog dialog;

    public ShareFileView(Context context, String folder, String name, List<String> files) {
        this.activity = Utils.scanForActivity(context);
        this.folder = folder;
        this.mUnZipFilePath = folder + name + ".zip";
        for (String file : files) {
            // Only exact names are kept, in the order of files; e.g. for name "run1", the list
            // [run1.csv, run10.csv, run1_log.png] yields run1.csv and run1_log.png.
            if (file.equals(name + ".csv") || file.equals(name + "_linear.png") || file.equals(name + "_log.png")) {
                shareFiles.add(file);
            }
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_file);
        ((TextView) dialog.findViewById(R.id.share_files_tv)).setText(TextUtils.join("\n", shareFiles));
        dialog.findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zipping runs synchronously inside the click handler, so it runs on the main
                // thread.
                zipFiles(zipStateCallback);
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this callback is already set when the
     * share button's listener is created.
     */
    private final IZipStateCallback zipStateCallback = new IZipStateCallback() {
        @Override
        public void onSuccess() {
            // The authority is the package name plus ".fileprovider"; FileProvider rejects it
            // unless a provider with that authority is declared.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                    new File(mUnZipFilePath));
            new Share2.Builder(activity)
                    .setShareFileUri(uri)
                    .setTitle(activity.getString(R.string.share_chooser_title))
                    .setOnActivityResult(Constants.SHARE_FILE_CODE)
                    .build()
                    .shareBySystem();
            // The dialog closes only on success; after a failure it stays open, so the user can
            // try again.
            dialog.dismiss();
        }

        @Override
        public void onFailed() {
            DisplayUtils.showMsg(activity, activity.getString(R.string.share_zip_failed));
        }
    };

    public void show() {
        dialog.show();
    }

    public String getmUnZipFilePath() {
        return mUnZipFilePath;
    }

    private void zipFiles(IZipStateCallback callback) {
        byte[] buffer = new byte[8192];
        // Creates or truncates the zip. Try-with-resources closes the stream, which finishes the
        // archive, before onSuccess can run.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mUnZipFilePath))) {
            for (String file : shareFiles) {
                zip.putNextEntry(new ZipEntry(file));
                try (InputStream in = new FileInputStream(folder + file)) {
                    int len;
                    // Copies each file in chunks of up to 8192 bytes until read signals the end.
                    while ((len = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, len);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            // Any IO error, including a listed file that no longer exists, reports failure and
            // skips onSuccess.
            callback.onFailed();
            return;
        }
        // Placed outside the try, so an exception thrown while sharing is not caught and reported
        // as a zip failure.
        callback.onSuccess();
    }
}
