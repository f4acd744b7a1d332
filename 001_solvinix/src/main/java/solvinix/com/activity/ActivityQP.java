/*
 * Collects search settings for an automatic ticket scan and then polls a server until a matching
 * ticket is found. The settings are stations, date, hour window, seat types, trains, passengers
 * and refresh interval, and a match is locked before the booking screen opens. Every step passes
 * through the main-thread `handler`: a worker thread sets `actionTag` and calls the app's shared
 * H12306 client, and `mINetWorkHandler` maps the finished reply to the next handler message by
 * reading that tag. Because one shared tag routes every reply, each step is started only after the
 * previous one has reported back. A scan goes from MSG_GET_LEFT_TICKET to `filterMyTickets`, then
 * the payload query, the lock request and the PJ info fetch, and ends by opening ActivityBook. A
 * miss or a failed scan falls back to the MSG_REQUERY_PRE countdown, and setting `cancelQP` stops
 * the loop at the next check.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.AOkHttpClient;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.pojo.PJInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.DBSP;
import solvinix.com.utils.h12306.beans.LoginUser;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.constructor.HConstructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

public class ActivityQP extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning picker apart
     * by these values alone, so they must stay distinct.
     */
    final int RCODE_DATEPICKER = 0x0901;

    final int RCODE_TRAIN_TYPE_SELECTOR = 0x0100;
    final int RCODE_12306_LOGIN = 0x0702;
    final int RCODE_SELECT_PASSENGER = 0x0703;
    final int RCODE_SELECT_CC = 0x0704;

    /**
     * Values for `Message.what`, all handled in one switch in `handler`; every value in this group
     * must differ from every other.
     */
    final int MSG_Open_Progress = 0x1001;
    final int MSG_Close_Progress = 0x1002;
    final int MSG_DisplayMessage = 0x1003;

    final int MSG_12306_LOGIN_PRE = 0x0599;
    final int MSG_12306_LOGIN = 0x600;
    final int MSG_12306_LOGIN_OK = 0x601;
    final int MSG_12306_GET_CONTACTS = 0x602;
    final int MSG_12306_GET_CONTACTS_OK = 0x603;

    final int MSG_12306_JOB = 0x611;
    final int MSG_12306_JOB_OK = 0x612;
    final int MSG_PASSENGER_SELECTOR = 0x613;

    final int MSG_GET_LEFT_TICKET = 0x1006;
    final int MSG_GET_LEFT_TICKET_OK = 0x1007;
    final int MSG_GET_LEFT_TICKET_FAIL = 0x1008;
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD = 0x1009;
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK = 0x1010;
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL = 0x1011;
    final int MSG_12306_LOCK_TICKET = 0x608;
    final int MSG_12306_LOCK_TICKET_OK = 0x609;

    /**
     * One-second tick of the countdown between scans; it reschedules itself until the chosen
     * interval has passed.
     */
    final int MSG_REQUERY_PRE = 0x610;
    final int MSG_CANCEL_QP = 0x614;


    final int MSG_GET_PJINFO = 0x706;
    final int MSG_GET_PJINFO_OK = 0x707;

    /**
     * Overwritten by each worker thread just before it calls execute, and read by
     * `mINetWorkHandler` to decide what a reply belongs to; created lazily by getActionTag.
     */
    ActionTag actionTag;
    /**
     * Train entry picked by filterMyTickets; its train code is later looked up in the payload list
     * and used for the seat name passed to booking.
     */
    YPInfo ypInfo;
    /**
     * Built when the lock succeeds and handed to ActivityBook once the PJ info step reports back.
     */
    Bundle aBundle;
    /**
     * Scan number shown in the progress text; raised once per no-payload query and reset to 0 on
     * cancel.
     */
    int looperCount;
    /**
     * Checked by the handler steps and by every network callback; true makes them return early,
     * which stops the scan loop.
     */
    boolean cancelQP;
    /**
     * Created lazily by getHttpClient and used only for the PJ info GET.
     */
    AOkHttpClient httpClient;


    // UI
    Dialog dlgTime;
    TextView tvTrainType, tvPassenger, tvDate, tvTime, tvFrequency, tvTrain, tvFz, tvDz;
    /**
     * Ten labels built in iniViews; the entry at index i stands for i + 1 seconds.
     */
    ArrayList<String> frequencyList = new ArrayList<String>();
    TitleBarView titleBarView;

    // data
    ArrayList<String> selectedTrains;
    /**
     * Seat types to try, in order; when null or empty, the scan falls back to
     * YPInfo.getSeatDiscri().
     */
    ArrayList<String> selectedSeatTypes;
    /**
     * One entry per passenger in the app's passenger list, at the same index; the value 1 marks
     * that passenger as selected.
     */
    ArrayList<Integer> selectedIndexs;
    /**
     * Most recent parsed ticket list; each query reply replaces it.
     */
    ArrayList<YPInfo> YPList;
    // qp
    String fz;
    String dz;
    String rq;
    String ticketType;
    String seatType;
    /**
     * Saved when a login starts, because the contacts step later stores them with the account and
     * hands them to the shared client.
     */
    String mUserId;
    String mPassword;

    // 刷新间隔(秒数 = 索引 + 1)
    int frequencyIndex;
    // 开始时间段
    int timeStart;
    // 结束时间段
    int timeEnd;


    Dialog dlgWaitting = null;
    View dlgView;


    /**
     * Holds the chosen travel date, not only today; created lazily at the current time and moved
     * by setCalendarDate.
     */
    Calendar calToday = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qp_pre);

        // The extras are read before iniViews, which parses `rq` into the calendar and shows the
        // two station texts.
        setFz(getIntent().getStringExtra("fz"));
        setDz(getIntent().getStringExtra("dz"));
        setRq(getIntent().getStringExtra("rq"));
        setTicketType(getIntent().getStringExtra("ticketType"));
        iniViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registers this screen's callbacks on the app-wide client on every resume, so replies
        // come back here after another screen has used the client.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen stops the ticket polling, and the shared client lets go of it.
        setCancelQP(true);
        handler.removeCallbacksAndMessages(null);
        if (getApp().getH12306().getINetWorkHandler() == mINetWorkHandler) {
            getApp().getH12306().setINetWorkHandler(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; a cancelled picker leaves every field and label as
        // it was.
        if (resultCode == RESULT_OK) {
            String s = "不限";
            if (requestCode == RCODE_TRAIN_TYPE_SELECTOR) {
                setSelectedSeatTypes(data.getStringArrayListExtra("selectdSeats"));

                String seatStr = getSelectedSiteTypes(getSelectedSeatTypes());
                // The joined seat string is saved under "qpSeats" and reloaded by iniViews the
                // next time this screen opens.
                DBSP.dbSetValue(getContext(), "qpSeats", seatStr);

                tvTrainType.setText(TextUtils.isEmpty(seatStr) ? s : seatStr);

            } else if (requestCode == RCODE_SELECT_PASSENGER) {
                setSelectedIndexs(data.getIntegerArrayListExtra("selectedPassengers"));
                // Shows the names of the passengers whose entry is 1, joined by commas.
                String passengers = getSelectedPassengers(getSelectedIndexs(), true);
                tvPassenger.setText(passengers);

            } else if (requestCode == RCODE_12306_LOGIN) {
                String tmpUserId = data.getStringExtra("userid");
                String tmpPwd = data.getStringExtra("pwd");
                // An empty id or password only shows a toast; otherwise the login runs through
                // MSG_12306_LOGIN so the credentials are stored first.
                if (TextUtils.isEmpty(tmpUserId) || TextUtils.isEmpty(tmpPwd)) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请正确填写账号和密码"));
                } else {
                    handler.sendMessage(Common.nMessage(MSG_12306_LOGIN, new String[]{"userid", "pwd"}, new String[]{tmpUserId, tmpPwd}));
                }
            } else if (requestCode == RCODE_DATEPICKER) {

                // If the picker sent no time, the current calendar value is kept; `rq` is then
                // rebuilt from the calendar as yyyy-MM-dd.
                setCalendarDate(data.getLongExtra(DateWidget.KEY_TIME_MILLIS, getCalToday().getTimeInMillis()));
                setRq(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd"));

                // Missing extras default to the whole day, hours 0 to 24, and that case hides the
                // time row. Example: start 8 and end 18 show "08:00--18:00".
                setTimeStart(data.getIntExtra(DateWidget.KEY_TIME_START, 0));
                setTimeEnd(data.getIntExtra(DateWidget.KEY_TIME_END, 24));

                tvDate.setText(getRq());
                if (getTimeStart() == 0 && getTimeEnd() == 24) {
                    tvTime.setVisibility(View.GONE);
                } else {
                    tvTime.setText(String.format("%02d:00--%02d:00", getTimeStart(), getTimeEnd()));
                    tvTime.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == RCODE_SELECT_CC) {
                // A null or empty train list joins to "", which shows the unrestricted
                // placeholder.
                setSelectedTrains(data.getStringArrayListExtra("selectedTrains"));
                String cc = getSelectedTrains(getSelectedTrains());
                tvTrain.setText(TextUtils.isEmpty(cc) ? s : cc);
            }

        }
    }

    public void iniViews() {


        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        titleBarView.getRightImageButton().setOnClickListener(this);

        tvTrainType = (TextView) findViewById(R.id.tv_trainType);
        tvPassenger = (TextView) findViewById(R.id.tv_passenger);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTrain = (TextView) findViewById(R.id.tv_cc);
        tvFrequency = (TextView) findViewById(R.id.tv_frequency);
        tvFz = (TextView) findViewById(R.id.tv_fz);
        tvDz = (TextView) findViewById(R.id.tv_dz);


        // Builds the ten refresh labels; filling them here means each call to iniViews adds ten
        // more entries.
        for (int i = 0; i < 10; i++) {
            frequencyList.add(String.format("%d秒", (i + 1)));
        }

        // Parses `rq` as yyyy-MM-dd; a missing or malformed date leaves the calendar at the
        // current time.
        setCalendarDate(getRq());
        tvDate.setText(getRq());
        setTimeStart(0);
        setTimeEnd(24);
        // Index 2 means a three-second wait between scans (index + 1).
        setFrequencyIndex(2);
        setCancelQP(false);

        tvFz.setText(getFz());
        tvDz.setText(getDz());

        // Restores the saved seat choice: the comma-joined string is shown as it is and split back
        // into a list for the scan filter.
        String seatStr = DBSP.dbGetString(getContext(), "qpSeats", null);
        tvTrainType.setText(TextUtils.isEmpty(seatStr) ? "不限" : seatStr);
        setSelectedSeatTypes(getSelectedTrains(seatStr));

        // Default waiting layout; onStart swaps in a different layout before the next dialog is
        // built for a scan.
        dlgView = View.inflate(getContext(), R.layout.dlg_waitting, null);

    }


    /**
     * Closes the screen with RESULT_OK and no data.
     */
    public void onBackClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnl_btn_rigth:
                finish();
                break;
            case R.id.pnl_cc: // 车次
                // Passes stations, date and hour window so the train picker can list trains that
                // match the current search.
                String[] ss = new String[]{"fz", "dz", "rq", "timeStart", "timeEnd"};
                Common.startActivityForResult(this, ActivityQPCCSelector.class,
                        Common.nBundle(ss, new Object[]{
                                getFz(), getDz(), getRq(), getTimeStart(), getTimeEnd()
                        }), RCODE_SELECT_CC);
                break;
            case R.id.tv_ok:
                testInput();
                break;
            case R.id.pnl_date:
                // The date picker receives the current calendar millis, the number of days allowed
                // ahead from server settings, zero days back, and the hour window.
                Common.startActivityForResult(this, DateWidget.class,
                        Common.nBundle(
                                new String[]{DateWidget.KEY_TIME_MILLIS, "afterDays", "beforeDays",
                                        DateWidget.KEY_TIME_START, DateWidget.KEY_TIME_END, "remixMode"},
                                new Object[]{getCalToday().getTimeInMillis(), getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet(), 0,
                                        getTimeStart(), getTimeEnd(), true}), RCODE_DATEPICKER);
                break;
            case R.id.pnl_frequency:
                showFrequency();
                break;
            case R.id.pnl_passenger: // 乘客
                // Outside the allowed login hours only a tip is shown; a logged-in user goes
                // straight to the passenger picker, and anyone else goes to the login screen
                // first.
                if (Common.is12306OpenTime(getApp().getSVRSettings())) {
                    if (getApp().is12306Login()) {
                        handler.sendEmptyMessage(MSG_PASSENGER_SELECTOR);
                    } else {
                        handler.sendEmptyMessage(MSG_12306_LOGIN_PRE);
                    }
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitLoginTip(getApp().getSVRSettings())));
                }

                break;
            case R.id.pnl_traintype: // 座位类型
                // Sends the current seat choice so the selector can show it; the result comes back
                // under the same key.
                Bundle data = new Bundle();
                data.putStringArrayList("selectdSeats", getSelectedSeatTypes());
                Common.startActivityForResult(getContext(), ActivityQPSeatTypeSelector.class, data, RCODE_TRAIN_TYPE_SELECTOR);
                break;
            default:
                break;
        }
    }

    /**
     * Requires a date and a non-empty passenger list, then checks the booking hours. When
     * bookable, it closes any dialog, clears the cancel flag, re-registers the callbacks and
     * starts the first scan at once.
     */
    private void testInput() {
        if (TextUtils.isEmpty(getRq())) {
            Toast.makeText(getContext(), "请选择乘车日期", Toast.LENGTH_SHORT).show();
        } else if (getSelectedIndexs() == null || getSelectedIndexs().size() <= 0) {
            Toast.makeText(getContext(), "请选择购票乘客", Toast.LENGTH_SHORT).show();
        } else {
            if (Common.is12306OpenBookTime(getApp().getSVRSettings())) {
                handler.sendEmptyMessage(MSG_Close_Progress);
                // Dropping the old dialog makes MSG_Open_Progress build a new one from the current
                // `dlgView`, which onStart replaces with the layout that has a cancel button.
                dlgWaitting = null;
                setCancelQP(false);
                getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
                handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
            } else {
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitBookTip(getApp().getSVRSettings())));
            }
        }
    }

    /**
     * Joins the list with commas and removes the trailing comma. For example, ["G1","D3"] becomes
     * "G1,D3"; a null or empty list gives "".
     */
    private String getSelectedTrains(ArrayList<String> trains) {

        StringBuilder sb = new StringBuilder();
        if (trains != null && trains.size() > 0) {
            for (int i = 0; i < trains.size(); i++) {
                sb.append(trains.get(i) + ",");
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Inverse of the join above: splits on commas, and a null or empty string gives an empty list.
     * It is also used to turn the saved seat string back into a list.
     */
    private ArrayList<String> getSelectedTrains(String str) {

        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(str)) {
            String[] ss = str.split(",");
            for (int i = 0; i < ss.length; i++) {
                list.add(ss[i]);
            }
        }
        return list;
    }

    /**
     * @param flag true表示获取乘客姓名字符串,false表示获取乘客身份证
     */
    private String getSelectedPassengers(ArrayList<Integer> passengerIndexs, boolean flag) {
        // Walks the index list and, for each entry equal to 1, takes the passenger at the same
        // index in the app's list. For example, [1,0,1] gives the first and third passengers. The
        // app's list must be at least as long as the index list.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < passengerIndexs.size(); i++) {
            if (passengerIndexs.get(i) == 1) {
                if (flag) {
                    sb.append(getApp().getH12306Passenger().get(i).getName() + ",");
                } else {
                    sb.append(getApp().getH12306Passenger().get(i).getIdNo() + ",");
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


    /**
     * Same comma join as the train version, but the list must not be null, because size() is
     * called on it directly.
     */
    private String getSelectedSiteTypes(ArrayList<String> siteTypes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < siteTypes.size(); i++) {
            sb.append(siteTypes.get(i) + ",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Counts the entries equal to 1. For example, [1,0,1] gives 2. filterMyTickets needs at least
     * that many seats of one type on one train.
     */
    private int getSelectedPassengerCount(ArrayList<Integer> passengerIndexs) {
        int count = 0;
        for (int i = 0; i < passengerIndexs.size(); i++) {
            if (passengerIndexs.get(i) == 1) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Maps the short seat labels to full names for the booking screen. "软卧" becomes "动卧" only when
     * isD is true, and any other name is returned unchanged.
     */
    public String formatSeatName(String name, boolean isD) {
        if ("二等".equals(name)) {
            return "二等座";
        } else if ("一等".equals(name)) {
            return "一等座";
        } else if ("商务".equals(name)) {
            return "商务座";
        } else if ("软卧".equals(name)) {
            // isD comes from Common.isDC on the chosen train code.
            if (isD) {
                return "动卧";
            } else {
                return name;
            }
        }
        return name;
    }

    /**
     * Picks the first train in list order that passes the date cutoff, the hour window and the
     * train filter, and that has enough seats of a wanted type. Seat types are tried in ticketList
     * order, so earlier types win. On a match it stores the seat type and the entry and moves to
     * the payload query; otherwise it returns to the countdown.
     */
    public void filterMyTickets(ArrayList<YPInfo> yplist, ArrayList<String> ccList, ArrayList<String> ticketList, int passengerCount) {

        // Used only as a set of train codes; it stays null when no trains were chosen, and then
        // every train passes the train filter.
        HashMap<String, Object> ccHashMap = null;
        if (ccList != null && ccList.size() > 0) {
            ccHashMap = new HashMap<String, Object>();
            for (int i = 0; i < ccList.size(); i++) {
                ccHashMap.put(ccList.get(i), ccList.get(i));
            }
        }

        boolean findTrain = false;

        // Both dates become yyyyMMdd integers. Because the fields are zero-padded from year to
        // day, comparing the numbers gives the same order as comparing the dates.
        int today = Integer.valueOf(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
        int ypDate = Integer.valueOf(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd"));
        // Times are kept as zero-padded "HH:mm" so getMinutes can parse them. For example, hour 8
        // becomes "08:00".
        String now = Common.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
        String formatTimeStart = String.format("%02d:00", getTimeStart());
        String formatTimeEnd = String.format("%02d:00", getTimeEnd());

        for (int i = 0; i < yplist.size() && !findTrain; i++) {

            // Worked cases for the checks below. For today's date at 09:40, a 10:05 train is 25
            // minutes away and is skipped, and a train that already left gives a negative gap and
            // is also skipped. For a later date this check passes. The window includes both ends,
            // and hour 24 gives 1440 minutes, so a whole-day window keeps every train.
            YPInfo ypInfo = yplist.get(i);

            /* 只有在购买今天的票的时候判断，票发时间是否大于当前30分钟*/
            // 如果选中的日期不晚于今天,且发车时间距现在不足30分钟,标记为不可订票
            if (!(ypDate <= today && (getMinutes(ypInfo.getFs()) - getMinutes(now)) < 30)) {

                // 发车时间不在所选时间段内,标记为不可订票
                if (inTimeSlot(ypInfo.getFs(), formatTimeStart, formatTimeEnd)) {

                    // 如获得的车次不包含用户选择的车次,标记为不可订票
                    if (ccHashMap == null || ccHashMap.containsKey(ypInfo.getTrain())) {
                        // The inner break stops at the first seat type with enough tickets; the
                        // outer loop condition then stops the scan of the train list.
                        for (int j = 0; j < ticketList.size(); j++) {
                            String leftStr = ypInfo.getLeftCount(ticketList.get(j));
                            // Because && binds tighter than ||, this reads (numeric and at least
                            // the passenger count) or "有". For example, with 2 passengers, "3" and
                            // "有" pass, while "1" and any other word fail.
                            if (Common.isNumeric(leftStr) && Integer.valueOf(leftStr) >= passengerCount || "有".equals(leftStr)) {

                                setSeatType(ticketList.get(j));
                                setYpInfo(ypInfo);
                                findTrain = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        //有票了? 有,获取预订信息,没有,重新开始
        if (findTrain) {
            // Both outcomes go through the handler, so the next step runs after the current
            // message finishes.
            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
        } else {
            handler.sendEmptyMessage(MSG_REQUERY_PRE);
        }
    }

    /**
     * Both bounds are inclusive. For example, with 08:00–10:00, a 10:00 departure is kept and
     * 10:01 is not.
     */
    private boolean inTimeSlot(String fs, String start, String end) {
        int timeFs = getMinutes(fs);
        return timeFs >= getMinutes(start) && timeFs <= getMinutes(end);
    }

    /**
     * Turns "HH:mm" into minutes since midnight; for example, "07:35" becomes 455. A value without
     * a colon or with non-digits throws.
     */
    private int getMinutes(String time) {

        String[] ss = time.split(":");
        return Integer.valueOf(ss[0]) * 60 + Integer.valueOf(ss[1]);
    }


    /**
     * Returns the index of the first entry whose train code equals cc, or -1 when the list is null
     * or has no such train.
     */
    private int hasThisTrain(String cc, ArrayList<YPInfo> yplist) {
        int index = -1;
        if (yplist != null) {
            for (int i = 0; i < yplist.size(); i++) {
                if (cc.equals(yplist.get(i).getTrain())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * Opens the list with the current choice preselected; picking an item updates both the index
     * used by the countdown and the label.
     */
    public void showFrequency() {
        Common.showListSelector(getContext(), frequencyList, getFrequencyIndex(), new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFrequencyIndex(position);
                tvFrequency.setText(frequencyList.get(getFrequencyIndex()));
            }
        });
    }


    /**
     * Built while the activity is constructed, so it runs on that thread's looper; the worker
     * threads and network callbacks post here, and each step is handled one message at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Open_Progress:
                    // The dialog is built once and reused; testInput resets it to null so that the
                    // next build uses the current `dlgView`.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(dlgView);
                    }

                    String strMessage = msg.getData().getString("msg");

                    // A message with no text hides the text line instead of showing an empty one.
                    if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    }

                    if (!dlgWaitting.isShowing()) {
                        dlgWaitting.show();
                    }
                    break;
                case MSG_Close_Progress:
                    if (dlgWaitting != null)
                        dlgWaitting.cancel();
                    break;
                case MSG_12306_LOGIN_PRE:
                    // Prefills the login screen with the stored account; its result comes back
                    // through onActivityResult as MSG_12306_LOGIN.
                    String defaultUserId = getLocalSettings().getHistory12306().getUserName();
                    String defaultUserPwd = getLocalSettings().getHistory12306().getPassword();
                    Context context = getContext();
                    String[] ss = {"userId", "password"};
                    Common.startActivityForResult(context, Activity12306Login.class,
                            Common.nBundle(ss, new String[]{defaultUserId, defaultUserPwd}), RCODE_12306_LOGIN);
                    break;
                case MSG_12306_GET_CONTACTS:
                    // When no passenger list is cached, it is fetched first. Otherwise login is
                    // marked done and the client gets the saved credentials before the job step
                    // runs.
                    if (getApp().getH12306Passenger() == null) {
                        getContacts();
                    } else {
                        getApp().set12306Login(true);
                        getApp().getH12306().setUserId(mUserId);
                        getApp().getH12306().setPasscode(mPassword);
                        handler.sendEmptyMessage(MSG_12306_JOB);
                    }
                    break;
                case MSG_12306_GET_CONTACTS_OK:
                    if (msg.obj != null) {
                        // Parses the contact reply into the app's passenger list; the entry
                        // flagged as self supplies the name and id number saved with the account.
                        getApp().setH12306Passenger(H12306Constructor.getPassengers((ActionMsg) msg.obj));

                        Passenger self = getMySelf(getApp().getH12306Passenger());
                        String myName = self.getName();
                        String mySfz = self.getIdNo();

                        getLocalSettings().setHistory12306(new Account12306(mUserId, mPassword, myName, mySfz));
                        getLocalSettings().saveAll(getContext());

                        getApp().set12306Login(true);

                        getApp().getH12306().setUserId(mUserId);
                        getApp().getH12306().setPasscode(mPassword);

                        handler.sendEmptyMessage(MSG_12306_JOB);
                    }
                    break;
                case MSG_12306_LOGIN_OK:
                    // Records the login event, stores the user in the app's history, then
                    // continues to the contacts step.
                    MobclickAgent.onEvent(getContext(), "ticket_login", "1");

                    getApp().setLoginUser(new LoginUser(mUserId, mPassword));
                    getApp().add12306User(getApp().get12306Users(), new HistoryLoginUserInfo(mUserId, mPassword, ""));
                    handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
                    break;
                case MSG_12306_LOGIN:
                    // The credentials are kept in fields because the contacts step later saves
                    // them and passes them to the client.
                    mUserId = msg.getData().getString("userid");
                    mPassword = msg.getData().getString("pwd");
                    login(mUserId, mPassword);
                    break;
                case MSG_REQUERY_PRE:
                    // onFailure and filterMyTickets can each queue a tick, so pending ticks are
                    // removed first to keep a single countdown chain running.
                    handler.removeMessages(MSG_REQUERY_PRE);
                    if (!isCancelQP()) {
                        // Example with index 2, which gives a 3-second delay: the counter values
                        // 0, 1 and 2 show 3, 2 and 1 seconds left one second apart, and at 3 the
                        // next scan starts.
                        int timeDalay = getFrequencyIndex() + 1;
                        if (secondCounter >= timeDalay) {
                            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
                        } else {
                            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("%d秒后刷新", (timeDalay - secondCounter))));
                            secondCounter++;
                            handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);
                        }
                    }
                    break;
                case MSG_GET_LEFT_TICKET_OK:
                    if (!isCancelQP()) {
                        setYPList(H12306Constructor.getYPInfo((ActionMsg) msg.obj));
                        // With no seat types chosen, every known type from YPInfo is tried, in
                        // that list's order.
                        ArrayList<String> tmpSelectedSeatTypes = null;
                        if (getSelectedSeatTypes() != null && getSelectedSeatTypes().size() > 0) {
                            tmpSelectedSeatTypes = getSelectedSeatTypes();
                        } else {
                            tmpSelectedSeatTypes = YPInfo.getSeatDiscri();
                        }
                        filterMyTickets(getYPList(), getSelectedTrains(), tmpSelectedSeatTypes, getSelectedPassengerCount(getSelectedIndexs()));
                    }
                    break;
                case MSG_GET_LEFT_TICKET:
                    // Dropping pending scan requests prevents two queries from running at once;
                    // the booking hours are checked again before every scan.
                    handler.removeMessages(MSG_GET_LEFT_TICKET);

                    if (Common.is12306OpenBookTime(getApp().getSVRSettings())) {
                        if (!isCancelQP()) {
                            // The countdown restarts from zero and the scan number rises before
                            // the worker thread sends the query.
                            secondCounter = 0;
                            looperCount++
                            ;
                            requestYuPiaoInfosNoPayLoad(getFz(), getDz(), getRq());
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_CANCEL_QP);
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitBookTip(getApp().getSVRSettings())));
                    }

                    break;
                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD:
                    // Second query, with the ticket type, returns entries that carry the payload
                    // needed to lock a ticket.
                    if (!isCancelQP()) {
                        requestYuPiaoInfos(getFz(), getDz(), getRq(), getTicketType());
                    }
                    break;
                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK:
                    if (!isCancelQP()) {
                        setYPList(H12306Constructor.getYPInfo((ActionMsg) msg.obj));
                        // The train chosen by the filter must still be in the new list and have a
                        // non-empty payload; otherwise the loop returns to the countdown.
                        int index = hasThisTrain(getYpInfo().getTrain(), getYPList());
                        if (index >= 0 && !TextUtils.isEmpty(getYPList().get(index).getPayLoad())) {
                            getApp().setYpInfo(getYpInfo());
                            getApp().getYpInfo().setPayLoad(getYPList().get(index).getPayLoad());
                            handler.sendEmptyMessage(MSG_12306_LOCK_TICKET);
                        } else {
                            handler.sendEmptyMessage(MSG_REQUERY_PRE);
                        }
                    }
                    break;
                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL:
                    Common.showDialog(getContext(), "提示", "信息查询失败,请重试", "确定", null, true, null);
                    break;
                case MSG_12306_LOCK_TICKET:
                    if (!isCancelQP()) {
                        // Locks using the payload of the chosen entry and the ticket type received
                        // from the calling screen.
                        String ticketPayload = getYpInfo().getPayLoad();
                        String passengerType = getTicketType();
                        lockTicket(ticketPayload, passengerType);
                    }
                    break;
                case MSG_12306_LOCK_TICKET_OK:
                    if (!isCancelQP()) {
                        // The PJ info request is only queued here, so the bundle below is complete
                        // before MSG_GET_PJINFO is handled on this same thread.
                        handler.sendEmptyMessage(MSG_GET_PJINFO);

                        getApp().setH12306Seat(H12306Constructor.getSeatInfo((ActionMsg) msg.obj));
                        aBundle = new Bundle();
                        // The travel date is formatted as month, day and weekday for the booking
                        // screen.
                        aBundle.putString("rq", Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日 EEE"));
                        aBundle.putString("defaultSeatName", formatSeatName(getSeatType(), Common.isDC(getYpInfo().getTrain())));
                        aBundle.putIntegerArrayList("selectedPassengers", getSelectedIndexs());
                    }
                    break;
                case MSG_PASSENGER_SELECTOR:
                    Bundle data = new Bundle();
                    // Sends the current selection so the picker can show it; the result returns
                    // with RCODE_SELECT_PASSENGER.
                    data.putIntegerArrayList("selectedPassengers", getSelectedIndexs());
                    Common.startActivityForResult(getContext(), ActivityPassengerSelector.class,
                            data, RCODE_SELECT_PASSENGER);
                    break;
                case MSG_12306_JOB_OK:
                    // 打开乘客选择
                    handler.sendEmptyMessage(MSG_PASSENGER_SELECTOR);
                    break;
                case MSG_12306_JOB:
                    // The local auto-insurance setting becomes the job request's 1 or 0 flag.
                    job(getLocalSettings().isAutoPickBaoXian() ? true : false);
                    break;

            case MSG_CANCEL_QP:
                    // Stops the loop: sets the flag that every step checks, resets both counters,
                    // detaches the callbacks from the shared client and closes the dialog.
                    setCancelQP(true);
                looperCount = 0;
                secondCounter = 0;
                getApp().getH12306().setINetWorkHandler(null);
                handler.sendEmptyMessage(MSG_Close_Progress);
                break;
            case MSG_DisplayMessage:
                String toastStr = msg.getData().getString("msg");
                // Uses SDToast for short messages such as the login and booking-hour tips.
                Toast toast = SDToast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
                toast.show();
                break;
            case MSG_GET_PJINFO:
                // The PJ info URL comes from the entry stored in the app after the payload step.
                getPJInfo(getApp().getYpInfo().getPJInfoURL());
                break;
            case MSG_GET_PJINFO_OK:
                // 进入购票页面
                Common.startActivity(getContext(), ActivityBook.class, aBundle);
                // The booking screen is started first, then this screen closes and reports
                // RESULT_OK to its caller.
                setResult(RESULT_OK);
                finish();
                break;
        }
        }
    };

    /**
     * Returns the first passenger flagged as self, or null when none is flagged.
     */
    public Passenger getMySelf(ArrayList<Passenger> passengers) {
        Passenger mySelf = null;
        for (int i = 0; i < passengers.size(); i++) {
            Passenger passenger = passengers.get(i);
            if (passenger.isSelf()) {
                mySelf = passenger;
                break;
            }
        }
        return mySelf;
    }

    public void login(final String userId, final String pwd) {
        new Thread() {
            @Override
            public void run() {
                String newUserId = userId;
                String newPwd = pwd;
                try {
                    // If encoding throws, the raw values are used; the tag is set before execute
                    // so the reply is routed as a login.
                    newUserId = URLEncoder.encode(userId, "utf-8");
                    newPwd = URLEncoder.encode(pwd, "utf-8");
                } catch (Exception e) {
                }
                String url = String.format(Keys.URL_SERVER + "/12306/login?username=%s&passwd=%s", newUserId, newPwd);
                getActionTag().setTag(ActionTag.Tag.LOGIN);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * Fetches the account's passenger list; a successful reply becomes MSG_12306_GET_CONTACTS_OK.
     */
    public void getContacts() {
        new Thread() {
            public void run() {
                String url = Keys.URL_SERVER + "/12306/passenger";
                getActionTag().setTag(ActionTag.Tag.CONTACTS);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    public void job(final boolean autoInsurance) {
        // Registers the callbacks before starting the thread, so the job reply reaches this screen
        // even if a cancel had detached them.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        new Thread() {
            @Override
            public void run() {
                // auto_insurance is sent as 1 or 0.
                String url = String.format(Keys.URL_SERVER + "/12306/common/job?auto_insurance=%d", autoInsurance ? 1 : 0);
                getActionTag().setTag(ActionTag.Tag.USER_JOB);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * Ticks counted since the last scan started; compared with the interval in MSG_REQUERY_PRE and
     * reset by each scan and by cancel.
     */
    int secondCounter;

    // 先查询不带payload的余票列表
    public void requestYuPiaoInfosNoPayLoad(final String fz, final String dz, final String rq) {
        new Thread() {
            public void run() {
                // The search settings go as one JSON string in the "params" form field; the rFlag
                // key always carries the same fixed value.
                JSONObject json = new JSONObject();
                try {
                    json.put("startstation", fz);
                    json.put("endstation", dz);
                    json.put("date", rq);
                    json.put("rFlag", "rFlag");
                } catch (Exception e) {
                }

                getActionTag().setTag(ActionTag.Tag.LEFT_TICKET_NO_PAYLOAD);
                String url = Keys.URL_SERVER + "/12306/common/leftticketinfo";
                getApp().getH12306().execute(url, new String[]{"params"}, new String[]{json.toString()});
            }
        }.start();
    }

    /**
     * Payload query: the stations are URL-encoded, while the date goes as it is, with type QB and
     * a whole-day window. The app's own hour filter was already applied in filterMyTickets.
     */
    public void requestYuPiaoInfos(final String fz, final String dz, final String rq, final String passengerType) {
        new Thread() {
            public void run() {
                Looper.prepare();
                String newFz = fz;
                String newDz = dz;
                try {
                    newFz = URLEncoder.encode(fz, "utf-8");
                    newDz = URLEncoder.encode(dz, "utf-8");
                } catch (Exception e) {
                }
                String url = String.format(Keys.URL_SERVER + "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s",
                        newFz, newDz, rq, "QB", "00:00--24:00", passengerType);
                getActionTag().setTag(ActionTag.Tag.LEFT_TICKET);
                getApp().getH12306().execute(url);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }


    public ArrayList<Integer> getSelectedIndexs() {
        return selectedIndexs;
    }


    public void setSelectedIndexs(ArrayList<Integer> selectedIndexs) {
        this.selectedIndexs = selectedIndexs;
    }

    /**
     * Created on first use; the worker threads and the callbacks share this single instance.
     */
    public ActionTag getActionTag() {
        if (actionTag == null) {
            actionTag = new ActionTag();
        }
        return actionTag;
    }

    public void setActionTag(ActionTag actionTag) {
        this.actionTag = actionTag;
    }

    /**
     * Starts at the current time the first time it is read.
     */
    public Calendar getCalToday() {
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        return calToday;
    }

    /**
     * Parses yyyy-MM-dd; any failure, including a null date, is swallowed and leaves the calendar
     * unchanged.
     */
    public void setCalendarDate(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            getCalToday().setTime(d);
        } catch (Exception e) {
        }
    }

    public void setCalendarDate(long date) {
        try {
            getCalToday().setTimeInMillis(date);
        } catch (Exception e) {
        }
    }

    public int getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(int timeStart) {
        this.timeStart = timeStart;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
    }

    public int getFrequencyIndex() {
        return frequencyIndex;
    }

    public void setFrequencyIndex(int frequencyIndex) {
        this.frequencyIndex = frequencyIndex;
    }

    public String getFz() {
        return fz;
    }

    public void setFz(String fz) {
        this.fz = fz;
    }

    public String getDz() {
        return dz;
    }

    public void setDz(String dz) {
        this.dz = dz;
    }

    public String getRq() {
        return rq;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public ArrayList<YPInfo> getYPList() {
        return YPList;
    }

    public void setYPList(ArrayList<YPInfo> yPList) {
        YPList = yPList;
    }

    public YPInfo getYpInfo() {
        return ypInfo;
    }

    public void setYpInfo(YPInfo ypInfo) {
        this.ypInfo = ypInfo;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public boolean isCancelQP() {
        return cancelQP;
    }

    public void setCancelQP(boolean cancelQP) {
        this.cancelQP = cancelQP;
    }

    public ArrayList<String> getSelectedSeatTypes() {
        return selectedSeatTypes;
    }

    public void setSelectedSeatTypes(ArrayList<String> selectedSeatTypes) {
        this.selectedSeatTypes = selectedSeatTypes;
    }

    public ArrayList<String> getSelectedTrains() {
        return selectedTrains;
    }

    public void setSelectedTrains(ArrayList<String> selectedTrains) {
        this.selectedTrains = selectedTrains;
    }

    /**
     * Created on first use with this activity.
     */
    public AOkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AOkHttpClient(this);
        }
        return httpClient;
    }

    public void setHttpClient(AOkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Fetches PJ info on a worker thread and attaches it to the app's entry when parsing succeeds.
     * Any failure is only printed, and MSG_GET_PJINFO_OK is sent either way, so the booking screen
     * opens with or without PJ info.
     */
    public void getPJInfo(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = getHttpClient().httpGET(url);
                    PJInfo pjInfo = HConstructor.getPJInfo(new JSONObject(jsonString));
                    if (pjInfo != null) {
                        getApp().getYpInfo().setPj(pjInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_GET_PJINFO_OK);
            }
        }.start();
    }


    /**
     * Callbacks from the shared client for whatever request last set `actionTag`; each one first
     * checks the cancel flag, so late replies after a cancel do nothing.
     */
    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

        @Override
        public void onStart() {
            if (isCancelQP()) {
                return;
            }
            // A scan swaps in the layout with a cancel button and shows the scan number; payload
            // and lock steps keep the current view and only change the text.
            if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET_NO_PAYLOAD) {
                dlgView = View.inflate(getContext(), R.layout.dlg_waitting_qp, null);
                dlgView.findViewById(R.id.tv_cancel).setOnClickListener(mCancelQPClickListener);
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在进行第%d次扫描", looperCount)));
            } else if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET) {
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在获取预订信息")));
            } else if (getActionTag().getTag() == ActionTag.Tag.LOCK_TICKET) {
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在锁定车票", looperCount)));
            } else {
                // Every other request, such as login, contacts or job, uses the plain waiting
                // layout with no text.
                dlgView = View.inflate(getContext(), R.layout.dlg_waitting, null);
                handler.sendEmptyMessage(MSG_Open_Progress);
            }
        }

        @Override
        public void onFinish(ActionMsg mActionMsg) {
            if (isCancelQP()) {
                return;
            }
            // Only a DONE state moves the flow on. The scan and payload replies leave the dialog
            // open because the loop continues, while login, contacts, job and lock close it.
            if (mActionMsg.getState() == ActionMsg.ActionState.DONE) {
                switch (getActionTag().getTag()) {
                    case LOGIN:
                        handler.sendMessage(Common.nMessage(MSG_12306_LOGIN_OK, mActionMsg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                    case CONTACTS:
                        handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, mActionMsg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                    case USER_JOB:
                        handler.sendMessage(Common.nMessage(MSG_12306_JOB_OK, mActionMsg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                    case LEFT_TICKET_NO_PAYLOAD:
                        handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_OK, mActionMsg));
                        break;
                    case LEFT_TICKET:
                        handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK, mActionMsg));
                        break;
                    case LOCK_TICKET:
                        handler.sendMessage(Common.nMessage(MSG_12306_LOCK_TICKET_OK, mActionMsg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                }
            }
        }

        @Override
        public void onSuccess(HttpResponse response) {
        }

        @Override
        public void onFailure(Exception e) {
            if (isCancelQP()) {
                return;
            }
            String mFailureInformation;
            // For UException the localized message is shown; for any other exception the message
            // and class name are shown.
            if (e instanceof UException) {
                mFailureInformation = e.getLocalizedMessage();
            } else {
                mFailureInformation = e.getMessage() + "\n" + e.getClass().toString();
            }

            // A failed job still opens the passenger picker, exactly as a successful one does.
            if (getActionTag().getTag() == ActionTag.Tag.USER_JOB) {
                handler.sendEmptyMessage(MSG_12306_JOB_OK);
            } else if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET_NO_PAYLOAD) {

                // Failed scan, payload or lock steps show a short note and go back to the
                // countdown after one second, so the loop keeps running.
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("车票查询失败")));
                handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);
            } else if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET) {

                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("车票查询失败")));
                handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);
            } else if (getActionTag().getTag() == ActionTag.Tag.LOCK_TICKET) {
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("车票锁定失败")));
                handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);

            } else {
                // Other failures, such as login or contacts, close the dialog and show the error
                // text with HTML markup removed.
                handler.sendEmptyMessage(MSG_Close_Progress);
                final String s = mFailureInformation;
                // The toast is posted through the handler so it is shown from the handler's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), Html.fromHtml(s).toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // The client's pause, resume and cancel notices only close or reopen the dialog, and only
        // while no cancel is in effect.
        @Override
        public void onPause() {
            if (isCancelQP()) {
                return;
            }
            handler.sendEmptyMessage(MSG_Close_Progress);
        }

        @Override
        public void onResume() {
            if (isCancelQP()) {
                return;
            }
            handler.sendEmptyMessage(MSG_Open_Progress);
        }

        @Override
        public void onCancel() {
            if (isCancelQP()) {
                return;
            }
            handler.sendEmptyMessage(MSG_Close_Progress);
        }
    };


    /**
     * Sends the lock request on a worker thread; its reply is routed by the LOCK_TICKET tag.
     */
    public void lockTicket(final String ticketPayload, final String passengerType) {
        new Thread() {
            @Override
            public void run() {
                String newTicketPayload = ticketPayload;
                try {
                    newTicketPayload = URLEncoder.encode(ticketPayload, "utf-8");
                } catch (Exception e) {

                }
                // Only the payload is URL-encoded; if encoding throws, the raw payload is used,
                // and the ticket type is appended as it is.
                String url = Keys.URL_SERVER + "/12306/orderticket?payload=" + newTicketPayload + "&p_t=" + passengerType;
                getActionTag().setTag(ActionTag.Tag.LOCK_TICKET);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * Attached to the cancel button of the scan dialog layout; it stops the loop through
     * MSG_CANCEL_QP.
     */
    private View.OnClickListener mCancelQPClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(MSG_CANCEL_QP);
        }
    };

}
