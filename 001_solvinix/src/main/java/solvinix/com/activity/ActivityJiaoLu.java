/*
 * Shows a train's route list together with its ddj and cx text, all taken from intent extras. The
 * string list and the index go to a JiaoLuAdapter, which fills the ListView. A stored font size,
 * when positive, is applied to the two info labels. The adapter receives that size in every case.
 */
package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.adapter.JiaoLuAdapter;

public class ActivityJiaoLu extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaolu);

		listView = (ListView) findViewById(R.id.lv_jiaolu);
		titleBarView =(TitleBarView) findViewById(R.id.tb_view);
		tvDDJ =(TextView) findViewById(R.id.tv_ddj);
		tvCX =(TextView) findViewById(R.id.tv_cx);

		// A zero or negative stored size leaves the sizes defined in the layout untouched.
		if (getLocalSettings().getFontSize()>0){
			tvDDJ.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLocalSettings().getFontSize());
			tvCX.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLocalSettings().getFontSize());
		}

		setList(getIntent().getStringArrayListExtra("list"));
		// The index is -1 when the extra is missing.
		setIndex(getIntent().getIntExtra("index", -1));
		setTrain( getIntent().getStringExtra("train"));
		setDdj(getIntent().getStringExtra("ddj"));
		setCx(getIntent().getStringExtra("cx"));

		titleBarView.setLeftText("返回");
		// Missing string extras are rendered by String.format as the text "null".
		titleBarView.setMidText(String.format("%s交路图",getTrain()));

		tvDDJ.setText(String.format("担当企业：%s",getDdj()));
		tvCX.setText(String.format("车型信息：%s",getCx()));
		
		// init must come after setList and setIndex, because the adapter is built from their
		// current values and does not see later changes.
		init();
	}

	int index;

	public void init() {

		adapter = new JiaoLuAdapter(getContext(), getList(), getIndex());
		// The size is passed even when it is zero or negative; how such a value is treated is left
		// to the adapter.
		adapter.setFontSize(getLocalSettings().getFontSize());
		listView.setAdapter(adapter);
	}

	ListView listView;
	JiaoLuAdapter adapter;

	public void onBackClick(View v) {
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};
	
	ArrayList<String> list;
	
	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	String train;
	String ddj;
	String cx;

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	TitleBarView titleBarView;
	TextView tvDDJ;
	TextView tvCX;

	public String getDdj() {
		return ddj;
	}

	public void setDdj(String ddj) {
		this.ddj = ddj;
	}

	public String getCx() {
		return cx;
	}

	public void setCx(String cx) {
		this.cx = cx;
	}
}
