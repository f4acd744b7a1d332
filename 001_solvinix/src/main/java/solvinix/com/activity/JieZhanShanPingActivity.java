/*
 * Shows a full-screen text banner whose background flashes through random colours on a timer, and
 * lets the user edit the text and font size. The Handler's MSG_TICKER message drives a
 * self-rescheduling loop that applies the current text and size and recolours pnlInfo. The
 * actClosed flag controls that loop: the loop stops rescheduling once the flag is true, and
 * clicking the banner sets it while the edit panel is open. Confirming the edit clears the flag
 * and posts a new tick. init() must run after the views are looked up, because it fills the colour
 * list and sends the first tick.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class JieZhanShanPingActivity extends Activity {

	/**
	 * Shown at start-up, and used again whenever the edited text is blank after trimming.
	 */
	final String DEFAULT_TEXT = "点击更换文字";
	String text;
	int fontSize;
	
	TextView tvInfo;
	EditText edInfo;
	
	View pnlInfo;
	View pnlEditInfo;
	
	RangeSeekBar seekBar;
	
	final int MSG_TICKER = 1001;
	/**
	 * The default of 1000 ms is replaced by 300 ms in init(), so the colour changes about three
	 * times a second.
	 */
	int duration = 1000;
	
	ArrayList<Integer> clrList;
	
	final Handler handler = new Handler(Looper.myLooper()){
		public void handleMessage(Message msg) {
			if(msg.what == MSG_TICKER){
				// Dropping any queued tick first keeps a single loop running, even when btn_ok
				// posts a fresh tick while one is still pending.
				handler.removeMessages(MSG_TICKER);
				// When the flag is set, nothing is rescheduled, so the loop ends until something
				// sends MSG_TICKER again.
				if(!isActClosed()){
					if(pnlInfo != null){
						// The text is reset only when it differs, which avoids relaying out the
						// view on every tick.
						if(!tvInfo.getText().toString().equals(getText())){
							tvInfo.setText(getText());
						}
						if(getFontSize() != tvInfo.getTextSize()){
							tvInfo.setTextSize(getFontSize());
						}
						
						// Picks a random position in the colour list, which holds the six colours
						// added in init().
						int rindex = Common.rndNumber(0, getClrList().size());
						int rcolor = getClrList().get(rindex);
						pnlInfo.setBackgroundColor(rcolor);
					}
					handler.sendEmptyMessageDelayed(MSG_TICKER, getDuration());
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiezhanshanping);
		
		tvInfo = (TextView)findViewById(R.id.tv_info);
		pnlInfo = findViewById(R.id.pnl_info);
		
		pnlEditInfo = findViewById(R.id.pnl_edit);
		edInfo = (EditText)findViewById(R.id.ed_info);
		
		seekBar = (RangeSeekBar)findViewById(R.id.seekbar);
		
		init();
		
		//友盟统计、截战闪屏
		MobclickAgent.onEvent(this, "f_zimu");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//友盟统计、截战闪屏
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//友盟统计、截战闪屏
		MobclickAgent.onPause(this);
	}
	
	public void init(){
		setFontSize(200);
		setDuration(300);
		setText(DEFAULT_TEXT);
		
		tvInfo.setText(getText());
		
		pnlEditInfo.setVisibility(View.GONE);
		pnlInfo.setVisibility(View.VISIBLE);
		
		// Each call to init() appends these six entries to the lazily created list.
		getClrList().add(Color.RED);
		getClrList().add(Color.GREEN);
		getClrList().add(Color.BLUE);
		getClrList().add(Color.CYAN);
		getClrList().add(0xff9932cc);
		getClrList().add(0xff008000);
		
		handler.sendEmptyMessage(MSG_TICKER);
	}
	
	public void onBackClick(View v){
		finish();
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		// Opening the editor hides the banner and sets actClosed, which stops the ticker after its
		// current tick.
		case R.id.tv_info:
			pnlEditInfo.setVisibility(View.VISIBLE);
			pnlInfo.setVisibility(View.GONE);
			edInfo.setText(getText());
			// The seek bar's upper thumb carries the font size, starting from 200 after init().
			seekBar.setSelectedMaxValue(getFontSize());
			setActClosed(true);
			break;
		case R.id.btn_ok:
			String changeText = edInfo.getText().toString().trim();
			if(TextUtils.isEmpty(changeText)){
				changeText = DEFAULT_TEXT;
			}
			setText(changeText);
			// The upper thumb's value becomes the new font size the next tick applies.
			setFontSize(seekBar.getSelectedMaxValue().intValue());
			pnlEditInfo.setVisibility(View.GONE);
			pnlInfo.setVisibility(View.VISIBLE);
			setActClosed(false);
			// Restarts the loop, because it stopped rescheduling while actClosed was true.
			handler.sendEmptyMessage(MSG_TICKER);
			break;
		case R.id.btn_clear:
			edInfo.setText("");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity closed so that a pending tick does not schedule another one.
		setActClosed(true);
	}
	
	boolean actClosed;

	public boolean isActClosed() {
		return actClosed;
	}

	public void setActClosed(boolean actClosed) {
		this.actClosed = actClosed;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * The list is created on first access, so callers never receive null.
	 */
	public ArrayList<Integer> getClrList() {
		if(clrList == null){
			clrList = new ArrayList<Integer>();
		}
		return clrList;
	}

	public void setClrList(ArrayList clrList) {
		this.clrList = clrList;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
}
