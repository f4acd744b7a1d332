/*
 * Shows a train's list of route entries, with the train, ddj and cx values from the launching
 * intent in the title and two labels. onCreate reads the extras into fields and fills the title
 * and labels. init() then hands the list and the index to the adapter along with the stored font
 * size.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.adapter.JiaoLuAdapter;

public class JiaoLuActivity extends BaseActivity {
    JiaoLuAdapter adapter;
    ListView listView;
    ArrayList<String> list;
    TitleBarView titleBarView;
    String train, ddj, cx;
    int index;
    TextView tvDDJ, tvCX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaolu);
        listView = (ListView) findViewById(R.id.lv_jiaolu);
        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        tvDDJ = (TextView) findViewById(R.id.tv_ddj);
        tvCX = (TextView) findViewById(R.id.tv_cx);
        // A stored font size is applied to the labels only when positive; zero or less keeps the
        // layout's sizes. init() passes the same value to the adapter without this check.
        if (getLocalSettings().getFontSize() > 0) {
            tvDDJ.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLocalSettings().getFontSize());
            tvCX.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLocalSettings().getFontSize());
        }
        // getStringArrayListExtra returns null when the extra is absent, and that null is passed
        // on to the adapter in init().
        setList(getIntent().getStringArrayListExtra("list"));
        // index is -1 when the intent has no such extra.
        setIndex(getIntent().getIntExtra("index", -1));
        setTrain(getIntent().getStringExtra("train"));
        setDdj(getIntent().getStringExtra("ddj"));
        setCx(getIntent().getStringExtra("cx"));
        titleBarView.setLeftText("返回");
        titleBarView.setMidText(String.format("%s交路图", getTrain()));
        tvDDJ.setText(String.format("担当企业：%s", getDdj()));
        tvCX.setText(String.format("车型信息：%s", getCx()));
        init();
    }

    public void init() {
        // Reads list and index from the fields, so it has to run after the setters in onCreate.
        adapter = new JiaoLuAdapter(getContext(), getList(), getIndex());
        adapter.setFontSize(getLocalSettings().getFontSize());
        listView.setAdapter(adapter);
    }

    public void onBackClick(View v) {
        this.finish();
    }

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

    public String getTrain() {
        return train;
    }

    public void setTrain(String train) {
        this.train = train;
    }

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

    /**
     * The switch has no cases; every message falls to default and is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }

        ;
    };
}
