/*
 * Buffers measurement rows as CSV text and streams them into a temp file in a fixed
 * external-storage directory, then lets the user keep that file under a chosen name. A caller
 * opens the stream with saveTempStart, adds a header with addCsvTitle and rows with addCsvData,
 * writes the buffer with saveTempCsv, and ends with saveTempStop. If a temp file from an earlier
 * run exists when an instance is created, a blocking dialog asks whether to save it under a new
 * name or delete it. The autoStep flag picks the third column for the header and for every row.
 */
package com.renvonia.ivtftble.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.ui.ShareFileView;
import com.renvonia.ivtftble.utils.DataTransform;
import com.renvonia.ivtftble.utils.FileUtil;
import com.renvonia.ivtftble.utils.Utils;

import gdut.bsx.share2.Share2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class TempCsvData {
	private static final String TAG = "linkzill01RC";
	private Context mContext ;
	private Activity activity;
    private Share2.Builder shareBuilder ;
	private AlertDialog.Builder builder;
	private Dialog dialog;
	private MyApplication appData;
	/**
	 * Set once the BOM and timestamp line are in the current temp file. deleteTempCsv clears it,
	 * so the next file gets them again.
	 */
	private boolean isWriteTittle = false;
	private FileOutputStream csvStream = null;
	private int fileIndex = 0, dataCount = 0;
	private boolean autoStep = false;
	private DecimalFormat de = new DecimalFormat("#.#E0");
	/**
	 * These paths are static, so all instances share them, and each constructor call reassigns the
	 * same values.
	 */
	private static String filePath ;     // temp file path
	private static String tempPath ;  // temp file path
	private ShareFileView shareFileView ;
	private StringBuilder mTempCsvContent;
	/**
	 * Rows waiting to be written. saveTempCsv empties it only after a successful write.
	 */
	private StringBuilder mCsvContent;
	private String x = "" ,y = ""  ,z = "" ,r = "" ;

	public void setAutoStep(boolean autoStep) {
		this.autoStep = autoStep;
	}

	/**
	 * Returns a new instance on every call, so each call repeats the temp-file check and may show
	 * the dialog again.
	 */
	public static TempCsvData getInstance(Context mContext) {
		return new TempCsvData(mContext);
	}

	/**
	 * The context must be an Activity, because it is cast to one for the share builder. Any other
	 * context throws ClassCastException.
	 */
	private TempCsvData(Context mContext) {
		System.out.println("TempCsvData Init");
		this.activity = (Activity) mContext;
		this.mContext = mContext;
		this.shareBuilder = new Share2.Builder(activity) ;
		appData = (MyApplication) mContext.getApplicationContext();
        tempPath = Environment.getExternalStorageDirectory().getPath() + "/RenvoNia/TFT_IV/";
        filePath = tempPath + "temp.csv";
		System.out.println(filePath);
		mTempCsvContent = new StringBuilder();
		mCsvContent = new StringBuilder();
		// The check runs before any stream is opened, so only a file left from an earlier session
		// triggers the save-or-delete dialog.
		if (existTempFile()){
			System.out.println("find the temp file");
			showDialog(mContext);
		}
	}

	/**
	 * Appends to the buffer only; the text reaches disk on the next saveTempCsv. Set autoStep
	 * first, because csvContentJoin picks its third column the same way. Changing it between the
	 * header and the rows leaves the header naming the wrong data.
	 */
	public void addCsvTitle(final String _extra_info) {
		StringBuilder title = null, tittle2 = null, tittle3 = null;
		title = new StringBuilder();
		title.append(_extra_info);

		tittle2 = new StringBuilder();
		tittle2.append("Time (s)");
		tittle2.append(",I (A)");
		if (autoStep) {
			tittle2.append(",Voltage (V)");
		} else {
			tittle2.append(",\u0394I/I0 (%)");
		}

		mCsvContent.append(title).append("\n")
				.append(tittle2).append("\n");
	}

	/**
	 * The first column is the time and the second is _ch0. The third is _ch1 when autoStep is set,
	 * otherwise _ch2, and the value not chosen is dropped.
	 */
	public void addCsvData(double _time, double _ch0, float _ch1, double _ch2){
		csvContentJoin(_time, _ch0, _ch1, _ch2);
		mCsvContent.append("\n");
	}

	public void saveTempStart(){
		try {
			FileUtil.checkDir(tempPath);
			// Opens in append mode, so rows already in temp.csv are kept. If opening fails, the
			// stream stays null and saveTempCsv writes nothing.
			csvStream = new FileOutputStream(filePath, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void saveTempStop(){
		try {
			// The stream is null when saveTempStart was never called or failed to open the file.
			if (csvStream!=null){
				csvStream.flush();
				csvStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call writes the BOM and a timestamp line first. Every call then writes the
	 * buffered title and rows and clears the buffer.
	 */
	public void saveTempCsv(){
		try {
			if (csvStream == null) return;
			// If the temp file is missing, nothing is written and the buffer is kept.
			if (FileUtil.checkFile(filePath)) {
				if (!isWriteTittle) {
					csvStream.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});//这个码在写入csv文件时可以保持window显示中文不乱码，utf-8格式
					csvStream.write(String.format("%s\n", Utils.getSysTime(1)).getBytes()); // Tittle time
					isWriteTittle = true;
				}
				csvStream.write(mCsvContent.toString().getBytes());
				// Reached only after every write succeeds. On an IOException the rows stay
				// buffered and go out with the next call.
				initCsvContent();
			}
		} catch (IOException e){
			Log.e(TAG, e.toString());
		}
	}

	public void deleteTempCsv() {
		// The flag and buffer are reset even when no file exists. The stream is closed last, so
		// rows buffered but not yet written are dropped.
		if (FileUtil.checkFile(filePath))
			FileUtil.deleteSingleFile(filePath);
		isWriteTittle = false;
		if (mCsvContent != null && mCsvContent.length() > 0)
			mCsvContent.delete(0, mCsvContent.length());
		saveTempStop();
	}

	public void saveTrueFile(final String pfinFile){
		if (FileUtil.checkFile(filePath)){
			FileUtil.renameFile(filePath ,pfinFile ,true);
		}
	}

	private boolean existTempFile(){
		return FileUtil.checkFile(filePath);
	}

	private StringBuilder getCsvTittle() {
		StringBuilder mTitle = new StringBuilder();
		StringBuilder title = new StringBuilder();
		StringBuilder tittle2 = new StringBuilder();

		title.append(",Ch");
		tittle2.append("Time (s)");
		tittle2.append(",I (A)");
		if (autoStep) {
			tittle2.append(",Voltage (V)");
		} else {
			tittle2.append(",\u0394I/I0 (%)");
		}
		mTitle.append(Utils.getSysTime(1)).append("\n")
				.append(title).append("\n")
				.append(tittle2).append("\n");

		return mTitle;
	}

	private StringBuilder getmCsvContent() {
		mTempCsvContent.append(mCsvContent);
		mCsvContent.delete(0, mCsvContent.length());
		return mTempCsvContent;
	}

	private void initCsvContent() {
		dataCount = 0;
		mCsvContent.delete(0, mCsvContent.length());
	}

	/**
	 * Formats one row into mCsvContent, without a newline. ch0 (the time from addCsvData) goes
	 * through getDigitNum with 3, ch0_j through double2ScientificNotation with 5, and ch1 or ch2
	 * through getDigitNum with 4. An empty formatted value still gets its comma, so each row keeps
	 * three columns in step with the header.
	 */
	private void csvContentJoin(double ch0 , double ch0_j ,double ch1 , double ch2){
		y = DataTransform.double2ScientificNotation(ch0_j, 5);
		z = DataTransform.getDigitNum(ch1,4);
		r = DataTransform.getDigitNum(ch2,4);
		if (TextUtils.isEmpty((x = DataTransform.getDigitNum(ch0, 3)))) mCsvContent.append("");
		else mCsvContent.append(x);
		mCsvContent.append(",");
		if (TextUtils.isEmpty(y)) mCsvContent.append("");
		else mCsvContent.append(y);
		if (autoStep) {
			mCsvContent.append(",");
			mCsvContent.append(z);
		} else {
			mCsvContent.append(",");
			if (TextUtils.isEmpty(r)) mCsvContent.append("");
			else mCsvContent.append(r);
		}
	}

	private void showDialog(Context context){
		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.alert_dialog));
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_temp_file, null);
		Button saveBtn = view.findViewById(R.id.save_btn);
		Button deleteBtn = view.findViewById(R.id.delete_btn);
		TextView path = view.findViewById(R.id.path_tv);
		path.setText(String.format("Path: %s" ,filePath));

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the first dialog before opening the name prompt, so only the prompt
				// stays on screen.
				closeDialog();
				saveTemp();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the file, resets the header flag and buffer, and closes any stream, then
				// dismisses the dialog.
				deleteTempCsv();
				closeDialog();
			}
		});

		// Not cancelable, so the dialog closes only through save or delete.
		builder.setView(view).setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}

	private void closeDialog(){
		if (dialog != null) dialog.dismiss();
	}

	private void saveTemp() {
		final View DialogView = LayoutInflater.from(mContext).inflate(R.layout.item_input_sname, null);
		android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mContext)
				.setView(DialogView)
				.setPositiveButton(mContext.getString(R.string.NAL_btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = ((EditText) DialogView.findViewById(R.id.sname)).getText().toString();
						// An empty name falls back to a name built from the current time.
						if (TextUtils.isEmpty(name)) name = String.format("TFT_IV_temp_%s", Utils.getSysTime());
						try {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								// This local filePath shadows the static field and names the same
								// directory as tempPath.
								final String filePath = Environment.getExternalStorageDirectory().getPath() + "/RenvoNia/TFT_IV/";
								FileUtil.checkDir(filePath);
								final String pfinFile = filePath + name + ".csv";
								saveTrueFile(pfinFile);
								// After the rename, this resets the header flag, buffer and stream
								// for the next recording.
								deleteTempCsv();
								Toast.makeText(mContext, mContext.getString(R.string.adataview_save_success), Toast.LENGTH_LONG).show();
								shareLocalFile(filePath, name);
							} else
								Toast.makeText(mContext, mContext.getString(R.string.adataview_save_fail), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
					}
				})
				.setNegativeButton(mContext.getString(R.string.NAL_btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel still keeps the data under a time-based generated name, then
						// resets state the same way OK does.
						final String filepath = Environment.getExternalStorageDirectory().getPath() + "/RenvoNia/TFT_IV/";
						final String pfinFile = filepath + String.format("TruEbox-01RC_temp_%s", Utils.getSysTime()) + ".csv";
						saveTrueFile(pfinFile);
						deleteTempCsv();
					}
				}).show();
		// Buttons are fetched after show(), because AlertDialog creates them only then. Both
		// buttons share one LayoutParams object with weight 10, so they get equal weights.
		Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
		layoutParams.weight = 10;
		int color = ContextCompat.getColor(mContext, R.color.colorPrimary);
		positiveButton.setLayoutParams(layoutParams);
		negativeButton.setLayoutParams(layoutParams);
		positiveButton.setTextColor(color);
		negativeButton.setTextColor(color);
	}

    /**
     * Gives the share view the directory, the chosen base name and the names of all files in that
     * directory.
     */
    private void shareLocalFile(final String filePath , final String sname){
		shareFileView = new ShareFileView(mContext ,
				filePath ,
				sname ,
				FileUtil.getFilesAllName(filePath));
		shareFileView.show();
	}
}
