/*
 * Shows a verification-code image passed in as the "img" extra and returns a code string under
 * "yzm". Both buttons finish with RESULT_OK; OK sends what the user typed, while cancel sends a
 * fixed code string instead.
 */
package solvinix.com.activity.l12306;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.ZWDRequest;

/**
 * 输入验证码
 */
public class ActivityVerfiyCode extends BaseActivity implements View.OnClickListener {
    final int MSG_GET_VERFIYCODE = 0x0001;

    ImageView imgVerfiyCode;
    EditText edVerfiyCode;

    String[] mStations;
    String mTrain;

    ZWDRequest mGetZWDInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfiy_code);
        imgVerfiyCode = (ImageView) findViewById(R.id.iv_verfiy_code);
        edVerfiyCode = (EditText) findViewById(R.id.ed_verfiy_code);

        // The bitmap arrives as a Parcelable extra and is shown as given.
        Bitmap mBitmap = getIntent().getParcelableExtra("img");
        imgVerfiyCode.setImageBitmap(mBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Cancelling still reports RESULT_OK, so the caller cannot tell it apart from OK
                // by result code alone.
                setResult(RESULT_OK, Common.nIntent("yzm", "1234"));
                finish();
                break;
            case R.id.tv_ok:
                // Surrounding spaces are removed; an empty field sends an empty string.
                String isCode = edVerfiyCode.getText().toString().trim();
                Intent it = new Intent();
                it.putExtra("yzm", isCode);
                setResult(RESULT_OK, it);
                finish();
                break;

            default:
                break;
        }
    }

}
