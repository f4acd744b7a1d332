/*
 * Lets the user pick one of three donater modes, 0 to 2, held in LocalSettings. onCreate copies
 * the stored mode into the donaterMode field and checks the matching radio button, and only after
 * that attaches the change listener, so the restore does not write back. Each later selection
 * updates the field, saves the settings and logs the new mode. Opening the screen also records an
 * analytics event.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;

public class DonaterSettingsActivity extends BaseActivity {

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    RadioGroup radioGroup;
    RadioButton rbMode0, rbMode1, rbMode2;
    int donaterMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donater_settings);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        rbMode0 = (RadioButton) findViewById(R.id.rb_0);
        rbMode1 = (RadioButton) findViewById(R.id.rb_1);
        rbMode2 = (RadioButton) findViewById(R.id.rb_2);

        setDonaterMode(getLocalSettings().getDonaterMode());
        setRadioGroupViewState(getDonaterMode());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts from the current mode, so an unlisted id stores the existing value
                // unchanged.
                int donaterMode = getDonaterMode();
                switch (checkedId) {
                    case R.id.rb_0:
                        donaterMode = 0;
                        break;
                    case R.id.rb_1:
                        donaterMode = 1;
                        break;
                    case R.id.rb_2:
                        donaterMode = 2;
                        break;
                }
                setDonaterMode(donaterMode);
                getLocalSettings().setDonaterMode(donaterMode);
                getLocalSettings().saveAll(getContext());
                LogPrinter.v("fuck", "模式：" + getDonaterMode());
            }
        });

        // Records the visit with the Umeng analytics event id f_donater_settings each time the
        // activity is created.
        MobclickAgent.onEvent(getContext(), "f_donater_settings");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void iniAdSdk(String mediaId, String mediaKey) {

    }

    public void onBackClick(View view) {
        // Closes the screen; nothing is written here because each change has already been saved.
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    public void setRadioGroupViewState(int donaterMode) {
        // All three buttons are unchecked first, so a mode outside 0 to 2 leaves none selected.
        rbMode0.setChecked(false);
        rbMode1.setChecked(false);
        rbMode2.setChecked(false);

        switch (donaterMode) {
            case 0:
                rbMode0.setChecked(true);
                break;
            case 1:
                rbMode1.setChecked(true);
                break;
            case 2:
                rbMode2.setChecked(true);
                break;
        }
    }


    public int getDonaterMode() {
        return donaterMode;
    }

    public void setDonaterMode(int donaterMode) {
        this.donaterMode = donaterMode;
    }
}
