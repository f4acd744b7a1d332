/*
 * Shows a railway station's departure or arrival board. It fetches the list of known stations and
 * then the selected station's train states from the server, and lets the user filter the rows by
 * state category and by part of the train number. Work is driven by messages sent to one
 * main-thread Handler. Background threads and the network callback only post to that Handler, so
 * every view change and list swap happens on the UI thread. Shared fields such as mode, station,
 * trainNo, list and nextAction carry state from one message step to the next. A custom on-screen
 * keypad stands in for the system keyboard when entering train numbers.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.StationBigScreenAdapter;
import solvinix.com.pojo.TrainRealStates;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

/**
 * Implements OnClickListener so layout clicks on the station field and the refresh button reach
 * onClick; the keypad also calls onClick directly to reuse the station-selection path.
 */
public class StationBigScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the station selector; onActivityResult acts only when this code comes back
     * with RESULT_OK.
     */
    final int RCODE_SELECT_STATION = 1;

    /**
     * The MSG_ constants are the "what" codes handled in the Handler below; each value just has to
     * differ from the others.
     */
    final int MSG_GET_STATION_LIST = 0x00001000;
    final int MSG_GET_STATION_LIST_OK = 0x00010001;
    final int MSG_GET_STATION_LIST_FAIL = 0x00010002;

    final int MSG_GET_STATION_BIG_SCREEN_INFO = 0x00001001;
    final int MSG_GET_STATION_BIG_SCREEN_INFO_OK = 0x00001002;
    final int MSG_GET_STATION_BIG_SCREEN_INFO_FAIL = 0x00001003;

    final int MSG_START_COUNTER = 0x00001004;
    final int MSG_STOP_COUNTER = 0x00001005;

    final int MSG_Open_Progress = 0x1006;
    final int MSG_Close_Progress = 0x1007;

    final int MSG_FILTER_RESULT = 0x1008;
    final int MSG_SELECT_STATION_FIRST = 0x1009;


    /**
     * Created lazily on the first MSG_Open_Progress and reused, so open and close messages always
     * act on the same dialog instance.
     */
    Dialog dlgWaitting = null;
    /**
     * Repeats deletion while the keypad's delete key is held; it is assigned in onCreate after the
     * listeners that use it, which is fine because no touch can arrive before onCreate returns.
     */
    CountDownTimer countDownTimerup;

    /**
     * Records which request is in flight; getStationBigScreenInfo sets it before executing, and
     * onFinish switches on it to know how to parse the result.
     */
    ActionTag aTag = new ActionTag();
    ListView lvTrain;

    CheckBox chkAutoRefresh;
    StationBigScreenAdapter adapter;

    TextView edStation;
    EditText edTrain;

    /**
     * 0 selects the departure board and 1 the arrival board; it decides the request type, the
     * column titles and which filter flags filterTrain reads.
     */
    int mode;// 出发 or 到达 0 1
    /**
     * Deferred step to run once the station list has loaded: 1 fetches the board, 2 opens the
     * station selector, 0 means nothing is pending.
     */
    int nextAction;
    String station;
    String trainNo;
    boolean autoRefresh;

    /**
     * Keyed by station_name; each value is the station's JSON object and is sent as-is in the
     * board request.
     */
    HashMap<String, JSONObject> stationHashMap;
    /**
     * Unfiltered rows from the last successful board response; filteredList is rebuilt from it on
     * every MSG_FILTER_RESULT.
     */
    ArrayList<TrainRealStates> list;
    ArrayList<TrainRealStates> filteredList;

    // 筛选控件
    RadioGroup rgMode;

    CheckBox chkFilterMode1_stop;
    CheckBox hkFilterMode1_now;
    CheckBox hkFilterMode1_other;

    CheckBox hkFilterMode2_late;
    CheckBox hkFilterMode2_other;

    /**
     * Header texts for the departure and arrival boards. Both have five entries, one for each
     * header TextView that setAdapterTitle fills.
     */
    String[] title_cf = {"车次", "终到", "发时", "候车/检票", "状态"};
    String[] title_dd = {"车次", "始发", "到时", "出站口", "状态"};

    TextView tvTip;
    Switch aSwitch;
    /**
     * Once lockSystemKeyboard is set by the keypad's system-keyboard key, focusing or clicking the
     * train field shows the system keyboard instead of the custom panel.
     */
    View vUserDefineKeyboard;
    boolean lockSystemKeyboard;




    /**
     * Built during field initialisation on the thread that creates the activity, so every message
     * handled here runs on the main thread and may touch views.
     */
    final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Loading runs on a background thread. It reports back with
                // MSG_GET_STATION_LIST_OK only when parsing succeeds.
                case MSG_GET_STATION_LIST:
                    getStationList();
                    break;
                case MSG_GET_STATION_LIST_OK:
                    // Stores the map in the application object, so later instances start with it
                    // from onCreate and need not fetch it again.
                    getApp().setBigStationHashMap(getStationHashMap());
                    // Runs the step queued before the list load and then clears it. For example,
                    // with nextAction 1 and a non-empty map, a board request follows; with 2, the
                    // selector opens.
                    if (getNextAction() > 0) {
                        switch (getNextAction()) {
                            case 1:
                                if (getStationHashMap().size() > 0) {
                                    handler.sendEmptyMessage(MSG_GET_STATION_BIG_SCREEN_INFO);
                                }
                                break;
                            case 2:
                                Common.startActivityForResult(getContext(), StationSelectorActivity.class, null, RCODE_SELECT_STATION);
                                break;
                        }
                        setNextAction(0);
                    }
                    break;

                case MSG_GET_STATION_BIG_SCREEN_INFO:
                    // An empty map means stations are not known yet. The request is queued as
                    // nextAction 1 and the list is loaded, and MSG_GET_STATION_LIST_OK then sends
                    // this message again.
                    if (getStationHashMap().size() > 0) {
                        JSONObject jsStation = getStationHashMap().get(getStation());

                        if (jsStation != null) {
                            // The request date is today's date as an eight-digit year-month-day
                            // string.
                            String fd = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");
                            String qt;
                            // The request type is "D" for the departure board (mode 0) and "A" for
                            // the arrival board (mode 1).
                            if (getMode() == 0) {
                                qt = "D";
                            } else {
                                qt = "A";
                            }
                            getStationBigScreenInfo(qt, fd, jsStation);
                        } else {
                            // The chosen name is missing from the station map, so no request is
                            // made and the current rows stay as they are.
                            SDToast.makeText(getContext(), String.format("无 %s站 大屏信息", getStation()), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        setNextAction(1);
                        handler.sendEmptyMessage(MSG_GET_STATION_LIST);
                    }
                    break;
                // Headers are switched before filtering so the column titles match the mode the
                // rows were fetched for.
                case MSG_GET_STATION_BIG_SCREEN_INFO_OK:
                    setAdapterTitle(getMode());
                    handler.sendEmptyMessage(MSG_FILTER_RESULT);
                    break;
                case MSG_FILTER_RESULT:
                    // The departure board passes three flags from its checkboxes and the arrival
                    // board passes two, matching the indexes filterTrain reads for each mode. Any
                    // other mode leaves the list untouched.
                    if (getMode() == 0) {
                        setFilteredList(filterTrain(getList(), getMode(), new boolean[]{
                                        chkFilterMode1_stop.isChecked(),
                                        hkFilterMode1_now.isChecked(),
                                        hkFilterMode1_other.isChecked()},
                                getTrainNo()
                        ));
                        // A new adapter is built on each filter pass rather than updating the old
                        // one, so the list view always shows the latest filteredList.
                        adapter = new StationBigScreenAdapter(getContext(), getFilteredList(), null);
                        lvTrain.setAdapter(adapter);

                    } else if (getMode() == 1) {
                        setFilteredList(filterTrain(getList(), getMode(), new boolean[]{
                                hkFilterMode2_late.isChecked(),
                                hkFilterMode2_other.isChecked()
                        }, getTrainNo()));
                        adapter = new StationBigScreenAdapter(getContext(), getFilteredList(), null);
                        lvTrain.setAdapter(adapter);
                    }
                    // Clears any error text that onFailure left from an earlier request.
                    tvTip.setText("");
                    break;
                case MSG_Open_Progress:
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    // An optional "msg" string in the message bundle sets the dialog text;
                    // sendEmptyMessage carries no bundle, so those calls show the dialog with its
                    // message view hidden.
                    String tipText = msg.getData().getString("msg");
                    if (tipText != null && !TextUtils.isEmpty(tipText)) {
                        TextView text = (TextView) dlgWaitting.findViewById(R.id.message);
                        text.setText(tipText);
                        text.setVisibility(View.VISIBLE);
                    } else {
                        TextView text = (TextView) dlgWaitting.findViewById(R.id.message);
                        text.setVisibility(View.GONE);
                    }
                    if (!dlgWaitting.isShowing()) {
                        dlgWaitting.show();
                    }
                    break;
                // Cancelling a dialog that was never shown is harmless, and the null check covers
                // a close that arrives before any open.
                case MSG_Close_Progress:
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                    break;
                case MSG_SELECT_STATION_FIRST:
                    // Drops queued duplicates, so several quick triggers (for example the text
                    // watcher firing twice) show only one prompt.
                    handler.removeMessages(MSG_SELECT_STATION_FIRST);
                    Common.showDialog(getContext(), "提示", "请先选择要查询的车站",
                            "选车站", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The positive button reuses onClick with the station
                                            // field so it goes through the same
                                            // load-or-open-selector logic.
                                            StationBigScreenActivity.this.onClick(findViewById(R.id.ed_station));
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Callbacks for requests run through the application's shared network helper; each one posts
     * to the Handler or calls Handler.post, so results are applied on the main thread.
     */
    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

        @Override
        public void onSuccess(HttpResponse httpResponse) {

        }

        @Override
        public void onStart() {
            handler.sendEmptyMessage(MSG_Open_Progress);
        }

        @Override
        public void onFinish(ActionMsg am) {
            handler.sendEmptyMessage(MSG_Close_Progress);
            // Results are parsed only when the action finished in the DONE state; other end states
            // just close the progress dialog.
            if (am.getState() == ActionMsg.ActionState.DONE) {
                JSONArray datas;
                switch (aTag.getTag()) {
                    case STATION_BIG_SCREEN:
                        // A missing "datas" array is treated as empty, so the board is cleared
                        // rather than keeping stale rows.
                        datas = am.getResultJSONObject().optJSONArray("datas");
                        if (datas == null) {
                            datas = new JSONArray();
                        }
                        getList().clear();
                        for (int i = 0; i < datas.length(); i++) {
                            getList().add(new TrainRealStates(datas.optJSONObject(i)));
                            // The departure-time field comes as epoch milliseconds and is
                            // reformatted to HH:mm. If it does not parse as a long, the exception
                            // is swallowed and the raw text is kept.
                            String time = getList().get(i).getFs();
                            try {
                                time = DateUtils.getCurrentDateTime(Long.parseLong(time), "HH:mm");
                                getList().get(i).setFs(time);
                            } catch (Exception e) {
                            }
                        }
                        handler.sendMessage(Common.nMessage(MSG_GET_STATION_BIG_SCREEN_INFO_OK));
                        break;
                    default:
                        break;
                }


            }
        }

        @Override
        public void onFailure(Exception e) {
            handler.sendEmptyMessage(MSG_Close_Progress);

            final String mFailureInformation;
            // UException carries a message meant for display; any other exception shows its
            // message plus its class name.
            if (e instanceof UException) {
                mFailureInformation = e.getLocalizedMessage();
            } else {
                mFailureInformation = e.getMessage() + "\n" + e.getClass().toString();
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Runs on the main thread through the Handler. A null list is safe because
                    // getList recreates an empty one on next use.
                    setList(null);
                    lvTrain.setAdapter(null);
                    tvTip.setText(mFailureInformation);
                }
            });

        }

        @Override
        public void onPause() {
            handler.sendEmptyMessage(MSG_Close_Progress);
        }

        @Override
        public void onResume() {
            handler.sendEmptyMessage(MSG_Open_Progress);
        }

        @Override
        public void onCancel() {
            handler.sendEmptyMessage(MSG_Close_Progress);
        }
    };

    /**
     * Order matters here. Listeners are wired first, then the starting station from the Intent
     * extra "station" is applied, then the shared station map and the network callbacks are
     * installed. All of this finishes before the queued board message is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_station_big_screen);

        tvTip = (TextView) findViewById(R.id.tv_dp_tip);
        lvTrain = (ListView) findViewById(R.id.lv_train);

        rgMode = (RadioGroup) findViewById(R.id.rg_mode);

        chkFilterMode1_stop = (CheckBox) findViewById(R.id.chk_state_stop);
        hkFilterMode1_now = (CheckBox) findViewById(R.id.chk_state_now);
        hkFilterMode1_other = (CheckBox) findViewById(R.id.chk_state_other);

        hkFilterMode2_late = (CheckBox) findViewById(R.id.chk_state_late);
        hkFilterMode2_other = (CheckBox) findViewById(R.id.chk_state_other_2);

        edStation = (TextView) findViewById(R.id.ed_station);
        edTrain = (EditText) findViewById(R.id.ed_train_no);

        // The switch and the radio group both set mode and show the matching filter row. Only the
        // radio group also triggers a new request.
        aSwitch = (Switch) findViewById(R.id.s_v);
        aSwitch.setChecked(false);
        aSwitch.setSwitchTextAppearance(getContext(), R.style.s_false);
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            findViewById(R.id.lyt_state_1).setVisibility(View.GONE);
            findViewById(R.id.lyt_state_2).setVisibility(View.GONE);
            if (isChecked) {
                setMode(1);
                findViewById(R.id.lyt_state_2).setVisibility(View.VISIBLE);
                aSwitch.setSwitchTextAppearance(getContext(), R.style.s_true);
            } else {
                setMode(0);
                findViewById(R.id.lyt_state_1).setVisibility(View.VISIBLE);
                aSwitch.setSwitchTextAppearance(getContext(), R.style.s_false);
            }
        });


        // Changing the board type refetches at once when a station is chosen, because departure
        // and arrival rows come from different request types. With no station, the user is
        // prompted to choose one.
        rgMode.setOnCheckedChangeListener((group, checkedId) -> {
            findViewById(R.id.lyt_state_1).setVisibility(View.GONE);
            findViewById(R.id.lyt_state_2).setVisibility(View.GONE);
            if (checkedId == R.id.rb_mode_1) {
                setMode(0);
                findViewById(R.id.lyt_state_1).setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rb_mode_2) {
                setMode(1);
                findViewById(R.id.lyt_state_2).setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(getStation())) {
                handler.sendEmptyMessage(MSG_GET_STATION_BIG_SCREEN_INFO);
            } else {
                handler.sendEmptyMessage(MSG_SELECT_STATION_FIRST);
            }
        });
        // Each edit of the train number refilters the current rows locally, without a new request.
        edTrain.addTextChangedListener(editTextWatcher);

        findViewById(R.id.lyt_state_1).setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_state_2).setVisibility(View.GONE);

        // The board can open preset to a station; if it does, the first request is queued right
        // away.
        setStation(getIntent().getStringExtra("station"));

        if (!TextUtils.isEmpty(getStation())) {
            edStation.setText(getStation());
            handler.sendEmptyMessage(MSG_GET_STATION_BIG_SCREEN_INFO);
        }
        // This is the map the application cached from an earlier load, if any; getStationHashMap
        // creates an empty map whenever this leaves the field null.
        setStationHashMap(getApp().getBigStationHashMap());
        // Registers this screen's callbacks on the shared helper, so results of the board request
        // come back here.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);

        vUserDefineKeyboard = findViewById(R.id.pnl_keyboard_area);

        TextView btnDel = (TextView) vUserDefineKeyboard.findViewById(R.id.btn_keyboard_del);
        // Releasing the delete key stops the repeat timer that the long press started. Returning
        // false lets the normal click and long-click handling still run.
        btnDel.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                countDownTimerup.cancel();
            }
            return false;
        });

        btnDel.setOnLongClickListener(v -> {
            countDownTimerup.start();
            return false;
        });

        {
            // Ticks every 100 ms for up to 100 seconds. Each tick removes the character before the
            // cursor, and the timer cancels itself once the field is empty.
            countDownTimerup = new CountDownTimer(100000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    StringBuilder sb = new StringBuilder(edTrain.getText().toString());
                    int start = edTrain.getSelectionStart();
                    if (start > 0) {
                        sb.deleteCharAt(start - 1);
                        edTrain.setText(sb.toString());
                        edTrain.setSelection(start - 1);
                    }
                    // 当界面上没有内容了，自动取消计时器
                    if (sb.length() <= 0) {
                        countDownTimerup.cancel();
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }

        // Keeps the system soft keyboard from popping up on focus, so the custom keypad can be
        // shown instead.
        Common.disableShowSoftInput(false, edTrain);
        edTrain.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !lockSystemKeyboard) {
                changeUserDefineKeyBoardVisiable(true);
            }
        });
        // A click on the field that already has focus does not fire the focus listener, so this
        // re-checks which keyboard to show.
        edTrain.setOnClickListener(v -> {
            Common.disableShowSoftInput(false, edTrain);
            inputStateChanged();
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the station selector updates the station and fetches its
        // board; a cancelled selection keeps the current station and rows.
        if (resultCode == Activity.RESULT_OK && requestCode == RCODE_SELECT_STATION) {
            setStation(data.getStringExtra("station"));
            edStation.setText(getStation());
            handler.sendEmptyMessage(MSG_GET_STATION_BIG_SCREEN_INFO);
        }
    }

    // 设置是否阻截系统返回键，让自定义键盘隐藏而不是关闭这个界面
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the custom keypad is visible, the first Back press only hides it. Returning
        // without calling super keeps that press from reaching the default handling, so the screen
        // stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && vUserDefineKeyboard.getVisibility() == View.VISIBLE) {
            changeUserDefineKeyBoardVisiable(false);
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Target for a back button in the layout; it closes the screen without going through the
     * keypad check.
     */
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The selector needs the station map; if it is empty, the selector is queued as
            // nextAction 2 behind a list load.
            case R.id.ed_station:
                if (getStationHashMap() != null && getStationHashMap().size() > 0) {
                    Common.startActivityForResult(getContext(), StationSelectorActivity.class, null, RCODE_SELECT_STATION);
                } else {
                    setNextAction(2);
                    handler.sendEmptyMessage(MSG_GET_STATION_LIST);
                }
                break;

            // Manual refresh: refetch the board for the current station, or ask the user to choose
            // one first.
            case R.id.pnl_btn_rigth:
                if (!TextUtils.isEmpty(getStation())) {
                    handler.sendEmptyMessage(MSG_GET_STATION_BIG_SCREEN_INFO);
                } else {
                    handler.sendEmptyMessage(MSG_SELECT_STATION_FIRST);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Both filter-row click targets just rerun the filter on the rows already loaded.
     */
    public void onFilterMode1Click(View v) {
        handler.sendEmptyMessage(MSG_FILTER_RESULT);
    }

    public void onFilterMode2Click(View v) {
        handler.sendEmptyMessage(MSG_FILTER_RESULT);
    }


    /**
     * Builds the query on a background thread: the request type, date and station object go into
     * one JSON string, which is URL-encoded as the "params" argument. The shared helper executes
     * it and reports through mINetWorkHandler.
     */
    public void getStationBigScreenInfo(String qt, String fd, JSONObject station) {
        new Thread() {
            public void run() {
                try {

                    JSONObject jsParams = new JSONObject();
                    jsParams.put("req_type", qt);
                    jsParams.put("req_date", fd);
                    jsParams.put("station", station);

                    StringBuilder sb = new StringBuilder();
                    sb.append(Keys.URL_SERVER);
                    sb.append("/12306/screen/stationinfo");
                    sb.append("?params=" + URLEncoder.encode(jsParams.toString()));

                    // The tag must be set before execute, because onFinish reads it to pick the
                    // parser for the response.
                    aTag.setTag(ActionTag.Tag.STATION_BIG_SCREEN);
                    getApp().getH12306().execute(sb.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Fetches all stations on a background thread and adds them to the current map. A name that
     * repeats overwrites the earlier entry.
     */
    public void getStationList() {
        new Thread() {
            public void run() {
                try {
                    handler.sendEmptyMessage(MSG_Open_Progress);

                    StringBuilder sb = new StringBuilder();
                    sb.append(Keys.URL_SERVER);
                    sb.append("/12306/screen/statioinlist");

                    String result = Common.httpGET(getContext(), sb.toString());

                    JSONObject jo = JSONFactory.safeParseJSONObject(result);
                    // The station array is read from the string value of "action_result", which is
                    // parsed as JSON a second time.
                    JSONArray ja = JSONFactory.safeParseJSONArray(jo.optString("action_result"));

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject t = ja.optJSONObject(i);
                        getStationHashMap().put(t.optString("station_name"), t);
                    }
                    // Sent only when the loop finishes; any exception skips it, so a queued
                    // nextAction stays pending until a later load succeeds.
                    handler.sendEmptyMessage(MSG_GET_STATION_LIST_OK);
                } catch (Exception e) {
                }
                // Runs after both success and failure, so the progress dialog opened above is
                // always closed.
                handler.sendEmptyMessage(MSG_Close_Progress);
            }
        }.start();
    }

    /**
     * Convenience overload with no train-number search.
     */
    public ArrayList<TrainRealStates> filterTrain(ArrayList<TrainRealStates> src, int mode, boolean[] filters) {
        return filterTrain(src, mode, filters, null);
    }

    /**
     * Keeps rows whose state falls into an enabled category and, when trainNo is non-empty, whose
     * train number contains it. The else-if chain adds each row at most once. For mode 0 the three
     * categories cover every state. A mode other than 0 or 1 returns an empty list.
     */
    public ArrayList<TrainRealStates> filterTrain(ArrayList<TrainRealStates> src, int mode, boolean[] filters, String trainNo) {
        ArrayList<TrainRealStates> result = new ArrayList<TrainRealStates>();
        // mode 0 发车大屏 1 到站大屏
        for (int i = 0; i < src.size(); i++) {
            String state = src.get(i).getState();

            // The size before this row's check shows whether the row was just added, so the
            // train-number test can take it back.
            int count = result.size();

            if (mode == 0) {
                boolean isStop = state.contains("停止检票");
                boolean isNow = state.contains("正在检票");
                // Departure rows split into three groups: a state containing "停止检票", a state
                // containing "正在检票", or neither. filters[0..2] enable each group in that order.
                boolean isOther = !(isStop || isNow);
                if (filters[0] && isStop) {
                    result.add(src.get(i));
                } else if (filters[1] && isNow) {
                    result.add(src.get(i));
                } else if (filters[2] && isOther) {
                    result.add(src.get(i));
                }
            } else if (mode == 1) {
                // Arrival rows split in two: a state containing "晚点" uses filters[0], and any
                // other state uses filters[1].
                boolean isLate = state.contains("晚点");
                boolean isOther = !isLate;
                if (filters[0] && isLate) {
                    result.add(src.get(i));
                } else if (filters[1] && isOther) {
                    result.add(src.get(i));
                }
            }

            // 对车次搜索
            if (result.size() > count) {
                // Matches by substring and is case-sensitive. For example, search "G1" keeps
                // "G101" and drops "D3", and an empty search keeps every row that passed the state
                // filter.
                if (!TextUtils.isEmpty(trainNo)) {
                    // 如果不包含，删除此条
                    if (!src.get(i).getTrainNo().contains(trainNo)) {
                        result.remove(result.size() - 1);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fills the five header cells from the title array for the mode. For a mode other than 0 or 1
     * the copy stays all null and the headers are set to empty text.
     */
    private void setAdapterTitle(int mode) {

        String[] cureentTitle = new String[title_cf.length];

        if (mode == 0) {
            System.arraycopy(title_cf, 0, cureentTitle, 0, title_cf.length);
        } else if (mode == 1) {
            System.arraycopy(title_dd, 0, cureentTitle, 0, title_cf.length);
        }
        TextView tv = (TextView) findViewById(R.id.lyt_header).findViewById(R.id.tv_train_no);
        tv.setText(cureentTitle[0]);
        tv = (TextView) findViewById(R.id.lyt_header).findViewById(R.id.tv_zd);
        tv.setText(cureentTitle[1]);
        tv = (TextView) findViewById(R.id.lyt_header).findViewById(R.id.tv_fs);
        tv.setText(cureentTitle[2]);
        tv = (TextView) findViewById(R.id.lyt_header).findViewById(R.id.tv_hc);
        tv.setText(cureentTitle[3]);
        tv = (TextView) findViewById(R.id.lyt_header).findViewById(R.id.tv_zt);
        tv.setText(cureentTitle[4]);
    }

    public StationBigScreenAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(StationBigScreenAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Lazily creates the list, so callers never get null even after onFailure clears it.
     */
    public ArrayList<TrainRealStates> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(ArrayList<TrainRealStates> list) {
        this.list = list;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Lazily creates an empty map; an empty map is what triggers a station-list load elsewhere.
     */
    public HashMap<String, JSONObject> getStationHashMap() {
        if (stationHashMap == null) {
            stationHashMap = new HashMap<>();
        }
        return stationHashMap;
    }

    public void setStationHashMap(HashMap<String, JSONObject> stationHashMap) {
        this.stationHashMap = stationHashMap;
    }

    public ArrayList<TrainRealStates> getFilteredList() {
        if (filteredList == null) {
            filteredList = new ArrayList<>();
        }
        return filteredList;
    }

    public void setFilteredList(ArrayList<TrainRealStates> filteredList) {
        this.filteredList = filteredList;
    }

    public int getNextAction() {
        return nextAction;
    }

    public void setNextAction(int nextAction) {
        this.nextAction = nextAction;
    }


    /**
     * The null check lets this be called safely before onCreate has found the keypad panel.
     */
    public void changeUserDefineKeyBoardVisiable(boolean visiable) {
        if (vUserDefineKeyboard != null) {
            vUserDefineKeyboard.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }
    }


    // 根据当前键盘模式显示自定义键盘或系统键盘
    public void inputStateChanged() {
        // 检测edit焦点状态
        if (vUserDefineKeyboard != null && edTrain.isFocusable() && edTrain.isFocused()) {
            // The system keyboard is shown only after the keypad's system-keyboard key has set the
            // lock; otherwise it is hidden and the custom panel is shown.
            if (!lockSystemKeyboard) {
                Common.hideKeyboard(edTrain);
                changeUserDefineKeyBoardVisiable(true);
            } else {
                Common.showKeyboard(edTrain);
            }
        }
    }

    /**
     * Train-number filtering is only meaningful once a station is chosen; without one, any typed
     * text is cleared and the user is prompted.
     */
    TextWatcher editTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Saves the typed text as trainNo so MSG_FILTER_RESULT filters by it.
            if (!TextUtils.isEmpty(getStation())) {
                String sTrainNo = edTrain.getText().toString();

                setTrainNo(sTrainNo);
                handler.sendEmptyMessage(MSG_FILTER_RESULT);
            } else {
                // Clearing the text calls this watcher again. The removeMessages and 50 ms delay
                // merge the two calls into one prompt.
                s.clear();
                handler.removeMessages(MSG_SELECT_STATION_FIRST);
                handler.sendEmptyMessageDelayed(MSG_SELECT_STATION_FIRST, 50);
            }
        }
    };

    public void ini() {

    }

    /**
     * Each keypad key carries its command or character in its view tag. Any exception, such as a
     * view with no tag, is swallowed, so a bad key does nothing.
     */
    public void onUserDefineKeyboardClick(View v) {
        try {
            StringBuilder sb = new StringBuilder(edTrain.getText().toString());
            int currentCusorPosition = edTrain.getSelectionStart();
            // Special tags close the panel, switch to the system keyboard, delete, or confirm. Any
            // other tag is text to enter.
            String data = ((TextView) v).getTag().toString();
            if ("取消".equals(data)) {

                changeUserDefineKeyBoardVisiable(false);

            } else if ("系统键盘".equals(data)) {
                changeUserDefineKeyBoardVisiable(false);
                Common.showKeyboard(edTrain);
                lockSystemKeyboard = true;
            } else if ("删除".equals(data)) {
                // Deletes the selection when there is one, otherwise the character before the
                // cursor, keeping the cursor where the removed text began.
                if (sb.length() > 0) {
                    if (edTrain.getSelectionEnd() - edTrain.getSelectionStart() > 0) {
                        int tempIndex = edTrain.getSelectionStart();
                        sb.delete(edTrain.getSelectionStart(), edTrain.getSelectionEnd());
                        edTrain.setText(sb.toString());
                        edTrain.setSelection(tempIndex);
                    } else if (currentCusorPosition > 0) {
                        sb.deleteCharAt(currentCusorPosition - 1);
                        edTrain.setText(sb.toString());
                        edTrain.setSelection(currentCusorPosition - 1);
                    }
                }
            } else if ("确定".equals(data)) {
                changeUserDefineKeyBoardVisiable(false);
            } else {
                // A digit tag replaces the selection or is inserted at the cursor, and the cursor
                // then moves one place past where it went in.
                if (TextUtils.isDigitsOnly(data)) {
                    if (edTrain.getSelectionEnd() - edTrain.getSelectionStart() > 0) {
                        int tempIndex = edTrain.getSelectionStart();
                        sb.replace(tempIndex, edTrain.getSelectionEnd(), data);
                        edTrain.setText(sb.toString());
                        edTrain.setSelection(tempIndex + 1);
                    } else {
                        sb.insert(currentCusorPosition, data);
                        edTrain.setText(sb.toString());
                        edTrain.setSelection(currentCusorPosition + 1);
                    }
                } else {
                    // A non-digit tag is treated as the train-type prefix and always goes at the
                    // front. For example, "123" plus "G" gives "G123", "D123" plus "G" gives
                    // "G123", and an empty field gives "G".
                    if (sb.length() > 0) {
                        if (edTrain.getSelectionEnd() - edTrain.getSelectionStart() > 0) {
                            sb.delete(edTrain.getSelectionStart(), edTrain.getSelectionEnd());
                        }
                        if (sb.length() > 0) {
                            if (TextUtils.isDigitsOnly(sb.substring(0, 1))) {
                                sb.insert(0, data);
                            } else {
                                sb.replace(0, 1, data);
                            }
                        } else {
                            sb = new StringBuilder(data);
                        }
                    } else {
                        sb.append(data);
                    }
                    edTrain.setText(sb.toString());
                    // After a prefix change the cursor moves to the end of the text.
                    edTrain.setSelection(sb.length());
                }
            }
        } catch (Exception e) {
        }
    }
}
