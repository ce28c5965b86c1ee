/*
 * Shows an about screen with the app version, the hardware version and serial number from the
 * configuration data, and phone and email fields, all set in a bundled font. onCreate binds the
 * views with ButterKnife and then fills them from the package info and the application's
 * configuration data manager; onDestroy releases that binding. Long-pressing a version or serial
 * value copies it to the clipboard and toasts its title. The back button and the toolbar home item
 * both close the screen.
 */
package com.renvonia.ivtftble.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.utils.PackageUtils;

public class AboutActivity extends AppCompatActivity  {

    private MyApplication myApplication;
    @BindView(R.id.appVersionTv)
    TextView mAppVersionTv;
    @BindView(R.id.hdVersionTv)
    TextView mHardwareVersionTv;
    @BindView(R.id.snCodeTv)
    TextView mSnCodeTv;
    @BindView(R.id.phoneInfoTV)
    JustifyTextView mPhoneInfoTv;
    @BindView(R.id.emailInfoTV)
    JustifyTextView mEmailInfoTv;

    @BindView(R.id.back_btn)
    ImageButton backBtn;

    @BindView(R.id.appVerTittle)
    TextView appVerTittleTv;
    @BindView(R.id.hardwareTittle)
    TextView hardwareTittleTv;
    @BindView(R.id.snCodeTittle)
    TextView snCodeTittleTv;


    /**
     * Binding returned by ButterKnife.bind; it is released in onDestroy so the activity's view
     * fields and listeners are cleared.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag only exists from API 23, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_about);
        myApplication = (MyApplication) getApplicationContext();
        // Binding must follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        unbinder = ButterKnife.bind(this);
        //设置TextView的字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        //设置下划线
        mPhoneInfoTv.setTypeface(typeface);
        // setFlags replaces the paint's whole flag set with underline only, so anti-aliasing is
        // switched back on after it; reversing the order would drop it.
        mPhoneInfoTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPhoneInfoTv.getPaint().setAntiAlias(true);//抗锯齿
        mEmailInfoTv.setTypeface(typeface);
        mEmailInfoTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mEmailInfoTv.getPaint().setAntiAlias(true);//抗锯齿
        mAppVersionTv.setTypeface(typeface);
        // The version name gets a leading V, so a version name of 1.2.0 displays as V1.2.0.
        mAppVersionTv.setText(String.format("V%s", PackageUtils.getVersionName(this)));
        String hdVersion = myApplication.getCfgDataManager().cfg_hardware_version;
        String sn = myApplication.getCfgDataManager().cfg_hardware_sn;

        System.out.println(sn);
        System.out.println(hdVersion);

        // An empty hardware version is displayed as V0.0.0 instead of a bare V.
        if("".equals(hdVersion)){
            hdVersion = "0.0.0";
        }
        mHardwareVersionTv.setTypeface(typeface);
        mHardwareVersionTv.setText(String.format("V%s", hdVersion));
        mSnCodeTv.setTypeface(typeface);
        mSnCodeTv.setText(String.format("%s", sn));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @OnClick(R.id.back_btn)
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        }
    }

    /**
     * Each value view is paired with its title view so the toast names what was copied; the copied
     * text is the value exactly as displayed.
     */
    @OnLongClick({R.id.appVersionTv, R.id.hdVersionTv, R.id.snCodeTv})
    public boolean onLongClick(View view) {
        int id = view.getId();
        String info = "";
        String copyText = ((TextView)view).getText().toString();
        switch (id) {
            case R.id.appVersionTv:
                info = appVerTittleTv.getText().toString();
                break;
            case R.id.hdVersionTv:
                info = hardwareTittleTv.getText().toString();
                break;
            case R.id.snCodeTv:
                info = snCodeTittleTv.getText().toString();
                break;
            default:
        }
        copyText(info, copyText);

        return false;
    }

    /**
     * Puts the text on the system clipboard as an unlabelled plain-text clip, replacing the
     * previous primary clip, then toasts the title followed by the localized success message.
     */
    private void copyText(String info, String copyText) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData mClipData = ClipData.newPlainText(null, copyText);
        cmb.setPrimaryClip(mClipData);

        Toast.makeText(this, info + " " + getResources().getString(R.string.info_copy_succ), Toast.LENGTH_LONG).show();

    }
}
