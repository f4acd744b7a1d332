/*
 * Looks up trains either by a typed code or by a station for a chosen date, filters and sorts
 * them, and shows the result in one of several list layouts. Taps, history picks and query
 * callbacks all post messages to one Handler, which dispatches on the current mode, runs the
 * matching query and then refreshes the list. A query callback filters the trains into
 * resultTrainList and posts a success or fail message; success saves history and records the input
 * as lastCZCC. The saved FilterCondition is cleared whenever new query text differs from lastCZCC.
 * The selected state of three tab buttons is the only record of the mode, and a custom keyboard
 * from the parent activity plus a shared suggestion grid help with input.
 */
package solvinix.com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.HVListView;
import com.sm.view.ScrollForeverTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.adapter.BasicAdapter;
import solvinix.com.adapter.CCFilterAdapter;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.ZWDAdapter;
import solvinix.com.adapter.ZZCXAdapter;
import solvinix.com.adapter.ZZCXBigFontAdapter;
import solvinix.com.adapter.ZZCXClassicAdapter;
import solvinix.com.adapter.ZZCXPadAdapter;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.CCInfo;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.MapTrain;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.general.KeyValueTypeSelectable;
import solvinix.com.utils.Common;
import solvinix.com.utils.DDJFilterUntils;
import solvinix.com.utils.HistoryInputConvertor;
import solvinix.com.utils.SortTrainOrder;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.h12306.core.CCCXFactory;
import solvinix.com.utils.h12306.core.CoreCZCX;
import solvinix.com.utils.h12306.core.ZZCXCenter;

/**
 * Implements View.OnClickListener so that views bound in the layout route taps to onClick. Most
 * cases there post a handler message instead of doing the work inline, so queries always start
 * from the same dispatch code.
 */
public class CCCZActivity extends BaseActivity implements View.OnClickListener {


    /**
     * A narrowing step applied only to station results. DIR_SX and DIR_XX split trains by the
     * parity of the number in CC, and ONLY_SF and ONLY_ZD keep trains whose SFZ or ZDZ matches the
     * queried station exactly.
     */
    public enum CCSimpleFilter {
        ALL,
        DIR_SX,
        DIR_XX,
        ONLY_SF,
        ONLY_ZD;
    }

    /**
     * Request codes checked in onActivityResult. Only RCODE_DATEPICKER and RCODE_TRAIN_FILTER have
     * a branch there.
     */
    final int RCODE_DATEPICKER = 2305;
    final int RCode_GET_VERFIY_CODE = 7;
    final int RCODE_TRAIN_FILTER = 2308;

    /**
     * Message codes for handler. They all share one switch, so each value must stay distinct; a
     * clash would run one request through another request's branch.
     */
    final int MSG_Open_Progress = 4097;
    final int MSG_Close_Progress = 4098;
    final int MSG_DisplayMessage = 4099;
    final int MSG_CCCX = 280;
    final int MSG_CCCX_SUCCESS = 281;
    final int MSG_CCCX_FAIL = 288;
    final int MSG_CZCX = 1825;
    final int MSG_CZCX_SUCCESS = 1826;
    final int MSG_CZCX_FAIL = 1827;
    final int MSG_DATETIME_PICKER = 290;
    final int MSG_FilterByConditions = 289;
    final int MSG_ZZCX_AUTO_DETECTION = 293;
    final int MSG_DIALOG_CANCEL = 295;
    final int MSG_DATA_NOTIFY = 304;
    final int MSG_ATTACH_TRANSFER_LABLE = 305;
    final int MSG_SHOW_FAST_TIP = 337;

    /**
     * Replaced each time addResultLayout inflates a new result layout. It is null until the first
     * refresh, which is why switchFunction and onResume check it.
     */
    ListView lvResults;
    ListView lv_recentlines;
    /**
     * lockSystemKeyboard turns true when the custom keyboard's system-keyboard key is pressed, and
     * nothing in this class sets it back. onGlobalLayouted keeps the grid column sizing to a
     * single run.
     */
    boolean
            lockSystemKeyboard,
            onGlobalLayouted;
    /**
     * The keyboard panel lives in the parent activity. It stays null when there is no parent, and
     * every use checks for that first.
     */
    View vUserDefineKeyboard;

    TextView tvFastTip;
    AutoCompleteTextView edTrain;
    TextView tvTrainCounter;
    View pnlDynamic;
    /**
     * Looked up only when the page is not started with a station extra, and the text watcher that
     * uses it is attached in the same branch.
     */
    GridView gvZm;
    TrainInfo trainInfo;
    Calendar calToday;

    /**
     * Current filtered results. It is null before the first successful query and again after an
     * onResume reset, and refreshData does nothing while it is null.
     */
    ArrayList<TrainInfo> resultTrainList = null;
    ArrayList<HashMap<String, String>> pRecentLines;
    /**
     * Trimmed input of the last successful query. A new query with different text clears the saved
     * filter.
     */
    String lastCZCC;

    Dialog dlgWaitting = null;
    CustomDialog dlgRlines = null;
    AlertDialog dlgMessage = null;
    NormalDialog dlgFilter = null;
    List<String> cclist;

    LinearLayout headView = null;
    RelativeLayout lytResults = null;
    View lytHeader = null;

    /**
     * Size of the station result when no narrowing is active. The PDF button compares the current
     * result size against it to warn that only filtered trains would be printed.
     */
    int allRecordCount;
    boolean queryStationMode;
    boolean zzcxPadHeaderShowed;
    ZWDAdapter zwdAdapter = null;
    BasicAdapter pCCCXAdapter;
    CCFilterAdapter<String> ccAdapter;
    /**
     * displayModeLastTime starts at -1, so the first refresh inflates a result layout.
     * filterTimeOpt picks the time range that getFilterCondition uses when it builds a fresh
     * condition.
     */
    int displayModeLastTime = -1, filterTimeOpt;

    /**
     * 简单车次过滤
     */
    CCSimpleFilter aCCSimpleFilter = CCSimpleFilter.ALL;
    /**
     * Repeats deletions while the custom keyboard's delete key is held. It is created only when
     * there is a parent activity.
     */
    CountDownTimer countDownTimerup;
    /**
     * Built lazily by getFilterCondition. Setting it to null makes the next read rebuild the
     * defaults.
     */
    private FilterCondition filterCondition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cccx);
        // Must run before ini, because it binds edTrain and tvTrainCounter, which ini and
        // switchFunction dereference.
        loadConfig();
        ini();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeat-delete timer so that no further ticks edit edTrain after the activity
        // is destroyed.
        if (countDownTimerup != null) {
            countDownTimerup.cancel();
            countDownTimerup = null;
        }
    }

    /**
     * Sets up one of two page variants and the input helpers. With a station extra the page
     * becomes a single station timetable; otherwise it becomes the general search page with the
     * suggestion grid and text watcher.
     */
    public void ini() {
        pnlDynamic = findViewById(R.id.pnl_input_dynamic);
        pnlDynamic.setVisibility(View.GONE);
        findViewById(R.id.pnl_title).setVisibility(View.GONE);
        // In station mode the input area is hidden, the title names the station, and a station
        // query is posted at once.
        if (getIntent().hasExtra("station")) {
            String station = getIntent().getStringExtra("station");
            setQueryStationMode(true);
            findViewById(R.id.lyt_part1).setVisibility(View.GONE);
            findViewById(R.id.pnl_title).setVisibility(View.VISIBLE);
            findViewById(R.id.pnl_cc_direct).setVisibility(View.VISIBLE);
            ((ScrollForeverTextView) findViewById(R.id.title1)).setText(String.format("%s站 时刻表", station));
            switchFunction(R.id.btn_cz);
            // The text is set after switchFunction, because switchFunction clears edTrain and
            // refills it from history.
            setCCCZEditText(station);
            handler.sendMessage(Common.nMessage(MSG_CZCX, "station", getCCCZEditText()));
        } else {
            gvZm = (GridView) findViewById(R.id.gv_zm);
            // Sizes the suggestion grid once it has a measured width.
            gvZm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The width is zero before the first real layout, so sizing waits for a pass
                    // that has a measured width.
                    if (gvZm.getWidth() <= 0) {
                        return;
                    }
                    if (!onGlobalLayouted) {
                        onGlobalLayouted = true;
                        // The listener is removed only on API 16 and up. On older versions the
                        // onGlobalLayouted flag alone stops further sizing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            gvZm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        int width = gvZm.getWidth();
                        // The column count is what Common.getCHCharWidth returns for this width,
                        // using a five-character name at size 17 as the cell sample.
                        int w = Common.getCHCharWidth(getContext(), width, "乌鲁木齐南", 17);
                        gvZm.setNumColumns(w);
                    }
                }
            });
            // Drives the suggestion panel as the user types; see mTextWatcher for how programmatic
            // text is ignored.
            edTrain.addTextChangedListener(mTextWatcher);
        }

        MobclickAgent.onEvent(getContext(), "f_cccz");

        // The delete-key repeat and its timer depend on the parent's keyboard panel, so all of it
        // is wired only when a parent exists.
        if (getParent() != null) {
            vUserDefineKeyboard = getParent().findViewById(R.id.pnl_keyboard_area);
            TextView btnDel = (TextView) vUserDefineKeyboard.findViewById(R.id.btn_keyboard_del);
            // Lifting the finger cancels the repeat delete that the long click started.
            btnDel.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countDownTimerup.cancel();
                }
                return false;
            });

            // Returning false leaves the long click unconsumed while the timer starts repeating
            // deletions.
            btnDel.setOnLongClickListener(v -> {
                countDownTimerup.start();
                return false;
            });

            // A 100000 ms timer with 100 ms ticks. While the key is held it removes one character
            // every 100 ms, for at most 1000 ticks.
            countDownTimerup = new CountDownTimer(100000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    StringBuilder builder = new StringBuilder(edTrain.getText().toString());
                    int selectPos = edTrain.getSelectionStart();
                    // Deletes the character left of the cursor. At position 0 nothing is removed,
                    // but the timer keeps ticking until the key is released or the field is empty.
                    if (selectPos > 0) {
                        builder.deleteCharAt(selectPos - 1);
                        edTrain.setText(builder.toString());
                        edTrain.setSelection(selectPos - 1);
                    }

                    // Stops early once the field is empty.
                    if (builder.length() <= 0) {
                        countDownTimerup.cancel();
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }
        Common.disableShowSoftInput(false, edTrain);

        // In CCCX and ZWD modes, gaining focus brings up the custom keyboard unless the user has
        // switched to the system keyboard.
        edTrain.setOnFocusChangeListener((v, hasFocus) -> {
            if ((getCurrentFunction() == FFlag.CCCX || getCurrentFunction() == FFlag.ZWD)
                    && hasFocus) {
                if (!lockSystemKeyboard) {
                    changeUserDefineKeyBoardVisiable(true);
                }
            }
        });

        // CCCX and ZWD keep the system soft input off and use the custom keyboard; the station
        // mode re-enables the system keyboard and shows it.
        edTrain.setOnClickListener(v -> {
            if (getCurrentFunction() == FFlag.CCCX || getCurrentFunction() == FFlag.ZWD) {
                Common.disableShowSoftInput(false, edTrain);
                inputStateChanged();
            } else {
                Common.disableShowSoftInput(true, edTrain);
                Common.showKeyboard(edTrain);
            }
        });
        // The visibility and labels of these two tabs come from server settings, with built-in
        // labels when the name is empty. The null checks allow layouts that lack these buttons.
        Button btnDp = (Button) findViewById(R.id.btn_dp);
        Button btnZwd = (Button) findViewById(R.id.btn_zwd);
        if (btnDp != null) {
            String name = getSVRSettings().getCcczTabSettings().getDpSettings().getName();
            btnDp.setVisibility(getSVRSettings().getCcczTabSettings().getDpSettings().isEnable() ? View.VISIBLE : View.GONE);
            btnDp.setText(TextUtils.isEmpty(name) ? "大屏" : name);
        }

        if (btnZwd != null) {
            String name = getSVRSettings().getCcczTabSettings().getZwdSettings().getName();
            btnZwd.setVisibility(getSVRSettings().getCcczTabSettings().getZwdSettings().isEnable() ? View.VISIBLE : View.GONE);
            btnZwd.setText(TextUtils.isEmpty(name) ? "晚点" : name);
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or filter screen leaves the state
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RCODE_DATEPICKER:
                    // The picker returns its choice through a static field on DateWidget rather
                    // than the result intent. The button text is then made transparent so that
                    // only the formatted date shows.
                    calToday = DateWidget.calBroSelected;
                    ((TextView) findViewById(R.id.btn_date)).setTextColor(Color.TRANSPARENT);
                    ((TextView) findViewById(R.id.tv_date)).setText(DateUtils.getCurrentDateTime(calToday.getTimeInMillis(), "M月d日"));
                    // Re-runs the query for the current mode. getFilterCondition rereads calToday
                    // on each call, so the new date is applied.
                    handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                    return;
                case RCODE_TRAIN_FILTER:
                    // A reset extra drops the condition, so defaults are rebuilt on the next read.
                    // Otherwise the edited condition is taken back from the application object,
                    // where showFilterActivity stored it.
                    if (data != null && data.hasExtra("reset")) {
                        setFilterCondition(null);
                    } else {
                        setFilterCondition(getApp().getZZCXFilterCondition());
                    }
                    handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                    return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Another screen can request a reset through the application flag. Results and adapters
        // are dropped, and the flag is cleared so that the reset happens only once.
        if (getApp().isNeedResetCCCX()) {
            setResultTrainList(null);
            pCCCXAdapter = null;
            zwdAdapter = null;
            if (lvResults != null) {
                lvResults.setAdapter(null);
            }
            getApp().setNeedResetCCCX(false);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mode switches restore the last history entry, then post auto detection so that entry
            // is queried right away.
            case R.id.btn_cc:
                switchFunction(v.getId());
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                break;
            case R.id.btn_zwd:
                // The ZWD tab is entered only while the network is connected, and it does not
                // query on entry; otherwise a no-network toast is shown.
                if (Common.isNetworkConnected(this)) {
                    switchFunction(v.getId());
                    return;
                }
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
                        Common.getAppStringById(getContext(), R.string.caution_no_network)));
                break;
            case R.id.btn_cz:
                switchFunction(v.getId());
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                break;
            case R.id.btn_date:
            case R.id.tv_date:
                handler.sendEmptyMessage(MSG_DATETIME_PICKER);
                break;
            case R.id.btn_filter:
                if (getCurrentFunction() == FFlag.ZWD) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "正晚点模式下此功能无效"));
                    return;
                }
                // Filtering is refused in ZWD mode. In other modes the current condition is handed
                // to the filter screen.
                showFilterActivity(getFilterCondition());
                break;
            case R.id.btn_cccx:
                // Closes both keyboards and the suggestion panel before querying, so the results
                // are not covered.
                changeUserDefineKeyBoardVisiable(false);
                pnlDynamic.setVisibility(View.GONE);
                Common.hideKeyboard(edTrain);
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                break;
            case R.id.btn_histroy:
                showHistory(edTrain, getCurrentFunction());
                break;

            case R.id.lyt_cc_pdf:
                // A result smaller than allRecordCount means some narrowing is active, so the user
                // is asked first. mOnClickListener continues only on the positive button.
                if (getResultTrainList() != null && getResultTrainList().size() > 0) {
                    if (getResultTrainList().size() < allRecordCount) {
                        Spanned msg = Html.fromHtml(String.format("%s", "检测到过滤条件，仅会打印出过滤结果而不是全部车次。是否需要继续?"));
                        Common.showDialog(getContext(), "提示", msg, "继续", "取消", mOnClickListener);
                    } else {
                        gotoPDFActivity();
                    }
                } else {
                    Toast.makeText(getContext(), "没有要打印的车次信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lyt_cc_sxx:
                filterByDirect();
                break;
            case R.id.lyt_cc_sf:
                simpleFilter(CCSimpleFilter.ONLY_SF);
                break;
            case R.id.lyt_cc_zd:
                simpleFilter(CCSimpleFilter.ONLY_ZD);
                break;
            case R.id.lyt_cc_xx:
                simpleFilter(CCSimpleFilter.DIR_XX);
                break;
            case R.id.lyt_cc_sx:
                simpleFilter(CCSimpleFilter.DIR_SX);
                break;
            case R.id.lyt_cc_all:
                simpleFilter(CCSimpleFilter.ALL);
                break;
            case R.id.lyt_cc_cx:
                if (getCurrentFunction() == FFlag.ZWD) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "正晚点模式下此功能无效"));
                    return;
                }
                showFilterActivity(getFilterCondition());
                break;
            case R.id.lyt_cc_date:
                handler.sendEmptyMessage(MSG_DATETIME_PICKER);
                break;
            case R.id.lyt_cc_map:
                LogPrinter.v("车站线路图");
                // The train list travels through the application object; the bundle carries only
                // drawing options and the station to highlight.
                getApp().setMapTrains(getMapTrainInfos(getResultTrainList()));
                Common.startActivity(getContext(), MapActivity.class,
                        Common.nBundle(
                                new String[]{
                                        "title",
                                        "lineWidth",
                                        "drawLine",
                                        "drawLabel",
                                        "highLightStation"
                                },
                                new Object[]{
                                        String.format("%s站线路图", getCCCZEditText()),
                                        5,
                                        true,
                                        false,
                                        getCCCZEditText()
                                }

                        )
                );
                break;
            case R.id.btn_dp:
                // The big-screen page gets the station only when Common.isChineseChar accepts the
                // input; otherwise it gets null.
                String station = !Common.isChineseChar(getCCCZEditText()) ? null : getCCCZEditText();
                Common.startActivity(getContext(), StationBigScreenActivity.class, Common.nBundle("station", station));
                changeUserDefineKeyBoardVisiable(false);
                break;
        }
    }

    /**
     * Shared by the PDF confirmation dialog. It exports only on the positive button, and dismisses
     * the dialog in every case.
     */
    DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                gotoPDFActivity();
            }
            dialog.dismiss();
        }
    };

    /**
     * 方向过滤
     */
    public void filterByDirect() {
        // Preselects the row for the current filter. DIR_SX maps to 1 and DIR_XX to 2; ALL,
        // ONLY_SF and ONLY_ZD all show row 0.
        String[] forms = new String[]{"全部", "上行", "下行"};
        int defaultValue = 0;
        if (aCCSimpleFilter == CCSimpleFilter.DIR_SX) {
            defaultValue = 1;
        } else if (aCCSimpleFilter == CCSimpleFilter.DIR_XX) {
            defaultValue = 2;
        }

        // Row positions map to ALL, DIR_SX and DIR_XX. Each choice goes through simpleFilter,
        // which re-runs the station query.
        Common.showListSelector(getContext(), forms, defaultValue, (parent, view, position, id) -> {
            switch (position) {
                case 0:
                    simpleFilter(CCSimpleFilter.ALL);
                    break;
                case 1:
                    simpleFilter(CCSimpleFilter.DIR_SX);
                    break;
                case 2:
                    simpleFilter(CCSimpleFilter.DIR_XX);
                    break;
            }

        });
    }

    /**
     * 简单的车次过滤
     */
    private void simpleFilter(CCSimpleFilter aCCSimpleFilter) {
        // Stores the choice, then re-queries the current input as a station.
        // filterTrainsBySimpleFilter reads the field when the results arrive.
        this.aCCSimpleFilter = aCCSimpleFilter;
        handler.sendMessage(Common.nMessage(MSG_CZCX, "station", getCCCZEditText()));
    }

    /**
     * 简单车次过滤
     */
    private String getCCSimpleFilterDiscri(CCSimpleFilter value) {
        // Gives the label used in the station title. ALL yields an empty string, but the title
        // uses its own total format for ALL.
        String result = "";
        if (value == CCSimpleFilter.DIR_SX) {
            result = "上行";
        } else if (value == CCSimpleFilter.DIR_XX) {
            result = "下行";
        } else if (value == CCSimpleFilter.ONLY_SF) {
            result = "始发";
        } else if (value == CCSimpleFilter.ONLY_ZD) {
            result = "终到";
        }
        return result;
    }

    /**
     * Bound to the looper of the thread that creates the activity. Query callbacks therefore touch
     * views only through the messages handled here.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ZZCX_AUTO_DETECTION: {
                    String cc = getCCCZEditText();
                    // Empty input produces only a prompt, worded for station or code depending on
                    // the mode.
                    if (!TextUtils.isEmpty(cc)) {
                        switch (getCurrentFunction()) {
                            case CCCX:
                                handler.sendMessage(Common.nMessage(MSG_CCCX, "cc", cc));
                                break;
                            case CZCX:
                                handler.sendMessage(Common.nMessage(MSG_CZCX, "station", cc));
                                break;
                            case ZWD:
                                // ZWD opens the detail page only for an exact entry of the
                                // suggestion list. It passes Common.removeLastZM(cc) and the
                                // picked date as yyyyMMdd.
                                if (hasThisCC(cc, getCclist())) {
                                    saveHistory(FFlag.ZWD, getCCCZEditText());
                                    Common.startActivity(
                                            getContext(),
                                            ZWDActivity.class,
                                            Common.nBundle(
                                                    new String[]{
                                                            "cc",
                                                            "rq"
                                                    },
                                                    new String[]{
                                                            Common.removeLastZM(cc),
                                                            DateUtils.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd")
                                                    }
                                            )
                                    );
                                } else {
                                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", cc + " 不是一个有效的车次!"));
                                }
                                break;
                        }
                    } else if (getCurrentFunction() == FFlag.CZCX) {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请输入要查询的车站"));
                    } else {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请输入要查询的车次"));
                    }
                    break;
                }
                case MSG_CCCX: {
                    handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", false));
                    String cc = msg.getData().getString("cc");
                    // Query text that differs from the last successful one clears both the
                    // activity's and the application's filter. Filters therefore carry over only
                    // when the same text is queried again.
                    if (!getLastCZCC().equals(cc)) {
                        getApp().setZZCXFilterCondition(null);
                        setFilterCondition(null);
                    }
                    myCCCX(cc, getFilterCondition(), msg.getData());
                    getApp().getCrashReport().setCc(cc);
                    break;
                }
                case MSG_CZCX:
                    String station = msg.getData().getString("station");
                    // Logs the station passed in the message next to the current input, which can
                    // differ when the message was posted earlier.
                    LogPrinter.v(String.format("传过来的参数:%s，edit中的参数：%s", station, getCCCZEditText()));
                    if (!getLastCZCC().equals(station)) {
                        getApp().setZZCXFilterCondition(null);
                        setFilterCondition(null);
                    }
                    myCZCX(station, getFilterCondition());
                    getApp().getCrashReport().setCz(station);
                    break;
                case MSG_CCCX_SUCCESS:
                    // The list is refreshed before history is saved. lastCZCC changes only here
                    // and on station success, so a failed query keeps the old reference text.
                    handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                    saveHistory(FFlag.CCCX, getCCCZEditText());
                    if (!getCCCZEditText().equals(getLastCZCC())) {
                        setLastCZCC(getCCCZEditText());
                    }
                    break;
                case MSG_CZCX_SUCCESS:
                    handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                    saveHistory(FFlag.CZCX, getCCCZEditText());

                    // Only the station-timetable page puts a count in the title, adding the simple
                    // filter's label when one is active. For example, 12 trains under DIR_SX read
                    // as the station followed by 上行12趟.
                    if (isQueryStationMode() && getResultTrainList() != null) {
                        if (aCCSimpleFilter == CCSimpleFilter.ALL) {
                            ((ScrollForeverTextView) findViewById(R.id.title1)).setText(String.format("%s站 时刻表(共%d趟)",
                                    getCCCZEditText(), getResultTrainList().size()));
                        } else {
                            ((ScrollForeverTextView) findViewById(R.id.title1)).setText(String.format("%s站 时刻表(%s%d趟)",
                                    getCCCZEditText(), getCCSimpleFilterDiscri(aCCSimpleFilter), getResultTrainList().size()));
                        }
                    }

                    if (!getCCCZEditText().equals(getLastCZCC())) {
                        setLastCZCC(getCCCZEditText());
                    }
                    break;
                case MSG_CCCX_FAIL:
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "未查询到 " + getCCCZEditText() + " 车次"));
                    // Empties the old list in place and refreshes, so a failed query never leaves
                    // earlier results on screen.
                    if (getResultTrainList() != null) {
                        getResultTrainList().clear();
                    }
                    handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                    break;
                case MSG_CZCX_FAIL:
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "未查询到 " + getCCCZEditText() + " 车站"));
                    if (getResultTrainList() != null) {
                        getResultTrainList().clear();
                    }
                    handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                    break;
                case MSG_Open_Progress:
                    // Cancels any dialog still showing before building a new one, so dlgWaitting
                    // always refers to the newest dialog.
                    if (dlgWaitting != null && dlgWaitting.isShowing()) {
                        dlgWaitting.cancel();
                    }
                    dlgWaitting = new Dialog(CCCZActivity.this, R.style.dialog_transfer);
                    dlgWaitting.setContentView(R.layout.dlg_waitting);
                    String msgDialog = msg.getData().getString("msg");
                    // A msg extra shows text under the spinner; without it the text view is
                    // hidden.
                    if (msgDialog != null) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(msgDialog);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    }
                    dlgWaitting.show();
                    break;
                case MSG_Close_Progress:
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                    break;
                case MSG_DisplayMessage:
                    String message = msg.getData().getString("msg");
                    Toast.makeText(CCCZActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DATA_NOTIFY:
                    refreshData();
                    break;
                case MSG_DATETIME_PICKER:
                    // Passes the current date in millis so the picker opens on it. The answer
                    // comes back in onActivityResult under RCODE_DATEPICKER.
                    Common.startActivityForResult(CCCZActivity.this, DateWidget.class,
                            Common.nBundle(DateWidget.KEY_TIME_MILLIS, getCalToday().getTimeInMillis()), RCODE_DATEPICKER);
                    break;
                case MSG_DIALOG_CANCEL:
                    if (dlgMessage != null) {
                        dlgMessage.cancel();
                    }
                    break;
                case MSG_FilterByConditions:
                    handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                    break;
                case MSG_SHOW_FAST_TIP:
                    // Drops any queued copies before showing the tip.
                    handler.removeMessages(MSG_SHOW_FAST_TIP);
                    tvFastTip.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public void loadConfig() {
        // Binds the views that later code dereferences, restores the last code from history and
        // starts in the CCCX mode with today's date.
        this.edTrain = (AutoCompleteTextView) findViewById(R.id.ed_cc);
        this.tvTrainCounter = (TextView) findViewById(R.id.tv_numbs);
        this.lytResults = (RelativeLayout) findViewById(R.id.pnl_result);
        edTrain.setText(getHistory(FFlag.CCCX));
        calToday = Calendar.getInstance();
        switchFunction(R.id.btn_cc);
    }

    /**
     * Changes the mode by changing which tab is selected. It clears the old results, restores that
     * mode's last history entry and picks the keyboard for the mode.
     */
    public void switchFunction(int resId) {

        Button btnCC = (Button) findViewById(R.id.btn_cc);
        Button btnZWD = (Button) findViewById(R.id.btn_zwd);
        Button btnCZ = (Button) findViewById(R.id.btn_cz);

        // Detaching the adapter and the click listener stops results from the previous mode from
        // being shown or tapped.
        if (lvResults != null) {
            if (headView != null) {
                lvResults.removeHeaderView(headView);
            }
            lvResults.setAdapter(null);
            lvResults.setOnItemClickListener(null);
        }
        tvTrainCounter.setVisibility(View.GONE);
        edTrain.setText("");
        if (resId == R.id.btn_cc) {
            // With threshold 100 the restored text neither opens the suggestion dropdown nor
            // passes mTextWatcher's threshold check; threshold 1 is restored right after.
            edTrain.setThreshold(100);
            edTrain.setText(getHistory(FFlag.CCCX));
            btnZWD.setSelected(false);
            btnCZ.setSelected(false);
            btnCC.setSelected(true);
            edTrain.setThreshold(1);
            // Selecting the whole restored text means the first typed character replaces it.
            if (!TextUtils.isEmpty(edTrain.getText().toString())) {
                edTrain.setSelection(0, edTrain.getText().length());
            }
        } else if (resId == R.id.btn_zwd) {
            edTrain.setThreshold(100);
            edTrain.setText(getHistory(FFlag.ZWD));
            btnCZ.setSelected(false);
            btnCC.setSelected(false);
            btnZWD.setSelected(true);
            edTrain.setThreshold(1);
            if (!TextUtils.isEmpty(edTrain.getText().toString())) {
                edTrain.setSelection(0, edTrain.getText().length());
            }
        } else if (resId == R.id.btn_cz) {
            edTrain.setThreshold(100);
            edTrain.setText(getHistory(FFlag.CZCX));
            btnCC.setSelected(false);
            btnZWD.setSelected(false);
            btnCZ.setSelected(true);
            edTrain.setThreshold(1);
            if (!TextUtils.isEmpty(edTrain.getText().toString())) {
                edTrain.setSelection(0, edTrain.getText().length());
            }
        }

        // CCCX and ZWD use the custom keyboard. The station mode enables the system soft input and
        // shows it only if the field already has focus.
        if (resId == R.id.btn_cc || resId == R.id.btn_zwd) {
            Common.disableShowSoftInput(false, edTrain);
            this.inputStateChanged();
        } else {
            Common.disableShowSoftInput(true, edTrain);
            changeUserDefineKeyBoardVisiable(false);
            if (edTrain.isFocusable() && edTrain.isFocused()) {
                Common.showKeyboard(edTrain);
            }
        }
    }

    public FFlag getCurrentFunction() {
        // Reads the mode from the tabs' selected state on each call; each branch of switchFunction
        // selects one tab and clears the other two. If neither the code tab nor the ZWD tab is
        // selected, the result is CZCX.
        Button btnCC = (Button) findViewById(R.id.btn_cc);
        Button btnZWD = (Button) findViewById(R.id.btn_zwd);
        Button btnCZ = (Button) findViewById(R.id.btn_cz);
        if (btnCC.isSelected()) {
            return FFlag.CCCX;
        } else if (btnZWD.isSelected()) {
            return FFlag.ZWD;
        } else {
            return FFlag.CZCX;
        }
    }

    /**
     * 车次查询的核心入口
     */
    public void myCCCX(String cc, FilterCondition condition, Bundle data) {
        // Shows the progress dialog, then asks CCCXFactory for trains matching cc on the date
        // parsed from the condition's yyyyMMdd string. The callback posts success, carrying the
        // original bundle, or fail, and then closes the dialog.
        handler.sendEmptyMessage(MSG_Open_Progress);
        new CCCXFactory(getContext(), cc, 0, Integer.parseInt(condition.getDATE()), (trains, extraList) -> {
            if (trains.size() > 0) {
                // Order of filtering: date, time and type rules first, then the DDJ choices are
                // filled from the survivors if they are empty, then the DDJ filter is applied when
                // needFilterByDDJ says so.
                setResultTrainList(filterTrains(trains, condition, null, getCurrentFunction()));
                // Filling the empty DDJ list from the current results is what later lets
                // showFilterActivity open. The list persists until the condition is reset.
                if (getFilterCondition().getDdjFilter().size() <= 0) {
                    getFilterCondition().setDdjFilter(getAllDDJlistFromTrainList(getResultTrainList()));
                }

                if (needFilterByDDJ(getFilterCondition())) {
                    setResultTrainList(filterByDDJ(getResultTrainList(), getFilterCondition()));
                }

                // Results filtered down to nothing count as a failure, the same as receiving no
                // trains.
                if (getResultTrainList().size() > 0) {
                    handler.sendMessage(Common.nMessage(MSG_CCCX_SUCCESS, data));
                } else {
                    handler.sendEmptyMessage(MSG_CCCX_FAIL);
                }
            } else {
                handler.sendEmptyMessage(MSG_CCCX_FAIL);
            }
            handler.sendEmptyMessage(MSG_Close_Progress);
        });
    }

    /**
     * 车站查询的核心入口
     */
    private void myCZCX(String station, FilterCondition condition) {
        // An empty station is rejected with a toast and no query is made. Callers pass
        // getCCCZEditText, which is already trimmed.
        if (station.equals("")) {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "站名无效"));
            return;
        }
        handler.sendEmptyMessage(MSG_Open_Progress);
        // The callback only posts messages, so all UI work stays on the handler's looper. The
        // query itself runs on the thread started below.
        CoreCZCX czcx = new CoreCZCX(station, this, trainInfos -> {
            if (trainInfos.size() > 0) {
                if (isQueryStationMode()) {
                    setResultTrainList(filterTrains(trainInfos, condition, station, getCurrentFunction(), true));
                } else {
                    setResultTrainList(filterTrains(trainInfos, condition, station, getCurrentFunction(), true));
                }
                /**
                 * 按照方向过滤
                 */
                setResultTrainList(filterTrainsBySimpleFilter(getResultTrainList(), aCCSimpleFilter, station));

                /**
                 * 无过滤条件时记录车次总数
                 */
                FilterExtend filterEx = getFilterCondition().getFilterEx();
                // allRecordCount is recorded only with no narrowing active: simple filter ALL, no
                // type restriction (a null FilterExtend or a "*" key) and the full TIME_0 to
                // TIME_24 range. Narrowed results leave the previous total in place for the PDF
                // check.
                if (aCCSimpleFilter == CCSimpleFilter.ALL && (filterEx == null || filterEx.getFilterTrainTypes().containsKey("*"))
                        && (getFilterCondition() == null || (getFilterCondition().getTimeFrom() == TimeFilter.TIME_0 && getFilterCondition().getTimeTo() == TimeFilter.TIME_24))) {
                    allRecordCount = getResultTrainList().size();
                }

                // Same DDJ fill-then-filter step as the code query, applied after the direction
                // filter.
                if (getFilterCondition().getDdjFilter().size() <= 0) {
                    getFilterCondition().setDdjFilter(getAllDDJlistFromTrainList(getResultTrainList()));
                }

                if (needFilterByDDJ(getFilterCondition())) {
                    setResultTrainList(filterByDDJ(getResultTrainList(), getFilterCondition()));
                }
                handler.sendEmptyMessage(MSG_CZCX_SUCCESS);
            } else {
                // The failure toast is delayed 1000 ms while the dialog closes after 500 ms, so
                // the dialog is gone before the toast appears.
                handler.sendEmptyMessageDelayed(MSG_CZCX_FAIL, 1000);
            }
            handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
        });
        // setRq is called before the thread starts, so the date is in place when the runnable
        // begins.
        czcx.setRq(Integer.parseInt(condition.getDATE()));
        new Thread(czcx).start();

    }

    /**
     * 根据按照方向给车次分组
     *
     * @param station         站名过滤条件
     */
    private ArrayList<TrainInfo> filterTrainsBySimpleFilter(ArrayList<TrainInfo> trainInfos, CCSimpleFilter aCCSimpleFilter, String station) {
        // Builds a new list in input order and leaves the argument untouched.
        ArrayList<TrainInfo> result = new ArrayList<>();
        // The direction filters parse the digits that Common.getNumbers takes from CC. For
        // example, 1462 is even and kept by DIR_SX, while 1461 is odd and kept by DIR_XX.
        for (int i = 0; i < trainInfos.size(); i++) {
            if (aCCSimpleFilter == CCSimpleFilter.ALL) {
                result.add(trainInfos.get(i));
            } else if (aCCSimpleFilter == CCSimpleFilter.DIR_SX) {
                // 上行车次多为偶数
                if (Integer.parseInt(Common.getNumbers(trainInfos.get(i).CC)) % 2 == 0) {
                    result.add(trainInfos.get(i));
                }
            } else if (aCCSimpleFilter == CCSimpleFilter.DIR_XX) {
                // 下行多为奇数
                if (Integer.parseInt(Common.getNumbers(trainInfos.get(i).CC)) % 2 != 0) {
                    result.add(trainInfos.get(i));
                }
            } else if (aCCSimpleFilter == CCSimpleFilter.ONLY_SF) {
                // ONLY_SF and ONLY_ZD compare SFZ or ZDZ with the station text using exact
                // equality.
                if (trainInfos.get(i).SFZ.equals(station)) {
                    result.add(trainInfos.get(i));
                }
            } else if (aCCSimpleFilter == CCSimpleFilter.ONLY_ZD) {
                if (trainInfos.get(i).ZDZ.equals(station)) {
                    result.add(trainInfos.get(i));
                }
            }
        }
        return result;
    }

    /**
     * 不按站名自动排序的重载
     */
    private ArrayList<TrainInfo> filterTrains(ArrayList<TrainInfo> train, FilterCondition condition, String station, FFlag function) {
        // Passes false, so SortTrainOrder gets a null station.
        return this.filterTrains(train, condition, station, function, false);
    }

    /**
     * 根据filterCondition过滤车次
     */
    private ArrayList<TrainInfo> filterTrains(ArrayList<TrainInfo> trains, FilterCondition condition, String station,
                                              FFlag function, boolean needAutoSetSortCondition) {
        // A null DATE skips the date and time step, and with it the rewrite of Ex1 that the
        // hide-offline step below reads.
        if (condition.getDATE() != null) {
            int filterTimeFrom = condition.getTimeFrom(),
                    filterTimeTo = condition.getTimeTo();
            trains = this.filterDateTimeCCCX(trains, condition.getDATE(), filterTimeFrom, filterTimeTo);
        }
        if (condition.getFilterEx() != null) {
            // 过滤后排序
            trains = this.FilterResult(station, trains, condition.getFilterEx(), function);
            // When needAutoSetSortCondition is true the station goes to SortTrainOrder, otherwise
            // null. The sort is done in place and only when a FilterExtend exists.
            Collections.sort(trains, new SortTrainOrder(condition.getFilterEx().getOrderBy(), !needAutoSetSortCondition ? null : station));
        }
        // Keeps only trains whose Ex1 equals 1. After filterDateTimeCCCX, Ex1 holds the state
        // computed for the query date.
        if (condition.isHideOffline()) {
            Iterator<TrainInfo> iterator = trains.iterator();
            int ex1;
            // 删除非正常车次
            while (iterator.hasNext()) {
                TrainInfo trainInfo = iterator.next();
                ex1 = (int) trainInfo.Ex1;
                if (ex1 != 1)// 正常车次
                {
                    iterator.remove();
                }
            }
        }
        return trains;
    }

    /**
     * 根据车种、始发、发到过滤车次
     */
    private ArrayList<TrainInfo> FilterResult(String station, ArrayList<TrainInfo> trains, FilterExtend condition, FFlag function) {
        // Keeps trains in their original order that pass both the type test and, in CZCX mode, the
        // SF and JQ options.
        HashMap<String, String> filterTrainTypes = condition.getFilterTrainTypes();
        // No type restriction applies when the map has a "*" key or is empty.
        boolean filterAll = filterTrainTypes.containsKey("*") || filterTrainTypes.isEmpty();
        boolean needFilterAutoCCCX = filterTrainTypes.containsKey("@");
        String autoCCCX = filterTrainTypes.get("@");
        ArrayList<TrainInfo> result = new ArrayList<>();
        TrainInfo train;
        for (int i = 0; i < trains.size(); i++) {
            train = trains.get(i);
            boolean goOn;
            if (filterAll) {
                goOn = true;
            } else {
                // Only the first character of CC is tested. A train passes when that character is
                // a key, or when "@" is present with a value that does not contain it; with
                // {"@":"GD"}, K45 passes but D12 does not.
                String cc = String.valueOf(train.CC.charAt(0));
                goOn = filterTrainTypes.containsKey(cc) || (needFilterAutoCCCX && autoCCCX != null && !autoCCCX.contains(cc));
            }
            if (!goOn) {
                continue;
            }

            boolean isThrough;
            boolean onlyJQ;
            // 当打开的界面是车站查询的时候才能使用始发 到达车次过滤器
            if (function == FFlag.CZCX) {
                // isThrough holds when onlySF is off or zmInThisTrain equals SFZ. onlyJQ holds
                // when that option is off or either FZ or DZ equals the station.
                isThrough = !condition.isOnlySF() || train.zmInThisTrain.equals(train.SFZ);
                onlyJQ = !condition.isOnlyJQ() || train.FZ.equals(station) || train.DZ.equals(station);
            } else {
                isThrough = true;
                onlyJQ = true;
            }
            if (isThrough && onlyJQ) {
                result.add(trains.get(i));
            }

        }
        return result;
    }

    /**
     * 根据车种、动车组、高动、次日、发到过滤车次
     */
    private ArrayList<TrainInfo> FilterResult_old(String station, ArrayList<TrainInfo> trains, boolean filters[], FFlag flag) {
        // allFilterCondition gets one "1" per enabled flag, because the ternary sits inside the
        // true branch. A train therefore passes only if every enabled item is "1", and with no
        // flag enabled the input is returned as is.
        ArrayList<TrainInfo> result = new ArrayList<>();
        int count = trains.size();
        String[] items = new String[4];
        String allFilterCondition = "";
        for (int i = 0; i < 4; i++) {
            if (filters[i]) {
                allFilterCondition += filters[i] ? "1" : "0";
            }
        }
        if (allFilterCondition.equals("")) {
            return trains;
        }
        for (int i = 0; i < count; i++) {
            TrainInfo train = trains.get(i);
            String dj = train.DJ;
            String fz = train.FZ;
            String dz = train.DZ;
            String sfz = train.SFZ;

            boolean isHighSpeedTrain = dj.equals("动车组")
                    || dj.equals("高速动车")
                    || dj.equals("城际高速")
                    || dj.equals("市郊列车");

            // When flags 0 and 1 are both on, both items are forced to "1", so that pair accepts
            // every train.
            if (filters[0] && filters[1]) {
                items[0] = "1";
                items[1] = "1";
            } else {
                items[0] = isHighSpeedTrain ? "1" : "0";
                items[1] = !isHighSpeedTrain ? "1" : "0";
            }

            // Items 2 and 3 use the station only in CZCX mode. Otherwise item 2 checks that FZ
            // equals SFZ and item 3 always passes.
            if (flag == FFlag.CZCX) {
                items[2] = sfz.equals(train.zmInThisTrain) ? "1" : "0";
                items[3] = fz.equals(station) || dz.equals(station) ? "1" : "0";
            } else {
                items[2] = fz.equals(sfz) ? "1" : "0";
                items[3] = "1";
            }

            // For example, flags [true,false,true,false] give the pattern "11", so a train passes
            // only when items[0] and items[2] are both "1".
            String temp = "";
            for (int j = 0; j < 4; j++) {
                if (filters[j]) {
                    temp += items[j];
                }
            }
            if (temp.equals(allFilterCondition)) {
                result.add(trains.get(i));
            }
        }
        return result;
    }

    /**
     * 按日期、时段和当日运行状态过滤车次
     */
    public ArrayList<TrainInfo> filterDateTimeCCCX(ArrayList<TrainInfo> trains, String date, int filterTimeFrom, int filterTimeTo) {
        // The yyyyMMdd string is parsed as an integer and passed to the date helpers below.
        int currentDate = Integer.parseInt(date);

        TrainInfo train;
        int size = trains.size();
        int realFilterTimeFrom, realFilterTimeTo;

        ArrayList<TrainInfo> result = new ArrayList<>();

        // Maps the key from Common.removeLastZM(CC) to {state, position in result}. index grows
        // only when a train is appended, so the stored position is always the entry's real index
        // in result.
        HashMap<String, int[]> ArrIndexTypeHashMap = new HashMap<>();// <车次,int[状态,索引]>
        // Time filtering is skipped when the range is exactly TIME_0 to TIME_24.
        boolean needFilterTime = filterTimeFrom != TimeFilter.TIME_0 || filterTimeTo != TimeFilter.TIME_24;
        int index = 0;
        realFilterTimeFrom = filterTimeFrom;
        realFilterTimeTo = filterTimeTo;
        getApp();
        OverflowTrainSettings overflowTrainSettings = SmApplication.getOverflowTrainSettings();
        // The cut-off comes from DateUtils.dayOfTomorrow with the configured number of days.
        // State-2 trains whose ksrq is after it are hidden when the overflow settings are enabled
        // and set to hide.
        int screenOfTomorrow = DateUtils.dayOfTomorrow(currentDate, overflowTrainSettings.getDays());//过夜车次隐藏计算
        int todayState;

        for (int i = 0; i < size; i++) {
            train = trains.get(i);
            if (needFilterTime) {
                // KD is read as HH:mm and turned into minutes since midnight, so 08:35 gives
                // 8*60+35 = 515. Both bounds are inclusive.
                int tempTime = Integer.parseInt(train.KD.substring(0, 2)) * 60 + Integer.parseInt(train.KD.substring(3, 5));
                if (tempTime < realFilterTimeFrom || tempTime > realFilterTimeTo) {
                    continue;
                }
            }

            ArrayList<NoticeBlock> noticeBlocks = null;
            // Notices are looked up only when noticeStart differs from 99999. They are applied by
            // ZZCXCenter.updateTrainInfos, whose return value replaces train.
            if (train.noticeStart != 99999) {
                noticeBlocks = Common.getNotice(this, train.noticeStart, train.noticeEnd);
            }
            if (noticeBlocks != null) {
                train = ZZCXCenter.updateTrainInfos(noticeBlocks, train, currentDate, train.yxts, true);
            }
            // A null Ex1 counts as 9. An Ex1 of -1 is kept without calling trainStateToday, and
            // that train is dropped below.
            todayState = train.Ex1 != null ? (int) train.Ex1 : 9;

            int kxzq = train.kxzq;
            if (todayState != -1) {
                todayState = ZZCXCenter.trainStateToday(currentDate, train.ksrq, train.jsrq, kxzq, train.kxgl, train.yxts,
                        train.tkMode, train.noticeBlock);
            }
            // ID is the train's position in the input list, and it is set even for trains that are
            // skipped afterwards.
            train.ID = Integer.toString(i);

            if (todayState < 0 || (todayState == 2 && overflowTrainSettings.isEnable() && overflowTrainSettings.isHide() && train.ksrq > screenOfTomorrow)) {
                continue;
            }
            // Ex1 is overwritten with today's state; the hide-offline step in filterTrains relies
            // on this.
            train.Ex1 = todayState;

            String startCC = Common.removeLastZM(train.CC);
            int[] arrindex = null;
            // A later train with the same key is merged unless it is in state 0 or 1 and has kxzq
            // 2. Merging replaces the kept row only when the kept state was not 1 and the
            // newcomer's is 1; for example, state 0 then state 1 with kxzq 1 leaves the state-1
            // train in the first slot. The map keeps the first state after a replacement.
            if ((arrindex = ArrIndexTypeHashMap.get(startCC)) != null) {
                if (todayState != 0 && todayState != 1 || kxzq != 2) {
                    if (arrindex[0] != 1 && todayState == 1) {
                        result.set(arrindex[1], train);
                    }
                } else {
                    // State 0 or 1 trains with kxzq 2 get their own row and take over the map
                    // entry for the key.
                    result.add(train);
                    ArrIndexTypeHashMap.put(startCC, new int[]{todayState, index++});
                }
            } else {
                result.add(train);
                ArrIndexTypeHashMap.put(startCC, new int[]{todayState, index++});
            }

        }
        return result;
    }

    public void refreshData() {
        if (getResultTrainList() != null) {
            // The result view is re-inflated only when the layout mode has changed, while the
            // adapter is rebuilt on every refresh.
            addResultLayout(getLocalSettings());

            this.pCCCXAdapter = setZZCXAdapter(getLocalSettings());
            lvResults.setAdapter(pCCCXAdapter);
            if (lvResults instanceof HVListView) {
                ((HVListView) lvResults).reset();
            }
            lvResults.setOnItemClickListener(onResultsItemClick);
            // Big-font rows get no divider; every other adapter gets a divider of height 1.
            lvResults.setDividerHeight(!(pCCCXAdapter instanceof ZZCXBigFontAdapter) ? 1 : 0);

            int trainCount = getResultTrainList().size();
            tvTrainCounter.setText(Integer.toString(trainCount));
            // The count badge is hidden for an empty list.
            tvTrainCounter.setVisibility(trainCount > 0 ? View.VISIBLE : View.GONE);

        }
    }

    public void showFilterActivity(FilterCondition condition) {
        // The filter screen opens only after a query has filled the DDJ list. The condition
        // travels through the application object and comes back under RCODE_TRAIN_FILTER.
        int size = condition.getDdjFilter().size();
        if (size > 0) {
            getApp().setZZCXFilterCondition(condition);
            String title = getCurrentFunction() == FFlag.CZCX ? "车站" : "车次";
            Common.startActivityForResult(getContext(), TrainFilterActivity.class,
                    Common.nBundle(new String[]{"title"}, new String[]{String.format("%s", title)}), RCODE_TRAIN_FILTER);
        } else {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
                    Common.getAppStringById(getContext(), R.string.tip_no_need_filter_result)));
        }
    }

    private void showHistory(final Object et, final FFlag flag) {
        // Shows a dialog of past inputs for the given mode. Picking an entry fills the field and
        // queries it; the dialog can also clear that mode's history.
        View view = View.inflate(this, R.layout.dlg_history, null);
        lv_recentlines = (ListView) view.findViewById(R.id.Sys_lv_recentlines);
        pRecentLines = HistoryInputConvertor.convertHistoryListToListOfHashmap(getHistoryList(flag));

        // A null or empty history only shows a toast and no dialog.
        if (pRecentLines == null || pRecentLines.size() <= 0) {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "暂无历史查询信息"));
        } else {
            pRecentLines = HistoryInputConvertor.convertHistoryListToListOfHashmap(getHistoryList(flag));
            SimpleAdapter arrayAdapter = new SimpleAdapter(this, pRecentLines, R.layout.item_sigle_textview, new String[]{"key"},
                    new int[]{R.id.tv_caption});
            lv_recentlines.setAdapter(arrayAdapter);

            lv_recentlines.setOnItemClickListener((parent, view1, position, id) -> {
                // The clicked row position indexes getHistoryList(flag) directly.
                String cc = getHistoryList(flag).get(position);
                // et must be an AutoCompleteTextView. Threshold 100 around setText keeps the
                // dropdown and mTextWatcher quiet, and the query is posted 200 ms later.
                AutoCompleteTextView template = (AutoCompleteTextView) et;
                template.setThreshold(100);
                template.setText(cc);
                template.setThreshold(1);
                handler.sendEmptyMessageDelayed(MSG_ZZCX_AUTO_DETECTION, 200);
                dlgRlines.dismiss();
            });
            dlgRlines = new CustomDialog(this, R.style.dialog);
            dlgRlines.setContentView(view);
            dlgRlines.show();

            dlgRlines.findViewById(R.id.btn_deleteAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears only the list for this mode and saves the settings.
                    clearHistory(flag);
                    dlgRlines.dismiss();
                    handler.sendMessage(
                            Common.nMessage(MSG_DisplayMessage, "msg", "已经清空历史记录"));
                }
            });

            dlgRlines.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgRlines.dismiss();
                }
            });
        }
    }

    private ArrayList<String> getHistoryList(FFlag flag) {
        // Any flag other than these three returns null.
        if (flag == FFlag.CCCX) {
            return getLocalSettings().getHistoryCC();
        } else if (flag == FFlag.CZCX) {
            return getLocalSettings().getHistoryCZ();
        } else if (flag == FFlag.ZWD) {
            return getLocalSettings().getHistoryZWD();
        }
        return null;
    }

    AdapterView.OnItemClickListener onResultsItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only CCCX and CZCX open train details, and the row position indexes resultTrainList
            // directly.
            if (getCurrentFunction() != FFlag.CCCX && getCurrentFunction() != FFlag.CZCX) {
                return;
            }
            setTrainInfo(getResultTrainList().get(position));
            // The chosen train is stored in the application's map under fullTrainNo. traincode is
            // the part before the first '/', so G1/G2 gives G1.
            getApp().getTrainInfos().put(getTrainInfo().fullTrainNo, getTrainInfo());

            String[] keys = new String[]{"model", "title", "traincode", "fullcode", "rq"};
            String[] params = new String[]{
                    "0",
                    "title",
                    getTrainInfo().fullTrainNo.split("/")[0],
                    getTrainInfo().fullTrainNo,
                    DateUtils.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd")
            };
            Common.startActivity(CCCZActivity.this, TrainInfoActivity.class, keys, params);
        }
    };

    private void addResultLayout(LocalSettings settings) {
        // Mode 0 gets the pad layout. displayModeLastTime is updated after the layout is built, so
        // the next refresh with the same mode skips this step.
        if (this.displayModeLastTime != settings.getMobileLayoutMode()) {
            addResultLayout(settings.getMobileLayoutMode() == 0);
            this.displayModeLastTime = settings.getMobileLayoutMode();
        }

    }

    private void addResultLayout(boolean isZZCXPad) {
        // Clearing the old views and resetting zzcxPadHeaderShowed and lytHeader makes
        // setZZCXAdapter show and size the header of the new layout.
        lytResults.removeAllViews();
        zzcxPadHeaderShowed = false;
        lytHeader = null;
        if (isZZCXPad) {
            lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_pad, null));
            lytHeader = (LinearLayout) findViewById(R.id.pnl_zzcx_pad_header);

            // lvResults is looked up again after inflating, so it always points to the list in the
            // current layout. The pad variant also gives an HVListView its header row.
            lvResults = (ListView) findViewById(R.id.lv_results);
            if (lvResults instanceof HVListView) {
                ((HVListView) lvResults).mListHead = (LinearLayout) findViewById(R.id.head);
            }
        } else {
            lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_mobile, null));
            lvResults = (ListView) findViewById(R.id.lv_results);
        }
    }

    private BasicAdapter setZZCXAdapter(LocalSettings settings) {
        LogPrinter.v("fuck", "" + settings.getMobileLayoutMode());
        // Mode 0 gives the pad adapter and also shows and sizes the header, 1 gives classic, 2
        // gives the plain adapter, and any other value gives big font with the color-separation
        // setting.
        if (settings.getMobileLayoutMode() == 0) {
            if (!zzcxPadHeaderShowed) {
                // The assignment inside the call sets the flag and passes true in one step.
                showZZCXPadHeader(zzcxPadHeaderShowed = true);
            }
            setZZCXPadHeaderSize(lytHeader, settings.getFontSize());
            BasicAdapter adapter = new ZZCXPadAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX, settings.getFontSize());
            return adapter;
        } else if (settings.getMobileLayoutMode() == 1) {
            return new ZZCXClassicAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX);
        } else if (settings.getMobileLayoutMode() == 2) {
            return new ZZCXAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX, settings.getFontSize());
        } else {
            return new ZZCXBigFontAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX, settings.getFontSize(),
                    getLocalSettings().isDzColorSeparation());
        }
    }

    /**
     * Returns true whether or not a header exists.
     */
    private boolean showZZCXPadHeader(boolean isShow) {
        if (lytHeader != null) {
            lytHeader.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * Walks the view tree recursively and sets every TextView to textSize sp in white. An
     * exception is printed and ends the walk.
     */
    public void setZZCXPadHeaderSize(View v, int textSize) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View mv = g.getChildAt(i);
                    setZZCXPadHeaderSize(mv, textSize);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                ((TextView) v).setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Programmatic text is set while the threshold is 100, so this check skips it; only
            // typing, at threshold 1, updates the suggestion panel.
            if (edTrain.getThreshold() <= 10 && edTrain.getThreshold() <= 10) {
                String text = s.toString();
                // Empty text hides the panel and detaches the grid's adapter and click listener.
                if (TextUtils.isEmpty(text)) {
                    pnlDynamic.setVisibility(View.GONE);
                    gvZm.setAdapter(null);
                    gvZm.setOnItemClickListener(null);
                } else {
                    pnlDynamic.setVisibility(View.VISIBLE);
                    if (getCurrentFunction() == FFlag.CZCX) {
                        // The station mode filters the shared city adapter, and the other modes
                        // filter the code adapter. The adapter is attached only when filtering
                        // completes, so the grid shows the new matches.
                        getCityAdapter().getFilter().filter(text, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                gvZm.setAdapter(getCityAdapter());
                                gvZm.setOnItemClickListener(mOnItemClickListener);
                            }
                        });
                    } else if (getCurrentFunction() == FFlag.CCCX || getCurrentFunction() == FFlag.ZWD) {
                        getCcAdapter().getFilter().filter(text, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                gvZm.setAdapter(getCcAdapter());
                                gvZm.setOnItemClickListener(mOnItemClickListener);
                            }
                        });
                    }
                }
            }
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid cells are TextViews. Their text becomes the input, with the cursor placed at
            // the end.
            String cc = ((TextView) view).getText().toString();
            edTrain.setText(cc);

            if (!TextUtils.isEmpty(edTrain.getText())) {
                edTrain.setSelection(edTrain.getText().length());
            }
            if (getCurrentFunction() == FFlag.CCCX || getCurrentFunction() == FFlag.ZWD) {
                // Filtering with a phrase meant to match nothing empties the shared adapter before
                // the grid reuses it. The query is then posted for the chosen text.
                getCcAdapter().getFilter().filter("随便写一个东西让他为空");
                gvZm.setAdapter(getCcAdapter());
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
            } else if (getCurrentFunction() == FFlag.CZCX) {
                getCityAdapter().getFilter().filter("随便写一个东西让他为空");
                gvZm.setAdapter(getCityAdapter());
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
            }
            pnlDynamic.setVisibility(View.GONE);
            changeUserDefineKeyBoardVisiable(false);
        }
    };

    private void bindCCAutoComplete(int resId) {
        // Creates the code adapter once from getCclist and reuses it afterwards; picking a
        // suggestion posts a query after 200 ms.
        AutoCompleteTextView ac = (AutoCompleteTextView) findViewById(resId);
        if (ccAdapter == null) {
            ccAdapter = new CCFilterAdapter<>(this, R.layout.dropdown_item, getCclist());
        }
        ac.setAdapter(ccAdapter);
        ac.setOnItemClickListener((parent, view, position, id) -> {
            handler.sendEmptyMessageDelayed(MSG_ZZCX_AUTO_DETECTION, 200);
        });
        ac.setThreshold(1);
    }

    /**
     * 判断列表中是否有这个车次
     */
    private boolean hasThisCC(String cc, List<String> list) {
        // Linear exact-match search, which returns false for an empty list.
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (cc.equals(list.get(i))) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void saveHistory(FFlag commond, String key) {
        // Updates the list for the mode and writes all settings. Other flags change nothing but
        // still trigger a save.
        if (commond == FFlag.CCCX) {
            getLocalSettings().setHistoryCC(this.addHistory(getLocalSettings().getHistoryCC(), key));
        } else if (commond == FFlag.CZCX) {
            getLocalSettings().setHistoryCZ(this.addHistory(getLocalSettings().getHistoryCZ(), key));
        } else if (commond == FFlag.ZWD) {
            getLocalSettings().setHistoryZWD(this.addHistory(getLocalSettings().getHistoryZWD(), key));
        }
        getLocalSettings().saveAll(this);
    }

    private void clearHistory(FFlag commond) {
        if (commond == FFlag.CCCX) {
            getLocalSettings().getHistoryCC().clear();
        } else if (commond == FFlag.CZCX) {
            getLocalSettings().getHistoryCZ().clear();
        } else if (commond == FFlag.ZWD) {
            getLocalSettings().getHistoryZWD().clear();
        }
        getLocalSettings().saveAll(this);
    }

    private ArrayList<String> addHistory(ArrayList<String> list, String newkey) {
        // Keeps the newest entry first. An existing key moves to the front, a key already at index
        // 0 stays, and a new key is inserted at 0 with the last entry removed if the size exceeds
        // 10. For example, [A,B,C] with C becomes [C,A,B].
        int index = list.indexOf(newkey);
        if (index > 0) {
            String key = list.get(index);
            list.remove(index);
            list.add(0, key);
        } else if (index < 0) {
            list.add(0, newkey);
            int size = list.size();
            if (size > 10) {
                list.remove(size - 1);
            }
        }
        return list;
    }

    private String getHistory(FFlag command) {
        // Returns the most recent entry for the mode, or an empty string when there is none.
        String result = command == FFlag.CCCX ? getHistory(getLocalSettings().getHistoryCC()) :
                (command == FFlag.CZCX ? getHistory(getLocalSettings().getHistoryCZ()) :
                        (command == FFlag.ZWD ? getHistory(getLocalSettings().getHistoryZWD()) : ""));
        return result;
    }

    private String getHistory(ArrayList<String> list) {
        return list.size() > 0 ? list.get(0) : "";
    }

    public Calendar getCalToday() {
        // Falls back to the current time if calToday was never set.
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        return calToday;
    }

    public void setCalToday(Calendar calToday) {
        this.calToday = calToday;
    }

    public void onUserDefineKeyboardClick(View v) {
        // The key's tag text decides the action: 取消 hides, 系统键盘 switches to the system keyboard
        // for good, 删除 deletes, 确定 runs the query, digits are inserted at the cursor, and anything
        // else is treated as a leading letter.
        StringBuilder builder = new StringBuilder(edTrain.getText().toString());
        int selectPos = edTrain.getSelectionStart();
        String charInput = ((TextView) v).getTag().toString();
        if ("取消".equals(charInput)) {
            changeUserDefineKeyBoardVisiable(false);
        } else if ("系统键盘".equals(charInput)) {
            changeUserDefineKeyBoardVisiable(false);
            Common.showKeyboard(edTrain);
            lockSystemKeyboard = true;
        } else if ("删除".equals(charInput)) {
            if (builder.length() > 0) {
                // A selection is deleted as a whole; otherwise only the character left of the
                // cursor is removed.
                if (edTrain.getSelectionEnd() - edTrain.getSelectionStart() > 0) {
                    int start = edTrain.getSelectionStart();
                    builder.delete(start, edTrain.getSelectionEnd());
                    edTrain.setText(builder.toString());
                    edTrain.setSelection(start);
                } else if (selectPos > 0) {
                    builder.deleteCharAt(selectPos - 1);
                    edTrain.setText(builder.toString());
                    edTrain.setSelection(selectPos - 1);
                }
            }
        } else if ("确定".equals(charInput)) {
            // Routed through onClick so it behaves exactly like the query button.
            onClick(findViewById(R.id.btn_cccx));
        } else {
            if (TextUtils.isDigitsOnly(charInput)) {
                // A digit replaces any selection, or is inserted at the cursor, and the cursor
                // then moves past it.
                if (edTrain.getSelectionEnd() - edTrain.getSelectionStart() > 0) {
                    int start = edTrain.getSelectionStart();
                    builder.replace(start, edTrain.getSelectionEnd(), charInput);
                    edTrain.setText(builder.toString());
                    edTrain.setSelection(start + 1);
                } else {
                    builder.insert(selectPos, charInput);
                    edTrain.setText(builder.toString());
                    edTrain.setSelection(selectPos + 1);
                }
            } else {
                // A letter always ends up first: it is prefixed when the text starts with a digit
                // and replaces the first character otherwise. So 123 plus G gives G123, and K123
                // plus G also gives G123, with the cursor at the end.
                if (builder.length() > 0) {
                    if (edTrain.getSelectionEnd() - edTrain.getSelectionStart() > 0) {
                        builder.delete(edTrain.getSelectionStart(), edTrain.getSelectionEnd());
                    }
                    // 首位已是字母则替换，否则在开头插入
                    if (builder.length() > 0) {
                        if (TextUtils.isDigitsOnly(builder.substring(0, 1))) {
                            builder.insert(0, charInput);
                        } else {
                            builder.replace(0, 1, charInput);
                        }
                    } else {
                        // If deleting the selection emptied the text, the letter becomes the whole
                        // text.
                        builder = new StringBuilder(charInput);
                    }
                } else {
                    builder.append(charInput);
                }
                edTrain.setText(builder.toString());
                edTrain.setSelection(builder.length());
            }
        }
    }

    public void inputStateChanged() {
        // Does nothing without the parent's keyboard or when edTrain lacks focus. Once the system
        // keyboard is locked in, it is shown instead of the custom one.
        if (vUserDefineKeyboard != null) {
            if (edTrain.isFocusable() && edTrain.isFocused()) {
                if (!lockSystemKeyboard) {
                    Common.hideKeyboard(edTrain);
                    changeUserDefineKeyBoardVisiable(true);
                } else {
                    Common.showKeyboard(edTrain);
                }
            }
        }
    }

    public void changeUserDefineKeyBoardVisiable(boolean isVisiable) {
        if (vUserDefineKeyboard != null) {
            vUserDefineKeyboard.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        }
    }

    public int getFilterTimeOpt() {
        return filterTimeOpt;
    }

    public void setFilterTimeOpt(int filterTimeOpt) {
        this.filterTimeOpt = filterTimeOpt;
    }

    public boolean isQueryStationMode() {
        return queryStationMode;
    }

    public void setQueryStationMode(boolean queryStationMode) {
        this.queryStationMode = queryStationMode;
    }

    public void gotoPDFActivity() {
        // The trains travel through the application object; only the station text goes in the
        // intent.
        getApp().setExportPDFTrains(getResultTrainList());
        Common.startActivity(getContext(), ExportPDFActivity.class,
                new String[]{"station"}, new String[]{getCCCZEditText()});
    }

    public ArrayList<MapTrain> getMapTrainInfos(ArrayList<TrainInfo> trainInfos) {
        // A null list gives an empty result, with one MapTrain per train in the same order.
        ArrayList<MapTrain> mapTrains = new ArrayList<>();
        if (trainInfos == null) {
            return mapTrains;
        }
        for (TrainInfo trainInfo : trainInfos) {
            ArrayList<CCInfo> ccInfos = getCCInfoFromCCTKSY(trainInfo.getSimpleTrainInfo().TrainInCCTKSYs,
                    trainInfo.getSimpleTrainInfo().TrainInCCTKSYe);
            MapTrain train = new MapTrain(trainInfo.fullTrainNo, ccInfos);
            mapTrains.add(train);
        }
        return mapTrains;
    }

    public ArrayList<CCInfo> getCCInfoFromCCTKSY(int trainInCCTKSYs, int trainInCCTKSYe) {
        ArrayList<CCInfo> ccInfos = new ArrayList<>();
        // Reads stops from trainInCCTKSYs to trainInCCTKSYe inclusive. Each index goes through
        // getCCTKSY()[0] to a block position in getCCTK, and the block's zmwz looks up the name in
        // getZMHZSY1.
        for (int i = trainInCCTKSYs; i <= trainInCCTKSYe; i++) {
            int pos = (int) getDataCenter().getCCTKSY()[0].get(i);
            CCTKBlock block = new CCTKBlock((byte[]) getDataCenter().getCCTK().get(pos));
            short zmwz = block.getZmwz();
            CCInfo ccInfo = new CCInfo();
            ccInfo.setZm((String) getDataCenter().getZMHZSY1().get(zmwz));
            ccInfo.setDd(Common.toTime(block.getDd()));
            ccInfo.setKd(Common.toTime(block.getKd()));
            ccInfo.setLc(String.valueOf(block.getLc()));
            // Subtracting 0x30, the code of the character '0', turns an ASCII digit byte such as
            // 0x32 into 2.
            ccInfo.setDay(String.valueOf(block.getDay() - 0x30));
            ccInfo.setCc("车次");
            ccInfo.setSpeed("100");
            ccInfos.add(ccInfo);
        }
        return ccInfos;
    }

    /**
     * 每次进入车次查询
     */
    public FilterCondition getFilterCondition() {
        // Built lazily with the time range for filterTimeOpt, an empty FilterExtend and the
        // hide-offline setting. DATE is refreshed from calToday on every call, so a newly picked
        // date applies to the saved condition.
        if (filterCondition == null) {
            int[] range = TimeFilter.getTimeRange(getFilterTimeOpt());
            filterCondition = new FilterCondition();
            filterCondition.setDATE(DateUtils.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd"));
            filterCondition.setTimeFrom(range[0]);
            filterCondition.setTimeTo(range[1]);
            filterCondition.setFilterEx(new FilterExtend());
            filterCondition.setHideOffline(getLocalSettings().isHideOffline());
        } else {
            filterCondition.setDATE(DateUtils.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd"));
        }
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition aFilterCondition) {
        this.filterCondition = aFilterCondition;
    }

    public ArrayList<KeyValueTypeSelectable> getAllDDJlistFromTrainList(ArrayList<TrainInfo> trainInfos) {
        return DDJFilterUntils.getAllDDJlistFromTrainList(getApp().getDataCenter(), trainInfos);
    }

    public ArrayList<TrainInfo> filterByDDJ(ArrayList<TrainInfo> trainInfos, FilterCondition condition) {
        return DDJFilterUntils.filterByDDJ(trainInfos, condition);
    }

    public boolean needFilterByDDJ(FilterCondition condition) {
        return DDJFilterUntils.needFilterByDDJ(condition);
    }

    public void setCCCZEditText(String text) {
        edTrain.setText(text);
    }

    public String getCCCZEditText() {
        // Trimmed, so surrounding spaces never reach a query or the history.
        return edTrain.getText().toString().trim();
    }

    public String getLastCZCC() {
        // Never returns null, so the equals calls in handler are always safe to make.
        if (lastCZCC == null) {
            lastCZCC = "";
        }
        return lastCZCC;
    }

    public void setLastCZCC(String lastCZCC) {
        this.lastCZCC = lastCZCC;
    }

    public List<String> getCclist() {
        if (cclist == null) {
            // Loaded from the application once and cached for ZWD checks and suggestions.
            cclist = getApp().initCCCXAutocompleteList();
        }
        return cclist;
    }

    public void setCclist(List<String> cclist) {
        this.cclist = cclist;
    }

    public ArrayList<TrainInfo> getResultTrainList() {
        return resultTrainList;
    }

    public void setResultTrainList(ArrayList<TrainInfo> resultTrainList) {
        this.resultTrainList = resultTrainList;
    }

    public TrainInfo getTrainInfo() {
        if (trainInfo == null) {
            trainInfo = new TrainInfo();
        }
        return trainInfo;
    }

    public void setTrainInfo(TrainInfo trainInfo) {
        this.trainInfo = trainInfo;
    }

    public CityAdapter getCityAdapter() {
        // Both suggestion adapters are owned by the application object and shared with any other
        // screen that uses them.
        return getApp().getCityAdapter();
    }

    public void setCityAdapter(CityAdapter cityAdapter) {
        getApp().setCityAdapter(cityAdapter);
    }

    public CCFilterAdapter getCcAdapter() {
        return getApp().getCcAdapter();
    }

}
