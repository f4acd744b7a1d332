/*
 * Drives a station lookup screen with three modes, one per mode button: the trains for a station
 * shown in a list, and two modes that load a web page into webView for the typed name. Every user
 * action becomes a Message on the single handler, whose MSG_ZZCX_AUTO_DETECTION case checks which
 * mode button is selected and dispatches the matching query. A station query runs CoreCZCX on a
 * worker thread; its completion callback passes the shared CoreCZCX.CzcxInfo list through
 * filterDateTime, FilterResult and a sort, stores the outcome in pResults, and posts a success or
 * failure message so that refreshData rebuilds the list on the handler's thread. Successful
 * queries are saved to preferences and offered again in the history dialog, and confirming the
 * filter dialog replaces filterExTMP and filterTimeOpt before the query is rerun.
 */
package solvinix.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapters.CZCXAdapter;
import com.sm.adapters.CityAdapter;
import com.sm.beans.FFlag;
import com.sm.beans.FilterCondition;
import com.sm.beans.FilterExtend;
import com.sm.beans.FilterOrder;
import com.sm.beans.NoticeBlock;
import com.sm.beans.TrainInfo;
import com.sm.common.Common;
import com.sm.common.DBSP;
import com.sm.common.SortTrainOrder;
import com.sm.open.IOnRunnableCompleted;
import com.sm.view.BaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as the click listener for the date, mode, history, filter and search buttons handled in
 * onClick; each branch either switches mode, opens a dialog or activity, or posts a handler
 * message rather than querying inline.
 */
public class ActivityCZCX extends BaseActivity implements OnClickListener {

    AutoCompleteTextView edStation;
    ListView lvResults, lv_recentlines;
    TextView tvDate, tvTrainCounter;
    View progressBar;
    CZCXAdapter pCZCXAdapter;
    /**
     * Rows for the history dialog's SimpleAdapter, built from RecentValues; each map must carry
     * the "key" entry that the adapter binds to the caption view.
     */
    ArrayList<HashMap<String, String>> pRecentLines;

    WebView webView;
    Calendar calToday;
    CityAdapter cAdapter;
    /**
     * Current extended filter. Confirming the filter dialog replaces it with a new object, and
     * getFilters copies this reference into every station query.
     */
    FilterExtend filterExTMP;

    /**
     * History entries in the order the history dialog lists them, so a clicked row index maps
     * straight into this array.
     */
    String[] RecentValues;
    /**
     * Time-range option from 0 to 4, set by the filter dialog and starting at 0; it indexes
     * TimeFilter.TIME_FILTER_IDS and is passed to TimeFilter.getTimeRange.
     */
    int filterTimeOpt;
    /**
     * Ranks run states when two results share a train code, indexed by status: status 1 ranks
     * highest (3), then status 0 (2), then status 2 (1).
     */
    final int mRunWeight[] = {2, 3, 1};
    final int RCODE_DATEPICKER = 2305;
    final int MSG_ZZCX_AUTO_DETECTION = 293;
    final int MSG_Open_Progress = 4097;
    final int MSG_Close_Progress = 4098;
    final int MSG_DisplayMessage = 4099;
    final int MSG_DATETIME_PICKER = 290;
    final int MSG_DIALOG_CANCEL = 295;
    final int MSG_FilterByConditions = 289;
    final int MSG_GET_DMBK = 514;
    final int MSG_GET_JDCX = 515;
    final int MSG_DATA_NOTIFY = 304;
    final int MSG_CZCX = 280;
    final int MSG_CZCX_SUCCESS = 281;
    final int MSG_CZCX_FAIL = 288;
    final int MSG_QUERY_TRAIN_DETAILS = 326;

    FilterCondition mFilter = null;
    /**
     * Filtered results behind the list. Row positions in the list are positions in this list, and
     * each item's ID is its index in CoreCZCX.CzcxInfo.
     */
    ArrayList<TrainInfo> pResults = null;
    Dialog dlgWaitting = null;
    CustomDialog dlgRlines = null;
    AlertDialog dlgMessage = null;
    NormalDialog dlgFilter = null;
    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity; the
     * worker thread in myCZCX only posts messages here, and all dialog and list work happens
     * inside handleMessage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Open_Progress:
                    // Cancels any waiting dialog still showing, so repeated open requests never
                    // stack several dialogs.
                    if (dlgWaitting != null && dlgWaitting.isShowing()) {
                        dlgWaitting.cancel();
                    }
                    dlgWaitting = new Dialog(ActivityCZCX.this, R.style.dialog_transfer);
                    dlgWaitting.setContentView(R.layout.dlg_waitting);
                    // The message text is optional; without a "msg" extra the label stays in its
                    // layout-defined state.
                    String strMessage = msg.getData().getString("msg");
                    if (strMessage != null) {
                        ((TextView) (dlgWaitting.findViewById(R.id.message))).setText(strMessage);
                        ((TextView) (dlgWaitting.findViewById(R.id.message))).setVisibility(View.VISIBLE);
                    }
                    dlgWaitting.show();
                    break;
                case MSG_Close_Progress:
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                    break;
                case MSG_DisplayMessage:
                    String toastStr = msg.getData().getString("msg");
                    Toast toast = Toast.makeText(ActivityCZCX.this, toastStr, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case MSG_FilterByConditions:
                    // Filter changes simply rerun whatever the current mode does.
                    handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                    break;
                case MSG_QUERY_TRAIN_DETAILS:
                    // The list row position travels as a string extra and is parsed back here.
                    int pos = Integer.parseInt(msg.getData().getString("pos"));
                    // ID holds the train's index in the unfiltered CoreCZCX.CzcxInfo, set in
                    // filterDateTime, so the detail screen receives the full entry rather than the
                    // filtered copy.
                    int idx = Integer.parseInt(pResults.get(pos).ID);
                    TrainInfo trainInfo = CoreCZCX.CzcxInfo.get(idx);
                    // The detail activity reads this static field, so it has to be assigned before
                    // the activity starts.
                    TrainInfoActivity.mTrainInfo = trainInfo;
                    String ccmc = TrainInfoActivity.mTrainInfo.CC;
                    // The query date is passed on as an eight-digit yyyyMMdd string.
                    String rq = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd");
                    Common.startActivity(ActivityCZCX.this, TrainInfoActivity.class, new String[]{"model", "title", "traincode", "fullcode", "rq"}, new String[]{"4", Common.removeLastZM(trainInfo.CC), ccmc, trainInfo.fullTrainNo, rq});
                    break;
                case MSG_DATA_NOTIFY:
                    refreshData();
                    break;
                case MSG_CZCX_SUCCESS:
                    // The list refresh and the history save both run on this thread; the station
                    // saved is whatever the text box holds when this message arrives.
                    handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                    saveHistory();
                    break;
                case MSG_CZCX_FAIL:
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "未查询到　" + getStation() + "　车站"));
                    if (pResults != null) {
                        // Emptying rather than nulling pResults lets refreshData install an empty
                        // adapter and hide the counter, which clears old results from view.
                        pResults.clear();
                    }
                    handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                    break;
                case MSG_DATETIME_PICKER:
                    // The picker starts from the current query date in milliseconds and returns
                    // through onActivityResult with RCODE_DATEPICKER.
                    Common.startActivityForResult(ActivityCZCX.this, DateWidget.class, Common.nBundle(DateWidget.KEY_TIME_MILLIS, getCalToday().getTimeInMillis()), RCODE_DATEPICKER);
                    break;
                case MSG_DIALOG_CANCEL:
                    if (dlgMessage != null) {
                        dlgMessage.cancel();
                    }
                    break;
                case MSG_CZCX:
                    String station = msg.getData().getString("station");
                    // Filters are rebuilt from calToday, filterTimeOpt and filterExTMP on every
                    // query, so date or filter changes take effect on the next run.
                    mFilter = getFilters();
                    myCZCX(station, mFilter);
                    break;
                case MSG_ZZCX_AUTO_DETECTION:
                    String mTrain = getStation();
                    // The mode is read back from the buttons' selected state, so switchFunction
                    // must have run first for the intended mode.
                    switch (getCurrentFunction()) {
                        case CZCX:
                            handler.sendMessage(Common.nMessage(MSG_CZCX, "station", mTrain));
                            break;
                        case DMBK:
                            handler.sendEmptyMessage(MSG_GET_DMBK);
                            break;
                        case JDCX:
                            handler.sendEmptyMessage(MSG_GET_JDCX);
                            break;
                    }
                    // The keyboard is hidden after dispatch in every mode.
                    Common.hideSoftKeyboard(ActivityCZCX.this);
                    break;
                case MSG_GET_DMBK:
                    String city = getStation();
                    lookupDMBK(city);
                    break;
                case MSG_GET_JDCX:
                    String inDate = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd");
                    // check-out two days after check-in
                    String outDate = Common.getCurrentDateTime(calToday.getTimeInMillis() + 2 * 24 * 3600 * 1000, "yyyy-MM-dd");
                    // The URL is a string resource followed by a query suffix whose three %s slots
                    // take the city name, check-in date and check-out date in that order.
                    String jdURL = String.format(new StringBuilder(String.valueOf(Common.getAppStringById(ActivityCZCX.this, R.string.qunarJDlist))).append("&keywords=&city=%s&checkInDate=%s&checkOutDate=%s").toString(), getStation(), inDate, outDate);
                    Common.webHtml(webView, jdURL, progressBar);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_czcx);
        loadConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RCODE_DATEPICKER:
                    // The picker hands back its choice through a static field rather than the
                    // result Intent.
                    calToday = DateWidget.calBroSelected;
                    ((TextView) findViewById(R.id.btn_date)).setTextColor(Color.TRANSPARENT);
                    TextView tvZZCXDate = ((TextView) findViewById(R.id.tv_date));
                    // For example, the fifth day of the third month is rendered as 3月5日 by the
                    // M月d日 pattern.
                    tvZZCXDate.setText(Common.getCurrentDateTime(calToday.getTimeInMillis(), "M月d日"));
                    // Choosing a date reruns the current mode's query immediately.
                    handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app flags a reset, cached adapters and results are dropped and the flag is
        // cleared, so the reset happens only once per request.
        if (getApp().isNeedResetCZCX()) {
            cAdapter = null;
            pResults = null;
            pCZCXAdapter = null;
            if (lvResults != null) {
                lvResults.setAdapter(null);
            }
            // cAdapter is null at this point, so bindAutoComplete builds a fresh CityAdapter from
            // the data center.
            bindAutoComplete(R.id.ed_cz, true);
            getApp().setNeedResetCZCX(false);
        }
    }

    private String getStation() {
        return edStation.getText().toString();
    }

    private void setStation(String station) {
        // raise the threshold temporarily so setting the text doesn't pop up the dropdown
        edStation.setThreshold(100);
        edStation.setText(station);
        // One character is enough to show suggestions again, matching bindAutoComplete.
        edStation.setThreshold(1);
    }

    public void loadConfig() {
        filterExTMP = new FilterExtend();
        edStation = (AutoCompleteTextView) findViewById(R.id.ed_cz);
        tvDate = (TextView) findViewById(R.id.btn_date);
        lvResults = (ListView) findViewById(R.id.lv_results);
        tvTrainCounter = (TextView) findViewById(R.id.tv_numbs);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = findViewById(R.id.pb_loading);
        calToday = Calendar.getInstance();
        // tvTrainCounter has to be found before this call because switchFunction hides it; the
        // screen opens in station-query mode.
        switchFunction(R.id.btn_cz);
        // The last station from local settings prefills the box; this happens before binding, so
        // no dropdown is shown for it.
        edStation.setText(getApp().getLocalSettings().getCz());
        bindAutoComplete(R.id.ed_cz, true);
    }

    public void switchFunction(int viewId) {
        Button btnCZ = (Button) findViewById(R.id.btn_cz);
        Button btnBK = (Button) findViewById(R.id.btn_sj);
        Button btnJD = (Button) findViewById(R.id.btn_jd);
        View pnl_result = findViewById(R.id.pnl_result);
        View pnl_webview = findViewById(R.id.pnl_web);
        // The counter is hidden on every mode switch and shown again only by refreshData when
        // results exist.
        tvTrainCounter.setVisibility(View.GONE);
        if (viewId == R.id.btn_cz) {
            btnBK.setSelected(false);
            btnJD.setSelected(false);
            btnCZ.setSelected(true);
            pnl_result.setVisibility(View.VISIBLE);
            pnl_webview.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_sj) {
            btnCZ.setSelected(false);
            btnJD.setSelected(false);
            btnBK.setSelected(true);
            pnl_webview.setVisibility(View.VISIBLE);
            pnl_result.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_jd) {
            btnCZ.setSelected(false);
            btnBK.setSelected(false);
            btnJD.setSelected(true);
            pnl_webview.setVisibility(View.VISIBLE);
            pnl_result.setVisibility(View.GONE);
        }
    }

    public FFlag getCurrentFunction() {
        Button btnCZ = (Button) findViewById(R.id.btn_cz);
        Button btnBK = (Button) findViewById(R.id.btn_sj);
        Button btnJD = (Button) findViewById(R.id.btn_jd);
        // Falls back to JDCX whenever neither the station nor the second mode button is selected.
        return btnCZ.isSelected() ? FFlag.CZCX : (btnBK.isSelected() ? FFlag.DMBK : FFlag.JDCX);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the date label and the date button open the same picker.
            case R.id.tv_date:
                handler.sendEmptyMessage(MSG_DATETIME_PICKER);
                break;
            case R.id.btn_date:
                handler.sendEmptyMessage(MSG_DATETIME_PICKER);
                break;
            case R.id.btn_cz:
                switchFunction(v.getId());
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                break;
            case R.id.btn_sj:
                // Without a network the mode is left unchanged and only a warning toast appears.
                if (Common.isNetworkConnected(ActivityCZCX.this)) {
                    switchFunction(v.getId());
                    handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network)));
                }
                break;
            case R.id.btn_jd:
                if (Common.isNetworkConnected(ActivityCZCX.this)) {
                    // This mode opens a separate activity with the typed name as "city" instead of
                    // switching panels here.
                    Common.startActivity(ActivityCZCX.this, ActivityJiuDian.class, new String[]{"city"}, new String[]{getStation()});
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network)));
                }
                break;
            case R.id.btn_histroy:
                showRecentlines();
                break;
            case R.id.btn_filter:
                // Filtering applies only in station-query mode; the dialog starts from the current
                // filterExTMP.
                if (getCurrentFunction() == FFlag.CZCX) {
                    showFilterDialog(filterExTMP, FFlag.ZZCX);
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "过滤功能只在车站查询模式下有效"));
                }
                break;
            case R.id.btn_czcx:
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                break;
            default:
                break;
        }
    }

    private void lookupDMBK(String city) {
        try {
            // The city name and the button label are URL-encoded as UTF-8 before being inserted
            // into the search query.
            String bkURL = "http://wapbaike.baidu.com/search?word=" + URLEncoder.encode(city, "utf-8") + "&submit=" + URLEncoder.encode("进入词条", "utf-8") + "&uid=&ssid=&st=1&bd_page_type=1&bk_fr=srch";
            Common.webHtml1(webView, bkURL, progressBar);
        } catch (Exception ex) {
        }
    }

    private String[] loadRecentLine(FFlag fFlag) {
        // CCCX reads "Rcc", CZCX reads "Rcz", and any other flag falls back to "recentlines".
        String dbName = "recentlines";
        switch (fFlag) {
            case CCCX:
                dbName = "Rcc";
                break;
            case CZCX:
                dbName = "Rcz";
                break;
        }
        SharedPreferences uiState = getSharedPreferences(dbName, 0);
        // The entry count sets how many keys are read; with three stored entries the loop reads
        // line1, line2 and line3. An empty store returns null.
        int RecCount = uiState.getAll().size();
        String[] Rtns = null;
        if (RecCount <= 0) {
            Rtns = null;
        } else {
            Rtns = new String[RecCount];
            for (int i = 0; i < RecCount; i++) {
                // Keys are expected to run contiguously from line1; any missing key leaves a null
                // in the array.
                Rtns[i] = uiState.getString("line" + (i + 1), null);
            }
        }
        return Rtns;
    }

    private void saveHistory() {
        String cz = getStation();
        // The station is stored under "czcx_cz" in the default DBSP store and also added to the
        // CZCX history list.
        DBSP.dbSetValue(this, DBSP.defaultDBName, "czcx_cz", cz);
        Common.saveRecentLine(this, cz, FFlag.CZCX);
    }

    private void showRecentlines() {
        View DialogView = View.inflate(this, R.layout.dlg_history, null);
        lv_recentlines = (ListView) DialogView.findViewById(R.id.Sys_lv_recentlines);
        RecentValues = loadRecentLine(FFlag.CZCX);
        if (RecentValues != null) {
            // A null RecentValues means no history, which skips the dialog and shows a toast
            // instead.
            pRecentLines = Common.badSetHashMaps(null, RecentValues);
            SimpleAdapter simpleAdapter = new SimpleAdapter(ActivityCZCX.this, pRecentLines, R.layout.item_sigle_textview, new String[]{"key"}, new int[]{R.id.tv_caption});
            lv_recentlines.setAdapter(simpleAdapter);
            lv_recentlines.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
                    if (idx >= 0) {
                        // The row index maps straight into RecentValues because the adapter rows
                        // are built from it in order.
                        String sd = RecentValues[idx];
                        setStation(sd);
                        // The query is posted 200 ms later while the dialog is dismissed right
                        // away.
                        handler.sendEmptyMessageDelayed(MSG_ZZCX_AUTO_DETECTION, 200);
                        dlgRlines.dismiss();
                    }
                }
            });
            dlgRlines = new CustomDialog(this, R.style.dialog);
            dlgRlines.setContentView(DialogView);
            dlgRlines.show();
            dlgRlines.findViewById(R.id.btn_deleteAll).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clears the same "Rcz" preferences that loadRecentLine reads for CZCX;
                        // commit writes them synchronously.
                        String dbName = "Rcz";
                        SharedPreferences uiState = getSharedPreferences(dbName, 0);
                        SharedPreferences.Editor editor = uiState.edit();
                        editor.clear();
                        editor.commit();
                        dlgRlines.dismiss();
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "已经清空历史记录"));
                    } catch (Exception ex) {
                        Toast.makeText(ActivityCZCX.this, "删除失败,请稍后再试!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dlgRlines.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgRlines.dismiss();
                }
            });
        } else {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "暂无历史查询信息"));
        }
    }

    public void showFilterDialog(FilterExtend filterEx, final FFlag fFlag) {
        dlgFilter = new NormalDialog(this, R.style.dialog);
        View dfViewGroup = View.inflate(this, R.layout.dlg_filter, null);

        dlgFilter.setContentView(dfViewGroup);
        CheckBox chkOnlyDC = (CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC);
        // Each checkbox starts from the filterEx passed in, which is not modified; the OK handler
        // builds a new filterExTMP.
        chkOnlyDC.setChecked(filterEx.OnlyDC);
        CheckBox chkOnlyPT = (CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT);
        chkOnlyPT.setChecked(filterEx.OnlyPT);
        CheckBox chkOnlySF = (CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlySF);
        chkOnlySF.setChecked(filterEx.OnlySF);
        CheckBox chkOnlyJQ = (CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ);
        chkOnlyJQ.setChecked(filterEx.OnlyJQ);
        if (filterEx.OrderBy != null) {
            RadioGroup ogpOrderBy = (RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_orderContent);
            // With no OrderBy set, the radio group keeps its layout default.
            ogpOrderBy.check(filterEx.OrderBy == FilterOrder.OrderByCFSJ ? R.id.dlg_filter_orderBy1 : R.id.dlg_filter_orderBy2);
        }
        RadioGroup ogpTimePart = (RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_time);
        // filterTimeOpt indexes TIME_FILTER_IDS, so it must stay within that array's bounds.
        ogpTimePart.check(TimeFilter.TIME_FILTER_IDS[getFilterTimeOpt()]);

        dfViewGroup.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgFilter.cancel();
            }
        });


        dfViewGroup.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh object means OrderBy keeps the FilterExtend default unless an order
                // radio button is checked.
                filterExTMP = new FilterExtend();
                filterExTMP.OnlyDC = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC)).isChecked();
                filterExTMP.OnlyPT = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT)).isChecked();
                filterExTMP.OnlySF = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlySF)).isChecked();
                filterExTMP.OnlyJQ = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ)).isChecked();
                int checkId = ((RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_orderContent)).getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, so OrderBy is set
                // only for a real selection.
                if (checkId > 0) {
                    filterExTMP.OrderBy = (checkId == R.id.dlg_filter_orderBy1) ? FilterOrder.OrderByCFSJ : FilterOrder.OrderByYXSJ;
                }
                int timeFilterId = ((RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_time)).getCheckedRadioButtonId();
                // Maps the five radio ids to options 0 to 4; an unmatched id leaves the previous
                // option in place.
                switch (timeFilterId) {
                    case R.id.dlg_filter_time_all:
                        setFilterTimeOpt(0);
                        break;
                    case R.id.dlg_filter_time_1:
                        setFilterTimeOpt(1);
                        break;
                    case R.id.dlg_filter_time_2:
                        setFilterTimeOpt(2);
                        break;
                    case R.id.dlg_filter_time_3:
                        setFilterTimeOpt(3);
                        break;
                    case R.id.dlg_filter_time_4:
                        setFilterTimeOpt(4);
                        break;
                }
                // Reruns the query with the new filter through MSG_FilterByConditions.
                handler.sendMessage(Common.nMessage(MSG_FilterByConditions, "model", fFlag.name()));
                dlgFilter.dismiss();
            }
        });
        dlgFilter.show();
    }

    public FilterCondition getFilters() {
        // timeRange[0] and timeRange[1] become the inclusive bounds that filterDateTime compares
        // with departure minutes.
        int[] timeRange = TimeFilter.getTimeRange(getFilterTimeOpt());
        FilterCondition filter = new FilterCondition();
        // DATE is always set here, so filterTrains always runs filterDateTime, which assigns the
        // IDs the detail lookup relies on.
        filter.DATE = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd");
        filter.TimeFrom = timeRange[0];
        filter.TimeTo = timeRange[1];
        filter.FilterEx = filterExTMP;
        return filter;
    }

    private void myCZCX(final String station, final FilterCondition filter) {

        // An empty name shows a toast and starts no thread or progress dialog.
        if (station.equals("")) {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "站名无效"));
        } else {
            handler.sendEmptyMessage(MSG_Open_Progress);
            // CoreCZCX runs on a new thread and calls onCompleted from it; the callback only
            // filters and posts messages.
            new Thread(new CoreCZCX(station, this, new IOnRunnableCompleted() {
                @Override
                public void onCompleted() {
                    // The result list is the static CoreCZCX.CzcxInfo, which the detail lookup
                    // later indexes by ID.
                    int lstCount = CoreCZCX.CzcxInfo.size();
                    if (lstCount > 0) {
                        // The station is passed as both departure and arrival, so getWeight scores
                        // 3 for a train whose FZ and DZ both equal it.
                        pResults = filterTrains(station, station, CoreCZCX.CzcxInfo, filter);
                        handler.sendEmptyMessageDelayed(MSG_CZCX_SUCCESS, 500);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CZCX_FAIL, 1000);
                    }
                    // The progress dialog closes at once, before the delayed success (500 ms) or
                    // failure (1000 ms) message arrives.
                    handler.sendEmptyMessage(MSG_Close_Progress);
                }
            })).start();
        }
    }

    private ArrayList<TrainInfo> filterTrains(String fz, String dz, ArrayList<TrainInfo> data, FilterCondition otherCondition) {
        // Steps run in a fixed order: date and time filtering with ID assignment, then the type
        // flags, then sorting; the flags and sort run only when FilterEx is present.
        if (otherCondition.DATE != null) {
            data = filterDateTime(data, fz, dz, otherCondition.DATE, otherCondition.TimeFrom, otherCondition.TimeTo);
        }
        if (otherCondition.FilterEx != null) {
            data = FilterResult(data, new boolean[]{otherCondition.FilterEx.OnlyDC, otherCondition.FilterEx.OnlyPT, otherCondition.FilterEx.OnlySF, otherCondition.FilterEx.OnlyJQ});
            // Sorts in place by the chosen OrderBy.
            Collections.sort(data, new SortTrainOrder(otherCondition.FilterEx.OrderBy));
        }
        return data;
    }

    /**
     * Keeps only trains whose flags match every enabled condition. Index 0 and 1 test whether DJ
     * is one of three listed type names or not, index 2 tests FZ equal to SFZ, and index 3 tests
     * FZ equal to DZ.
     */
    private ArrayList<TrainInfo> FilterResult(ArrayList<TrainInfo> allData, boolean[] filterCondition) {
        ArrayList<TrainInfo> mResults = new ArrayList<TrainInfo>();
        int arrSize = allData.size(), i = 0;
        // each enabled condition contributes one character; a train matches when its flag string equals this one
        String givCondition = "";
        String[] getflags = new String[4];
        for (i = 0; i < getflags.length; i++) {
            if (filterCondition[i]) {
                // Only enabled conditions add a character, so givCondition is a run of 1s; with
                // OnlyDC and OnlyJQ set it is "11".
                givCondition += (filterCondition[i] ? "1" : "0");
            }
        }
        // With no condition enabled the input list itself is returned unfiltered.
        if (!givCondition.equals("")) {
            for (i = 0; i < arrSize; i++) {
                TrainInfo singData = allData.get(i);
                String TrainType = singData.DJ;
                String fz = singData.FZ;
                String dz = singData.DZ;
                String sfz = singData.SFZ;
                boolean isDC = (TrainType.equals("动车组") || TrainType.equals("高速动车") || TrainType.equals("城际高速")) ? true : false;
                // When both of the first two conditions are on, both flags are forced to 1, so the
                // type test passes for every train.
                if (filterCondition[0] && filterCondition[1]) {
                    getflags[0] = "1";
                    getflags[1] = "1";
                } else {
                    getflags[0] = isDC ? "1" : "0";
                    getflags[1] = !isDC ? "1" : "0";
                }
                // For the "11" example, a train of a listed type whose FZ equals DZ builds
                // curCondition "11" and is kept; a train of another type builds "01" and is
                // dropped.
                getflags[2] = fz.equals(sfz) ? "1" : "0";
                getflags[3] = fz.equals(dz) ? "1" : "0";
                String curCondition = "";
                for (int j = 0; j < getflags.length; j++) {
                    if (filterCondition[j]) {
                        curCondition += getflags[j];
                    }
                }
                if (curCondition.equals(givCondition)) {
                    mResults.add(allData.get(i));
                }
            }
            return mResults;
        }
        // Returns the same list object that was passed in.
        return allData;
    }

    public ArrayList<TrainInfo> filterDateTime(ArrayList<TrainInfo> arrayList, String fz, String dz, String rq, int timeFrom, int timeTo) {
        // rq is the eight-digit yyyyMMdd date; parsing it to an int gives the number the run-state
        // checks compare with ksrq and jsrq.
        int iCFRQ = Integer.parseInt(rq);
        int aSize = arrayList.size(), i = 0, mapSize = 0;
        ArrayList<TrainInfo> aFilterList = new ArrayList<TrainInfo>();
        TrainInfo trainInfo;
        // train code -> {state, index in aFilterList, station weight}
        HashMap<String, int[]> map = new HashMap<String, int[]>();
        int[] infos;
        int cf, km, CDNUM, KSRQ, JSRQ, KXZQ, KXGL, YXTS;
        // The full-day range skips time parsing entirely.
        boolean needFilterTime = (timeFrom == TimeFilter.TIME_0 && timeTo == TimeFilter.TIME_24) ? false : true;
        for (i = 0; i < aSize; i++) {
            trainInfo = arrayList.get(i);
            if (needFilterTime) {
                // KD is read as HH?MM, with the character at index 2 skipped; "08:35" gives 8 * 60
                // + 35 = 515 minutes.
                cf = Integer.parseInt(trainInfo.KD.substring(0, 2));
                km = Integer.parseInt(trainInfo.KD.substring(3, 5));
                CDNUM = cf * 60 + km;
                // Both bounds are inclusive: a departure exactly at timeFrom or timeTo is kept.
                if (CDNUM < timeFrom) {
                    continue;
                } else if (CDNUM > timeTo) {
                    continue;
                }
            }
            ArrayList<NoticeBlock> notices = null;
            // A noticeStart of 99999 skips the notice lookup.
            if (trainInfo.noticeStart != 99999) {
                notices = Common.getNotice(this, trainInfo.noticeStart, trainInfo.noticeEnd);
            }

            if (notices != null) {
                trainInfo = ActivityZZCX.updateTrainInfos(notices, trainInfo, iCFRQ, trainInfo.yxts);
            }
            // A preset Ex1 of -1 is kept and drops the train; any other value, or a missing Ex1,
            // is replaced by ActivityZZCX.trainStateToday.
            int status = (trainInfo.Ex1 != null) ? (Integer) trainInfo.Ex1 : 9;
            if (status != -1) {
                KSRQ = trainInfo.ksrq;
                JSRQ = trainInfo.jsrq;
                KXZQ = trainInfo.kxzq;
                KXGL = trainInfo.kxgl;
                YXTS = trainInfo.yxts;
                status = ActivityZZCX.trainStateToday(iCFRQ, KSRQ, JSRQ, KXZQ, KXGL, YXTS);
            }
            // ID is the index in the input list, which is CoreCZCX.CzcxInfo when called from
            // filterTrains; it is assigned before the state check, so dropped trains are numbered
            // too.
            trainInfo.ID = Integer.toString(i);
            // A kept status indexes mRunWeight, so it has to be 0, 1 or 2.
            if (status > -1) {
                // Trains in state 2 whose ksrq lies beyond SmApplication.todayAfter180 are
                // dropped.
                if (status == 2 && trainInfo.ksrq > SmApplication.todayAfter180) {
                    continue;
                }
                trainInfo.Ex1 = status;
                int jqWeight = getWeight(trainInfo.FZ, trainInfo.DZ, fz, dz);
                // The map key is the code after Common.removeLastZM, so entries that differ only
                // in what that removes count as the same train.
                String cc = Common.removeLastZM(trainInfo.CC);
                infos = map.get(cc);
                // keep one entry per train code, preferring the better run state, then the better station match
                if (infos == null) {
                    aFilterList.add(trainInfo);
                    int[] newInfo = new int[3];
                    newInfo[0] = status;
                    newInfo[1] = mapSize++;
                    newInfo[2] = jqWeight;
                    map.put(cc, newInfo);
                } else {
                    // Same rank: a higher station weight replaces the stored entry in place; an
                    // equal weight appends a second entry unless the state is 2, and the map then
                    // tracks the newer entry; a lower weight is dropped.
                    if (mRunWeight[status] == mRunWeight[infos[0]]) {
                        if (jqWeight > infos[2]) {
                            infos[0] = status;
                            infos[2] = jqWeight;
                            map.put(cc, infos);
                            aFilterList.set(infos[1], trainInfo);
                        } else if (jqWeight == infos[2] && status != 2) {
                            aFilterList.add(trainInfo);
                            int[] newInfo = new int[3];
                            newInfo[0] = status;
                            newInfo[1] = mapSize++;
                            newInfo[2] = jqWeight;
                            map.put(cc, newInfo);
                        }
                    } else if (mRunWeight[status] > mRunWeight[infos[0]]) {
                        infos[0] = status;
                        infos[2] = jqWeight;
                        map.put(cc, infos);
                        aFilterList.set(infos[1], trainInfo);
                    }
                }
            }
        }
        return aFilterList;
    }

    // 3: both ends match, 2: only arrival matches, 1: only departure matches, 0: none
    private int getWeight(String trianFz, String trainDz, String zzFZ, String zzDZ) {
        boolean weigthFz = trianFz.equals(zzFZ);
        boolean weightDz = trainDz.equals(zzDZ);
        // For example, trainFz equal to zzFZ but trainDz not equal to zzDZ gives 1.
        return weigthFz && weightDz ? 3 : (weightDz ? 2 : (weigthFz ? 1 : 0));
    }

    public void refreshData() {
        if (pResults != null) {
            // A divider height below 1 is raised to one pixel before the list is rebuilt.
            if (lvResults.getDividerHeight() < 1) {
                lvResults.setDividerHeight(1);
            }
            // Every item's Ex2 must be an Integer; the largest is passed to the adapter.
            int maxDistance = getMaxDistance(pResults);
            // A new adapter is built on every refresh from the current pResults, using the font
            // size from local settings.
            pCZCXAdapter = new CZCXAdapter(getBaseContext(), pResults, getApp().getLocalSettings().getFontSize());
            pCZCXAdapter.setMaxDistance(maxDistance);
            lvResults.setAdapter(pCZCXAdapter);
            lvResults.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (pResults != null) {
                        // Only the row position is sent; the handler resolves it through pResults
                        // and each item's ID.
                        handler.sendMessage(Common.nMessage(MSG_QUERY_TRAIN_DETAILS, "pos", Integer.toString(position)));
                    }
                }
            });
            int RcdCount = pResults.size();
            tvTrainCounter.setText(Integer.toString(RcdCount));
            // With an empty list, as after a failed query, the counter is hidden.
            tvTrainCounter.setVisibility(RcdCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void bindAutoComplete(int autoCompleteTextView, boolean isBind) {
        AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) findViewById(autoCompleteTextView);
        if (isBind) {
            // The adapter is cached across binds and rebuilt only after onResume nulls it.
            if (cAdapter == null) {
                cAdapter = new CityAdapter<String>(ActivityCZCX.this, R.layout.dropdown_item, getDataCenter().getAutoCompleteHZ(), getDataCenter().getAutoCompleteZM(), getDataCenter().getPinYinStart(), getDataCenter().getPinYinEnd());
            }
            mAutoCompleteTextView.setAdapter(cAdapter);
            mAutoCompleteTextView.setThreshold(1);
        } else {
            // Unbinding only clears the list selection; the adapter stays attached.
            mAutoCompleteTextView.clearListSelection();
        }
    }

    private int getMaxDistance(ArrayList<TrainInfo> arrayList) {
        int maxDistance = 0, aSize = arrayList.size();
        for (int i = 0; i < aSize; i++) {
            // The maximum starts at 0, so an empty list yields 0.
            maxDistance = Math.max(maxDistance, (Integer) arrayList.get(i).Ex2);
        }
        return maxDistance;
    }

    public Calendar getCalToday() {
        // Created lazily so the date picker always gets a value even if loadConfig has not run.
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        return calToday;
    }


    public void setCalToday(Calendar calToday) {
        this.calToday = calToday;
    }


    public int getFilterTimeOpt() {
        return filterTimeOpt;
    }


    public void setFilterTimeOpt(int filterTimeOpt) {
        this.filterTimeOpt = filterTimeOpt;
    }
}
