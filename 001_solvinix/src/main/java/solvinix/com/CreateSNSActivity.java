/*
 * Builds either a new post or a reply and hands it back to the caller through setResult. The
 * "newsns" extra picks the mode: reply mode relabels the screen and hides the train field and the
 * camera button. The camera button starts an image capture. onActivityResult keeps the returned
 * bitmap and shows it scaled up, and the OK button packs the text, the train and the bitmap into
 * the result intent.
 */
package solvinix.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import solvinix.com.utils.Common;

public class CreateSNSActivity extends Activity implements OnClickListener {
	EditText edStr = null;
	EditText edTrain = null;
	TextView tvLabel = null;
	Bitmap bitmap = null;
	/**
	 * Stays false unless the "newsns" extra is exactly "true".
	 */
	boolean newSNS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_sns);
		edStr = (EditText) findViewById(R.id.ed_input);
		edTrain = (EditText) findViewById(R.id.ed_train);
		tvLabel = (TextView) findViewById(R.id.tv_label);
		// Callers must supply the "newsns" extra, because equals is called on it directly; any
		// value other than "true" opens reply mode.
		if ((getIntent().getStringExtra("newsns")).equals("true")) {
			newSNS = true;
		}
		if (!newSNS) {
			tvLabel.setText("新回复");
			edTrain.setVisibility(View.GONE);
			findViewById(R.id.iv_camera).setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel finishes without setResult, so the caller receives RESULT_CANCELED and no data.
	 */
	public void onSNSOprationClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			this.finish();
			break;

		case R.id.tv_ok:
			String msg = edStr.getText().toString().trim();
			// The train is trimmed and upper-cased before validation, so " g12 " is checked as
			// "G12".
			String train = edTrain.getText().toString().trim().toUpperCase();
			Intent intent = new Intent();
			intent.putExtra("message", msg);
			intent.putExtra("train", train);
			// Null when no photo was taken or it was cleared.
			intent.putExtra("photo", bitmap);
			// The result is set only after validation passes. If the train check fails, the activity
			// stays open so the user can correct it, and no result is set.
			if (newSNS) {
				if (Common.isRegularTrain(train, true)) {
					setResult(RESULT_OK, intent);
					finish();
				} else
					Toast.makeText(this, train + " 不是一个完整的车次!", Toast.LENGTH_SHORT).show();
			} else {
				// Replies skip train validation, since the train field is hidden in this mode.
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any result carrying a "data" bitmap is taken as the
		// photo.
		if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
			bitmap = (Bitmap) data.getExtras().get("data");

			ImageView imageView = (ImageView) findViewById(R.id.iv_photo);
			android.view.ViewGroup.LayoutParams parm = imageView
					.getLayoutParams();
			// The returned bitmap is shown four times larger in each dimension, e.g. 160x120
			// becomes a 640x480-pixel view.
			parm.height = 4 * bitmap.getHeight();
			parm.width = 4 * bitmap.getWidth();
			imageView.setLayoutParams(parm);
			imageView.setImageBitmap(bitmap);
			((View) imageView.getParent().getParent())
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_camera:
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The capture is started without an output file, so the picture arrives as the "data"
			// extra that onActivityResult reads.
			this.startActivityForResult(intent, 1);
			break;

		case R.id.iv_photo_clear:
			// After clearing, OK returns a null "photo", and the same grandparent container that
			// onActivityResult showed is hidden again.
			bitmap = null;
			((View) findViewById(R.id.iv_photo).getParent().getParent())
					.setVisibility(View.GONE);
			break;

		}
	}
}
