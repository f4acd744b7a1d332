/*
 * Lets the user pick a station name, or a from/to pair, and returns it to the calling activity.
 * The screen waits for its first layout so it can size the grids from the container width. Empty
 * input shows history grids built from LocalSettings; typing filters the app-wide CityAdapter into
 * a result grid. Every selection path posts MSG_ZM_SELECTED to the handler, which returns "zm"
 * together with the "where" value and finishes. A long press opens ActivityBaiKe for the pressed
 * name when a network is available.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import solvinix.com.R;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.HistoryLineAdapter;
import solvinix.com.adapter.HistoryZmAdapter;
import solvinix.com.pojo.HistoryZZCX;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;

public class ActivityZMInput extends BaseActivity implements View.OnClickListener {
    View pnlContainer;
    View pnlDynamic;
    View pnlHistory;
    GridView gvHistoryZm;
    GridView gvHistoryLine;
    GridView gvZm;
    AutoCompleteTextView tvZm;
    boolean onGlobalLayouted;
    int inputWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zm_input);
        // "where" defaults to 0 when the caller sends no extra and is sent back unchanged in the
        // result, except after a history-line pick.
        setInputWhere(this.getIntent().getIntExtra("where",0));
        tvZm = (AutoCompleteTextView) this.findViewById(R.id.ed_input_zhanming);
        gvZm = ((GridView) this.findViewById(R.id.gv_zm));
        gvHistoryZm = ((GridView) this.findViewById(R.id.gv_history_zm));
        gvHistoryLine = ((GridView) this.findViewById(R.id.gv_history_line));
        pnlHistory = this.findViewById(R.id.pnl_history);
        pnlDynamic = this.findViewById(R.id.pnl_input_dynamic);
        pnlContainer = this.findViewById(R.id.pnl_container);
        // ini() needs a real container width, so it waits for a layout pass with width above zero.
        pnlContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int w = pnlContainer.getWidth();
                if (w <= 0)
                    return;
                // The flag keeps ini() to a single run, because below SDK 16 the listener is never
                // removed and keeps firing on later layouts.
                if (!onGlobalLayouted) {
                    onGlobalLayouted = true;
                    if (Build.VERSION.SDK_INT >= 16)
                        pnlContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ini();
                }
            }
        });
        findViewById(R.id.tv_csbk_tip)
                .setVisibility(
                        getLocalSettings().isShowBaikeEntranceTip() ? View.VISIBLE : View.GONE);
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_csbk_tip:
                // Saving false hides the tip on this screen and on later visits, since onCreate
                // reads the same setting.
                getLocalSettings().setShowBaikeEntranceTip(false);
                getLocalSettings().saveAll(getContext());
                view.setVisibility(View.GONE);
                break;
        }
    }

    private void ini() {
        int w = pnlContainer.getWidth();
        // The column count comes from Common.getCHCharWidth, using the container width, a sample
        // station name and 17, and is shared by both station grids.
        int col = Common.getCHCharWidth(getContext(), w, "乌鲁木齐南", 17);
        gvZm.setNumColumns(col);
        gvHistoryZm.setNumColumns(col);
        gvHistoryLine.setNumColumns(1);
        tvZm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Clearing the adapter and click listener on empty input stops results from an
                // earlier query from staying clickable.
                if (TextUtils.isEmpty(str)) {
                    pnlHistory.setVisibility(View.VISIBLE);
                    pnlDynamic.setVisibility(View.GONE);
                    gvZm.setAdapter(null);
                    gvZm.setOnItemClickListener(null);
                } else {
                    pnlHistory.setVisibility(View.GONE);
                    pnlDynamic.setVisibility(View.VISIBLE);
                    // Filtering runs asynchronously, so the adapter is attached to gvZm only in
                    // the completion callback, once the results are ready.
                    getCityAdapter().getFilter().filter(str, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int i) {
                            // While the tip setting is on, the tip is shown only when the filter
                            // returned at least one match.
                            if (getLocalSettings().isShowBaikeEntranceTip()) {
                                findViewById(R.id.tv_csbk_tip).setVisibility(
                                        i > 0 ? View.VISIBLE : View.GONE
                                );
                            }
                            gvZm.setAdapter(getCityAdapter());
                            gvZm.setOnItemClickListener(mOnItemClickListener);
                        }
                    });
                }
            }
        });
        gvHistoryZm.setAdapter(getHistoryZmAdapter(getLocalSettings()));
        gvHistoryZm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                handler.sendMessage(Common.nMessage(MSG_ZM_SELECTED, "zm", tvTitle.getText().toString()));
            }
        });
        gvHistoryZm.setOnItemLongClickListener(onItemLongClickListener);
        gvZm.setOnItemLongClickListener(onItemLongClickListener);
        gvHistoryLine.setAdapter(getHistoryLineAdapter(getLocalSettings()));
        gvHistoryLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvFz = (TextView) view.findViewById(R.id.tv_fz);
                TextView tvDz = (TextView) view.findViewById(R.id.tv_dz);
                // Picking a history line overrides the caller's "where" with 2, and "zm" becomes
                // "from,to", for example "A,B".
                setInputWhere(2);
                handler.sendMessage(Common.nMessage(MSG_ZM_SELECTED,
                        "zm",
                        String.format("%s,%s",
                                tvFz.getText().toString(),
                                tvDz.getText().toString()))
                );
            }
        });
        pnlHistory.setVisibility(View.VISIBLE);
        pnlDynamic.setVisibility(View.GONE);
    }

    /**
     * Builds the distinct station names from history, taking each entry's from and then to station
     * and keeping the order of first appearance; the map serves only as a seen-set. For example,
     * history (A,B),(B,C) gives [A,B,C].
     */
    public HistoryZmAdapter getHistoryZmAdapter(LocalSettings ls) {
        ArrayList<String> al = new ArrayList<String>();
        HashMap<String, Object> tok = new HashMap<String, Object>();
        ArrayList<HistoryZZCX> items = ls.getHistoryZZ();
        for (int i = 0; i < items.size(); i++) {
            HistoryZZCX zzcx = items.get(i);
            if (!tok.containsKey(zzcx.getFz())) {
                al.add(zzcx.getFz());
                tok.put(zzcx.getFz(), null);
            }
            if (!tok.containsKey(zzcx.getDz())) {
                al.add(zzcx.getDz());
                tok.put(zzcx.getDz(), null);
            }
        }
        return new HistoryZmAdapter(getContext(), al);
    }

    public HistoryLineAdapter getHistoryLineAdapter(LocalSettings ls) {
        return new HistoryLineAdapter(getContext(), ls.getHistoryZZ());
    }

    /**
     * The adapter lives on the application object, so its filter state is shared across instances
     * of this screen.
     */
    public CityAdapter getCityAdapter() {
        return getApp().getCityAdapter();
    }

    public void setCityAdapter(CityAdapter cityAdapter) {
        getApp().setCityAdapter(cityAdapter);
    }

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (Common.isNetworkConnected(getContext())) {
                try {
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                    // Items without a tv_title child, such as the filtered result cells, are taken
                    // to be TextViews themselves.
                    if (tvTitle == null) tvTitle = (TextView) view;
                    String zm = tvTitle.getText().toString();
                    // Any exception while reading the name or starting ActivityBaiKe is caught and
                    // ignored.
                    Common.startActivity(getContext(), ActivityBaiKe.class,
                            Common.nBundle("zm", zm));
                } catch (Exception ex) {

                }
            } else {
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage,
                        "msg",
                        Common.getAppStringById(getContext(), R.string.caution_no_network_v1)));
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The whole item view is cast to TextView, so CityAdapter cells must be TextViews.
            String zm = ((TextView) view).getText().toString();
            handler.sendMessage(Common.nMessage(MSG_ZM_SELECTED, "zm", zm));
        }
    };
    public final int MSG_ZM_SELECTED = 0x1001;
    final int MSG_DisplayMessage = 0x107;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ZM_SELECTED:
                    Bundle b = msg.getData();
                    String zm = b.getString("zm");
                    // The result Intent carries the chosen text under "zm" and the current
                    // inputWhere under "where", and the activity finishes straight after.
                    setResult(Activity.RESULT_OK, Common.nIntent(
                            Common.nBundle(
                                    new String[]{"zm", "where"},
                                    new Object[]{zm, getInputWhere()}
                            )
                    ));
                    finish();
                    break;
                case MSG_DisplayMessage:
                    Bundle task = msg.getData();
                    String toastStr = task.getString("msg");
                    // Uses the plain platform Toast, unlike the SDToast used on the update
                    // settings screen.
                    Toast toast = Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }
        }
    };

    /**
     * This is 0 unless set from the "where" extra, or 2 after a history line is picked.
     */
    public int getInputWhere() {
        return inputWhere;
    }

    public void setInputWhere(int inputWhere) {
        this.inputWhere = inputWhere;
    }
}
