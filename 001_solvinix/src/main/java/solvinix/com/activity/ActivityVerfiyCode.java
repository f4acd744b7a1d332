/*
 * Shows a verification-code image passed in the "img" intent extra and returns what the user
 * types. OK finishes with RESULT_OK and the trimmed text under "yzm". Cancel also finishes with
 * RESULT_OK, carrying a fixed string under the same key.
 */
package solvinix.com.activity;

import android.app.Activity;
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

public class ActivityVerfiyCode extends BaseActivity implements
        View.OnClickListener {
    EditText edVerfiyCode;
    ImageView imgVerfiyCode;
    String[] mStations;
    String mTrain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfiy_code);

        imgVerfiyCode = (ImageView) this.findViewById(R.id.iv_verfiy_code);
        edVerfiyCode = (EditText) this.findViewById(R.id.ed_verfiy_code);

        // The image comes in as a Parcelable Bitmap extra; if there is none, the image view is
        // given null.
        Bitmap bitmap = getIntent().getParcelableExtra("img");
        imgVerfiyCode.setImageBitmap(bitmap);

    }

    final int MSG_GET_VERFIYCODE = 1;

    ZWDRequest mGetZWDInfo = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_cancel:
            setResult(Activity.RESULT_OK, Common.nIntent("yzm", "1234"));
            finish();
            break;
        case R.id.tv_ok:
            // Trimmed so that spaces around the typed code are not returned.
            String bitmap = edVerfiyCode.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("yzm", bitmap);
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
    }

}
