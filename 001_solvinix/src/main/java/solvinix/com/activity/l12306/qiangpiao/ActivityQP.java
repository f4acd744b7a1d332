/*
 * Runs a ticket-grabbing screen. The user picks the route, date, hour window, trains, seat kinds,
 * passengers and a refresh interval, and the screen then keeps querying remaining tickets through
 * the app's shared H12306 client until it finds a ticket it can lock. Each network call runs on a
 * new thread and records what it is in the single actionTag. The shared mINetWorkHandler callbacks
 * turn each result into a message for the main-thread handler, which moves the state machine
 * forward. A successful run goes: scan without payload, local filter, second query with payload,
 * ticket lock, price fetch, then the booking screen; a miss or a failure falls back to a countdown
 * and a new scan. The cancelQP flag is checked at each step, so cancelling or leaving stops the
 * loop and drops late callbacks, and testInput clears it and registers the callbacks again.
 */
package solvinix.com.activity.l12306.qiangpiao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.utils.OkHttpUtil;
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
import solvinix.com.activity.DateWidget;
import solvinix.com.activity.ZMInputActivity;
import solvinix.com.activity.l12306.Activity12306Login;
import solvinix.com.activity.l12306.ActivityBook;
import solvinix.com.activity.l12306.ActivityPassengerSelector;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.pojo.PJInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.PiaoJiaRequest;
import solvinix.com.utils.h12306.beans.LoginUser;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

/**
 * Function：抢票页面
 * <p/>
 * 页面流程
 * 填写起始地址---》选择乘车日期---》选择车次---》点击开始抢票
 *
 */
public class ActivityQP extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult, which onActivityResult branches on. The date
     * picker branch there uses the literal 0x901, which equals RCODE_DATEPICKER.
     */
    final int RCODE_DATEPICKER = 0x901;//日期选择
    final int RCODE_TRAIN_TYPE_SELECTOR = 0x100;//车型选择
    final int RCODE_12306_LOGIN = 0x702;//12306登录
    final int RCODE_SELECT_PASSENGER = 0x703;//选择乘客
    final int RCODE_SELECT_CC = 0x704;//选择车次
    final int RCODE_SELECT_ZM = 0x705;//选择站名

    /**
     * Message codes for the handler below. They must all differ because they share one switch.
     * testInput sends 4098 directly, which is the value of MSG_Close_Progress (0x1002).
     */
    final int MSG_Open_Progress = 0x1001;
    final int MSG_Close_Progress = 0x1002;
    final int MSG_DisplayMessage = 0x1003;
    final int MSG_12306_LOGIN_PRE = 0x599;//打开12306登录页面
    final int MSG_12306_LOGIN = 0x600;//12306登录
    final int MSG_12306_LOGIN_OK = 0x601;//12306登录成功
    final int MSG_12306_GET_CONTACTS = 0x602;//获取12306联系人
    final int MSG_12306_GET_CONTACTS_OK = 0x603;//获取12306联系人成功
    final int MSG_12306_JOB = 0x611;//用户任务
    final int MSG_12306_JOB_OK = 0x612;//用户任务完成回调
    final int MSG_PASSENGER_SELECTOR = 0x613;//选择乘客
    final int MSG_GET_LEFT_TICKET = 0x1006;//获取可用车次
    final int MSG_GET_LEFT_TICKET_OK = 0x1007;//获取可用车次成功
    final int MSG_GET_LEFT_TICKET_FAIL = 0x1008;//获取可用车次失败
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD = 0x1009;//获取含payLoad信息的car数据
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK = 0x1010;//获取可用车次成功含payLoad
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL = 0x1011;//获取可用车次失败含payLoad
    final int MSG_12306_LOCK_TICKET = 0x608;//Step3-锁定一张车票
    final int MSG_12306_LOCK_TICKET_OK = 0x609;//锁定一张车票成功
    final int MSG_REQUERY_PRE = 0x610;//重新预定初始化
    final int MSG_CANCEL_QP = 0x614;//取消抢票
    final int MSG_GET_PJINFO = 0x706;//获取票价信息
    final int MSG_GET_PJINFO_OK = 0x707;//获取票价信息成功

    /**
     * Hour bounds of the departure window, from 0 to 24. The pair 0 and 24 means the whole day and
     * hides tvTime; filterMyTickets turns both bounds into "HH:00" strings.
     */
    int timeStart;//起始时间
    int timeEnd;//结束时间
    /**
     * Zero-based position in frequencyList. The wait between scans in seconds is index + 1, so the
     * default 2 gives a 3-second countdown.
     */
    int frequencyIndex;

    /**
     * Labels "1秒" to "10秒", filled by iniViews; each position lines up with a frequencyIndex
     * value.
     */
    ArrayList<String> frequencyList = new ArrayList<String>();
    TitleBarView titleBarView;

    /**
     * Built lazily by MSG_Open_Progress around whatever dlgView holds at that moment. Setting it
     * to null forces the next open to build a new dialog with a newer layout.
     */
    Dialog dlgWaitting = null;
    /**
     * Content view of the waiting dialog. onStart in mINetWorkHandler swaps in the grabbing layout
     * with a cancel button for scans and the plain layout for login, contacts and job requests.
     */
    View dlgView;
    Calendar calToday = null;
    TextView tvTrainType, tvPassenger, tvDate, tvTime, tvTrain, tvFrequency, tvFz, tvDz;
    /**
     * One flag per entry of the app's passenger list, in the same order; 1 marks a chosen
     * passenger.
     */
    ArrayList<Integer> selectedIndexs;//选择的乘客
    ArrayList<String> selectedSeatTypes;//选择的席别类型
    /**
     * Chosen train numbers; null or empty means any train passes the filter.
     */
    ArrayList<String> selectedTrains;//选择的车次
    /**
     * Set by MSG_12306_LOGIN and read again on success, where they are saved and handed to the
     * H12306 client.
     */
    String mUserId;//用户名
    String mPassword;//密码
    String fz;//发站
    String dz;//到站
    /**
     * Travel date as yyyy-MM-dd, kept on the same day as calToday through setCalendarDate.
     */
    String rq;
    String ticketType;//乘客类型
    String seatType; //抢票的坐席类型
    /**
     * Latest parsed query result. The payload query replaces it in
     * MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK.
     */
    ArrayList<YPInfo> YPList;//车辆信息
    /**
     * Train picked by filterMyTickets. Its train number is looked up again in the payload result
     * before the ticket is locked.
     */
    YPInfo ypInfo;
    /**
     * Read by every network callback and by most handler steps; true stops the polling loop.
     */
    boolean cancelQP;//标识是否取消抢票
    /**
     * Seconds already counted in the current countdown; reset to 0 each time a scan starts.
     */
    int secondCounter;//秒标识
    /**
     * Scan number shown in the dialog. It goes up before each scan and MSG_CANCEL_QP resets it.
     */
    int looperCount;//轮询标识
    /**
     * Names the request in flight. There is one shared instance, so a newer request overwrites the
     * tag that the callbacks read.
     */
    ActionTag actionTag;
    /**
     * Extras for the booking screen. They are built when the ticket is locked and used once the
     * price fetch has finished.
     */
    Bundle aBundle;
    OkHttpUtil httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qp_pre);
        // An intent extra wins only when it is non-empty; otherwise the default applies. The
        // default date is the current time plus 24 hours, which is tomorrow.
        setFz(getIntentStringExtra("fz", "上海"));
        setDz(getIntentStringExtra("dz", "北京"));
        setRq(getIntentStringExtra("rq", DateUtils.getCurrentDateTime(System.currentTimeMillis() + (24 * 3600 * 1000), "yyyy-MM-dd")));
        setTicketType(getIntentStringExtra("ticketType", "0"));
        iniViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The shared client holds one callback object. Setting it on every resume makes results of
        // requests started here reach mINetWorkHandler again.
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
        // The callback is cleared only if it is still this screen's object, so a callback
        // registered by another screen stays in place.
        if (getApp().getH12306().getINetWorkHandler() == mINetWorkHandler) {
            getApp().getH12306().setINetWorkHandler(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return changes nothing. Every branch reads extras from data, and data is
        // only read on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == RCODE_TRAIN_TYPE_SELECTOR) {
                // The joined seat list is saved under qpSeats so that iniViews restores it on the
                // next visit. An empty selection shows 不限.
                setSelectedSeatTypes(data.getStringArrayListExtra("selectdSeats"));
                String stSelectedSeats = getSelectedSiteTypes(getSelectedSeatTypes());
                SharedPreferencesUtils.dbSetValue(getContext(), "qpSeats", stSelectedSeats);
                tvTrainType.setText(TextUtils.isEmpty(stSelectedSeats) ? "不限" : stSelectedSeats);
            } else if (requestCode == RCODE_SELECT_PASSENGER) {
                setSelectedIndexs(data.getIntegerArrayListExtra("selectedPassengers"));
                // The label shows the names of the passengers flagged 1, joined with commas.
                String stSelectedPassenger = getSelectedPassengers(getSelectedIndexs(), true);
                tvPassenger.setText(stSelectedPassenger);
            } else if (requestCode == RCODE_12306_LOGIN) {
                String userid = data.getStringExtra("userid");
                String pwd = data.getStringExtra("pwd");
                // Empty credentials only show a toast. Otherwise the login request goes through
                // the handler's MSG_12306_LOGIN step.
                if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(pwd)) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请正确填写账号和密码"));
                } else {
                    Message m = Common.nMessage(MSG_12306_LOGIN, new String[]{"userid", "pwd"}, new String[]{userid, pwd});
                    handler.sendMessage(m);
                }
            } else if (requestCode == 0x901) {
                // The picker's millis go into calToday first and rq is then formatted from it, so
                // both hold the same day. A missing extra keeps the current calToday time.
                setCalendarDate(data.getLongExtra(DateWidget.KEY_TIME_MILLIS, getCalToday().getTimeInMillis()));
                setRq(DateUtils.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd"));

                // Missing hour extras fall back to the full day, 0 to 24, which hides tvTime. For
                // example, 8 and 12 show "08:00--12:00".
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
                setSelectedTrains(data.getStringArrayListExtra("selectedTrains"));
                String selectedTrains = getSelectedTrains(getSelectedTrains());
                tvTrain.setText(TextUtils.isEmpty(selectedTrains) ? "不限" : selectedTrains);
            } else if (requestCode == RCODE_SELECT_ZM) {
                // where tells which field the station picker filled: 0 is departure, 1 is arrival,
                // and 2 is both, given as "from,to". For example, with where 2 the value "A,B"
                // sets A as departure and B as arrival.
                int where = data.getIntExtra("where", 0);
                String zm = data.getStringExtra("zm");
                if (where == 0) {//发站
                    tvFz.setText(zm);
                    setFz(zm);
                } else if (where == 1) {//到站
                    tvDz.setText(zm);
                    setDz(zm);
                } else if (where == 2) {//同时修改
                    tvFz.setText(zm.split(",")[0]);
                    tvDz.setText(zm.split(",")[1]);

                     /*设置发站、到站*/
                    setFz(tvFz.getText().toString());
                    setDz(tvDz.getText().toString());
                }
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

        // Builds the ten interval labels; label i+1 seconds sits at index i.
        for (int i = 0; i < 10; i++) {
            frequencyList.add(String.format("%d秒", i + 1));
        }

        // calToday is parsed from rq so that the date picker and the filter both start from the
        // intent's date.
        setCalendarDate(getRq());
        tvDate.setText(getRq());
        setTimeStart(0);
        setTimeEnd(24);
        // The default refresh interval is 3 seconds (index 2 + 1).
        setFrequencyIndex(2);
        setCancelQP(false);
        tvFz.setText(getFz());
        tvDz.setText(getDz());

        //初始化车型
        String trainType = SharedPreferencesUtils.dbGetString(getContext(), "qpSeats", null);
        tvTrainType.setText(TextUtils.isEmpty(trainType) ? "不限" : trainType);
        setSelectedSeatTypes(getSelectedTrains(trainType));
        // The plain waiting layout stays in place until a scan swaps in the grabbing layout.
        dlgView = View.inflate(getContext(), R.layout.dlg_waitting, null);
    }

    public void onBackClick(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the panels and buttons of the layout and from the title bar's
        // right button.
        int id = view.getId();
        if (id == R.id.pnl_traintype) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectdSeats", getSelectedSeatTypes());
            Common.startActivityForResult(getContext(), ActivityQPSeatTypeSelector.class, bundle, RCODE_TRAIN_TYPE_SELECTOR);
        } else if (id == R.id.pnl_passenger) {
            // Passengers can be picked only within the open hours given by server settings. A
            // logged-in user goes straight to the selector; otherwise login, contacts and job run
            // first and end at the selector.
            if (Common.is12306OpenTime(getApp().getSVRSettings())) {
                if (getApp().is12306Login()) {
                    handler.sendEmptyMessage(MSG_PASSENGER_SELECTOR);
                } else {
                    handler.sendEmptyMessage(MSG_12306_LOGIN_PRE);
                }
            } else {
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitLoginTip(getApp().getSVRSettings())));
            }
        } else if (id == R.id.pnl_date) {
            // The picker gets the current date and hours, the presale day count from server
            // settings as afterDays, 0 as beforeDays, and remixMode true. The chosen hours come
            // back in onActivityResult.
            String[] bKeys = new String[]{DateWidget.KEY_TIME_MILLIS, "afterDays", "beforeDays", DateWidget.KEY_TIME_START, DateWidget.KEY_TIME_END, "remixMode"};
            Object[] oValues = new Object[]{getCalToday().getTimeInMillis(), getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet(), 0, getTimeStart(), getTimeEnd(), true};
            Common.startActivityForResult(this, DateWidget.class, Common.nBundle(bKeys, oValues), RCODE_DATEPICKER);
        } else if (id == R.id.pnl_cc) {
            String logValues = String.format("发站:%s,到站:%s,日期:%s,TS:%s,TE:%s", getFz(), getDz(), getRq(), getTimeStart(), getTimeEnd());
            LogPrinter.v(logValues);
            // The train selector receives the same route, date and hour window that the scan will
            // use.
            String[] bkeys = new String[]{"fz", "dz", "rq", "timeStart", "timeEnd"};
            Object[] oValues = new Object[]{getFz(), getDz(), getRq(), getTimeStart(), getTimeEnd()};
            Common.startActivityForResult(this, ActivityQPCCSelector.class, Common.nBundle(bkeys, oValues), RCODE_SELECT_CC);
        } else if (id == R.id.pnl_frequency) {
            showFrequency();
        } else if (id == R.id.pnl_fz) {
            Common.startActivityForResult(getContext(), ZMInputActivity.class, Common.nBundle("where", 0), RCODE_SELECT_ZM);
        } else if (id == R.id.pnl_dz) {
            Common.startActivityForResult(getContext(), ZMInputActivity.class, Common.nBundle("where", 1), RCODE_SELECT_ZM);
        } else if (id == R.id.tv_ok) {
            testInput();
        } else if (id == R.id.pnl_btn_rigth) {
            finish();
        } else if (id == R.id.iv_fx) {//方向变动
            // The shake animation gives feedback on the tap. The swap then exchanges departure and
            // arrival in both the fields and the labels.
            final ImageView mImageView = (ImageView) view;
            Animation mShakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_shake_x);
            mImageView.startAnimation(mShakeAnimation);

            String mTempFZ = getFz();
            setFz(getDz());
            setDz(mTempFZ);
            tvFz.setText(getFz());
            tvDz.setText(getDz());
        }
    }

    /**
     * Requires a date and a non-empty passenger list, then starts grabbing only inside the booking
     * hours from server settings; outside them it shows the prohibition tip.
     */
    private void testInput() {
        if (TextUtils.isEmpty(getRq())) {
            Toast.makeText(getContext(), "请选择乘车日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (getSelectedIndexs() == null || getSelectedIndexs().size() <= 0) {
            Toast.makeText(getContext(), "请选择购票乘客", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Common.is12306OpenBookTime(getApp().getSVRSettings())) {
            // 4098 equals MSG_Close_Progress. That message is handled later on the main thread.
            // dlgWaitting is cleared now so that the next MSG_Open_Progress builds a new dialog
            // around the current dlgView.
            handler.sendEmptyMessage(4098);//关闭上次打开的dialog
            dlgWaitting = null;
            // Clearing the flag and registering the callbacks again undoes an earlier
            // MSG_CANCEL_QP, which detached them.
            setCancelQP(false);
            getApp().getH12306().setINetWorkHandler(mINetWorkHandler);//重新设置INetWorkHandler
            // Starts the polling loop with its first scan.
            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
        } else {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitBookTip(getApp().getSVRSettings())));
        }
    }

    /**
     * 功能：获取选择的车次
     *
     * @param selectedTrains
     * @return
     */
    private String getSelectedTrains(ArrayList<String> selectedTrains) {
        // Joins the list with commas and drops the trailing one; for example, ["G1","G3"] gives
        // "G1,G3". A null or empty list gives "".
        StringBuilder builderSelectedTrains = new StringBuilder();
        if (selectedTrains != null && selectedTrains.size() > 0) {
            for (int i = 0; i < selectedTrains.size(); i++) {
                builderSelectedTrains.append(selectedTrains.get(i) + ",");
            }
            if (builderSelectedTrains.length() > 0) {
                builderSelectedTrains.deleteCharAt(builderSelectedTrains.length() - 1);
            }
        }
        return builderSelectedTrains.toString();
    }

    /**
     * 功能：将SharedPreferencesUtils获取到的车次文本转换为对应的{@link ArrayList<String>}
     *
     * @param selectedTrainsText
     * @return
     */
    private ArrayList<String> getSelectedTrains(String selectedTrainsText) {
        // Splits comma-separated text into a new list; null or empty text gives an empty list,
        // never null.
        ArrayList<String> mTemp = new ArrayList<String>();
        if (!TextUtils.isEmpty(selectedTrainsText)) {
            String[] mArrays = selectedTrainsText.split(",");
            for (int i = 0; i < mArrays.length; i++) {
                mTemp.add(mArrays[i]);
            }
        }
        return mTemp;
    }

    /**
     * 功能:获取选择的购票乘客
     *
     * @param _SelectedIndexs ：选择乘客的位置集合（该集合的长度和总共乘客集合一致）
     * @param byName          :true-使用乘客姓名 false-使用乘客身份证号
     * @return
     */
    private String getSelectedPassengers(ArrayList<Integer> _SelectedIndexs, boolean byName) {
        // Walks the flag list against the app's passenger list by index. For example, flags
        // [1,0,1] with names A, B, C give "A,C". The two lists must have matching order.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _SelectedIndexs.size(); i++) {
            if (_SelectedIndexs.get(i) == 1) {
                if (byName) {
                    sb.append(getApp().getH12306Passenger().get(i).getName() + ",");
                } else {
                    sb.append(getApp().getH12306Passenger().get(i).getIdNo() + ",");
                }
            }
        }
        //remove last ","
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 功能:获取以,号隔开的字符串
     *
     * @param _arraySeat ：字符数组
     * @return
     */
    private String getSelectedSiteTypes(ArrayList<String> _arraySeat) {
        // Joins the seat names with commas, without a trailing comma; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _arraySeat.size(); i++) {
            sb.append(_arraySeat.get(i) + ",");
        }
        //remove last ","
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Counts the flags equal to 1; this count is the number of seats a train must have left.
     */
    private int getSelectedPassengerCount(ArrayList<Integer> _SelectedIndexs) {
        int iCount = 0;
        for (int i = 0; i < _SelectedIndexs.size(); i++) {
            if (_SelectedIndexs.get(i) == 1) {
                iCount++;
            }
        }
        return iCount;
    }

    /**
     * Maps short seat names from the scan to full names for the booking screen; unknown names pass
     * through unchanged. For example, "软卧" gives "动卧" when isDC is true and stays "软卧" when it is
     * false.
     */
    public String formatSeatName(String seatName, boolean isDC) {
        if ("二等".equals(seatName)) {
            return "二等座";
        } else if ("一等".equals(seatName)) {
            return "一等座";
        } else if ("商务".equals(seatName)) {
            return "商务座";
        } else if ("软卧".equals(seatName) && isDC) {
            return "动卧";//D开头的车仓都是动
        }
        return seatName;
    }

    /**
     * 功能:筛选我要的票，筛选规则[时间筛选和车次选择]
     *
     * @param _ypInfos             : 总共可选车次
     * @param _selectedTrains      ：选择的车次
     * @param _ticketSelectedSeats : 选择的席位
     * @param selectedCount        ： 选择的乘客数量
     */
    public void filterMyTickets(ArrayList<YPInfo> _ypInfos, ArrayList<String> _selectedTrains, ArrayList<String> _ticketSelectedSeats, int selectedCount) {
        // The selected train numbers go into a map used as a set. A null map means there is no
        // train filter.
        HashMap<String, String> hmTrains = null;
        if (_selectedTrains != null && _selectedTrains.size() > 0) {
            hmTrains = new HashMap<String, String>();
            for (int i = 0; i < _selectedTrains.size(); i++) {
                hmTrains.put(_selectedTrains.get(i), _selectedTrains.get(i));
            }
        }
        // Dates are compared as yyyyMMdd integers. Year, month and day digits in that order make a
        // later day a larger number.
        int iRealDate = Integer.valueOf(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
        int iFSDate = Integer.valueOf(DateUtils.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd"));

        boolean bFound = false;
        // The current time as HH:mm is used for the same-day check, and the hour window becomes
        // strings such as "08:00".
        String sRealTime = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
        String sStartTime = String.format("%02d:00", getTimeStart());
        String endTime = String.format("%02d:00", getTimeEnd());
        // Trains are tried in list order, and the loop stops at the first train with a fitting
        // seat, so only the earliest match is kept.
        for (int i = 0; i < _ypInfos.size() && !bFound; i++) {
            YPInfo ypInfo = _ypInfos.get(i);
            /**相差30分钟内，不能买票**/
            if (iFSDate > iRealDate || (getMinutes(ypInfo.getFs()) - getMinutes(sRealTime) >= 30)) {
            } else {
                continue;
            }
            /**在时间区间内**/
            if (inTimeSlot(ypInfo.getFs(), sStartTime, endTime)) {} else {
                continue;
            }
            /**车次选中**/
            if (hmTrains == null) {
            } else if (hmTrains.containsKey(ypInfo.getTrain())) {
            } else {
                continue;
            }
            // 任一选中席别余票足够即可
            for (int z = 0; z < _ticketSelectedSeats.size(); z++) {
                String sLeftCount = ypInfo.getLeftCount(_ticketSelectedSeats.get(z));
                if (Common.isNumeric(sLeftCount) && Integer.valueOf(sLeftCount) >= selectedCount) {
                    // The seat kind and train are saved in fields for the lock and booking steps.
                    setSeatType(_ticketSelectedSeats.get(z));
                    setYpInfo(ypInfo);
                    bFound = true;
                    break;
                } else if ("有".equals(sLeftCount)) {
                    setSeatType(_ticketSelectedSeats.get(z));
                    setYpInfo(ypInfo);
                    bFound = true;
                    break;
                }
            }
        }
        // A match goes on to the payload query; no match starts the countdown to the next scan.
        if (bFound) {
            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
        } else {
            handler.sendEmptyMessage(MSG_REQUERY_PRE);
        }
    }

    /**
     * Compares minutes since midnight, inclusive at both ends. A window whose end lies before its
     * start matches nothing.
     */
    private boolean inTimeSlot(String curSlot, String beginSlot, String endSlot) {
        boolean flag = false;
        int curmins = getMinutes(curSlot);
        int beginmins = getMinutes(beginSlot);
        int endmins = getMinutes(endSlot);
        if ((curmins >= beginmins) && (curmins <= endmins)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Converts "HH:mm" to minutes; for example, "07:45" gives 7*60+45 = 465 and "24:00" gives
     * 1440, so the full-day window covers every departure. Text without a colon throws
     * ArrayIndexOutOfBoundsException, and non-digit parts throw NumberFormatException.
     */
    private int getMinutes(String curTime) {
        String[] curSplit = curTime.split(":");
        int mins = Integer.valueOf(curSplit[0]) * 60 + Integer.valueOf(curSplit[1]);
        return mins;
    }

    /**
     * Returns the index of the first entry with this train number, or -1 when there is none or the
     * list is null.
     */
    private int hasThisTrain(String train, ArrayList<YPInfo> ypInfos) {
        int iPos = -1;
        if (ypInfos != null) {
            for (int i = 0; i < ypInfos.size(); i++) {
                if (train.equals(ypInfos.get(i).getTrain())) {
                    iPos = i;
                    break;
                }
            }
        }
        return iPos;
    }

    public void showFrequency() {
        // Shows the ten interval labels with the current index. A pick updates frequencyIndex,
        // which each later countdown reads.
        Common.showListSelector(getContext(), frequencyList, getFrequencyIndex(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFrequencyIndex(position);
                tvFrequency.setText(frequencyList.get(getFrequencyIndex()));
            }
        });
    }

    /**
     * Returns the first passenger flagged as the account holder, or null when no passenger is
     * flagged.
     */
    public Passenger getMySelf(ArrayList<Passenger> h12306Passenger) {
        Passenger iSelf = null;
        for (int i = 0; i < h12306Passenger.size(); i++) {
            Passenger passenger = h12306Passenger.get(i);
            if (passenger.isSelf()) {
                iSelf = passenger;
                break;
            }
        }
        return iSelf;
    }




    /*********************************************************
     ****  线程方式进行网络请求
     *** 1.执行URL请求 {@link INetWorkHandler}执行回调
     *** 2.使用HANDLER来响应回调
     ******/

    /**
     * 功能:使用线程来执行登录操作
     *
     * @param userId ：用户id
     * @param passwd :密码
     */
    public void login(final String userId, final String passwd) {
        // Credentials are URL-encoded for the query string; if encoding throws, the raw values are
        // used. The tag is set just before execute so that the callbacks treat this request as a
        // login.
        new Thread() {
            public void run() {
                String encodedUserId = userId;
                String encodedPwd = passwd;
                try {
                    encodedUserId = URLEncoder.encode(userId, "utf-8");
                    encodedPwd = URLEncoder.encode(passwd, "utf-8");
                } catch (Exception e) {
                }
                String url = String.format(Keys.URL_SERVER + "/12306/login?username=%s&passwd=%s", encodedUserId, encodedPwd);
                getActionTag().setTag(ActionTag.Tag.LOGIN);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    public void getContacts() {
        new Thread() {
            public void run() {
                // Requests the account's passenger list; onFinish turns the result into
                // MSG_12306_GET_CONTACTS_OK.
                String url = Keys.URL_SERVER + "/12306/passenger";
                getActionTag().setTag(ActionTag.Tag.CONTACTS);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    public void job(boolean autoinsurance) {
        // Registers the callbacks again on the calling thread before the worker starts.
        // auto_insurance is sent as 1 or 0 from the flag.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        new Thread() {
            public void run() {
                String url = String.format(Keys.URL_SERVER + "/12306/common/job?auto_insurance=%d", autoinsurance ? 1 : 0);
                getActionTag().setTag(ActionTag.Tag.USER_JOB);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * 获取余票信息，不带payload
     *
     * @param fromStation
     * @param toStation
     * @param trainDate
     */
    public void requestYuPiaoInfosNoPayLoad(final String fromStation, final String toStation, final String trainDate) {
        new Thread() {
            public void run() {
                // The query goes out as a JSON string in one form field named params; errors from
                // put are ignored. This result carries no payload and only feeds filterMyTickets.
                JSONObject params = new JSONObject();
                try {
                    params.put("startstation", fromStation);
                    params.put("endstation", toStation);
                    params.put("date", trainDate);
                    params.put("rFlag", "rFlag");
                } catch (Exception r) {
                }
                LogPrinter.v("余票查询条件=>" + params.toString());
                getActionTag().setTag(ActionTag.Tag.LEFT_TICKET_NO_PAYLOAD);
                String url = Keys.URL_SERVER + "/12306/common/leftticketinfo";
                getApp().getH12306().execute(url, new String[]{"params"}, new String[]{params.toString()});
            }
        }.start();
    }

    /**
     * 功能:获取余票
     *
     * @param _sFromStation
     * @param _sToStation
     * @param _strDateForSearch
     * @param sTicketType       ：成人票或者学生票
     */
    public void requestYuPiaoInfos(final String _sFromStation, final String _sToStation, final String _strDateForSearch, final String sTicketType) {
        new Thread() {
            public void run() {
                // A Looper is prepared on this worker thread before execute. quitSafely is called
                // before loop(), so loop() handles only messages already due, then returns and the
                // thread ends.
                android.os.Looper.prepare();
                String URLEncode_sFromStation = _sFromStation;
                String URLEncode_sToStation = _sToStation;
                try {
                    URLEncode_sFromStation = URLEncoder.encode(URLEncode_sFromStation, "utf-8");
                    URLEncode_sToStation = URLEncoder.encode(_sToStation, "utf-8");
                } catch (Exception r) {
                }
                // The request always asks for type QB and the full day, 00:00--24:00. The chosen
                // hours are applied by filterMyTickets, not by this request.
                String url = String.format(Keys.URL_SERVER + "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s", URLEncode_sFromStation, URLEncode_sToStation, _strDateForSearch, "QB", "00:00--24:00", sTicketType);
                getActionTag().setTag(ActionTag.Tag.LEFT_TICKET);
                getApp().getH12306().execute(url);
                android.os.Looper.myLooper().quitSafely();
                android.os.Looper.loop();
            }
        }.start();
    }

    /**
     * 功能:锁定车票
     *
     * @param payLoad
     * @param tt
     */
    public void lockTicket(final String payLoad, final String tt) {
        new Thread() {
            public void run() {
                // The payload is URL-encoded because it goes in the query string; if encoding
                // throws, it is sent raw. p_t carries the ticket type from the intent, which is
                // "0" by default.
                String URLEncodePayLoad = payLoad;
                try {
                    URLEncodePayLoad = URLEncoder.encode(payLoad, "utf-8");
                } catch (Exception r) {
                }
                String url = Keys.URL_SERVER + "/12306/orderticket?payload=" + URLEncodePayLoad + "&p_t=" + tt;
                LogPrinter.v("准备锁定车票=====================>" + url);
                getActionTag().setTag(ActionTag.Tag.LOCK_TICKET);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * 功能:获取票价信息
     *
     * @param url
     */
    public void getPJInfo(String url) {
        // Fetches the price for the booking screen. Code 1 is ignored. Code 2 with an object
        // stores the price on the app's YPInfo. Any code other than 1 goes on to
        // MSG_GET_PJINFO_OK, with or without a price.
        PiaoJiaRequest mPiaoRequest = new PiaoJiaRequest();
        mPiaoRequest.getPJInfo(getApp(), url, new PiaoJiaRequest.HttpEvent() {
            @Override
            public void onEvent(int requestCode, Object obj, String msg) {
                if (requestCode == 1) {
                } else {
                    if (requestCode == 2 && obj != null) {
                        PJInfo pjInfo = (PJInfo) (obj);
                        getApp().getYpInfo().setPj(pjInfo);
                    }
                    handler.sendEmptyMessage(MSG_GET_PJINFO_OK);
                }
            }
        });
    }

    public ArrayList<Integer> getSelectedIndexs() {
        return selectedIndexs;
    }

    public void setSelectedIndexs(ArrayList<Integer> selectedIndexs) {
        this.selectedIndexs = selectedIndexs;
    }

    public ActionTag getActionTag() {
        // Created on first use, so every request thread shares the same tag object.
        if (actionTag == null) {
            actionTag = new ActionTag();
        }
        return actionTag;
    }

    public void setActionTag(ActionTag actionTag) {
        this.actionTag = actionTag;
    }

    public Calendar getCalToday() {
        // Created on first use as the current time; setCalendarDate replaces its value.
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        return calToday;
    }

    public void setCalendarDate(String strDate) {
        // Parses yyyy-MM-dd; an unparsable date is ignored and calToday keeps its previous value.
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
            getCalToday().setTime(date);
        } catch (Exception r) {
        }
    }

    public void setCalendarDate(long calMills) {
        try {
            getCalToday().setTimeInMillis(calMills);
        } catch (Exception r) {
        }

    }

    public String getIntentStringExtra(String name, String defaultValue) {
        // A null or empty extra returns defaultValue.
        String str = getIntent().getStringExtra(name);
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        return defaultValue;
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

    public void setYPList(ArrayList<YPInfo> YPList) {
        this.YPList = YPList;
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

    /**
     * Cancel button of the grabbing dialog; it ends the loop through MSG_CANCEL_QP.
     */
    private View.OnClickListener mCancelQPClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(MSG_CANCEL_QP);
        }
    };

    /**
     * Callbacks from the shared client. Each one returns at once while cancelQP is set, and each
     * reads actionTag to learn which request it belongs to. Results go on as handler messages, so
     * the state changes run on the main thread.
     */
    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
        @Override
        public void onStart() {
            if (isCancelQP()) {
                return;
            }
            // A scan gets a fresh grabbing layout with a working cancel button and shows the scan
            // number. Ticket and lock steps reuse the current dialog, and any other request gets
            // the plain layout.
            if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET_NO_PAYLOAD) {
                dlgView = View.inflate(getContext(), R.layout.dlg_waitting_qp, null);
                dlgView.findViewById(R.id.tv_cancel).setOnClickListener(mCancelQPClickListener);
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在进行第%d次扫描", looperCount)));
            } else if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET) {
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在获取预订信息")));
            } else if (getActionTag().getTag() == ActionTag.Tag.LOCK_TICKET) {
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在锁定车票")));
            } else {
                dlgView = View.inflate(getContext(), R.layout.dlg_waitting, null);
                handler.sendEmptyMessage(MSG_Open_Progress);
            }
        }

        @Override
        public void onFinish(ActionMsg msg) {
            if (isCancelQP()) {
                return;
            }
            // Only DONE results move the flow on. Both scan steps leave the dialog open because
            // the loop continues, while login, contacts, job and lock close it.
            if (msg.getState() == ActionMsg.ActionState.DONE) {
                // getActionTag().getTag()区分网络请求任务
                switch (getActionTag().getTag()) {
                    case LOGIN:
                        handler.sendMessage(Common.nMessage(MSG_12306_LOGIN_OK, msg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                    case CONTACTS:
                        handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, msg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                    case USER_JOB:
                        handler.sendMessage(Common.nMessage(MSG_12306_JOB_OK, msg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                    case LEFT_TICKET_NO_PAYLOAD:
                        //先获取不带payload的cars列表
                        handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_OK, msg));
                        break;
                    case LEFT_TICKET:
                        //再次获取带payload的cars列表
                        handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK, msg));
                        break;
                    case LOCK_TICKET:
                        handler.sendMessage(Common.nMessage(MSG_12306_LOCK_TICKET_OK, msg));
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        break;
                }
            }
        }

        @Override
        public void onFailure(Exception r) {
            if (isCancelQP()) {
                return;
            }
            // UException supplies its own localized text; other exceptions show their message and
            // class name.
            String information = "";
            if (r instanceof UException) {
                information = r.getLocalizedMessage();
            } else {
                information = r.getMessage() + "\n" + r.getClass().toString();
            }
            // A failed job still moves on to passenger selection.
            if (getActionTag().getTag() == ActionTag.Tag.USER_JOB) {
                handler.sendEmptyMessage(MSG_12306_JOB_OK);
            } else if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET_NO_PAYLOAD) {
                //重新获取车次
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("车票查询失败")));
                // After one second the countdown resumes from its current count, so a failed scan
                // or lock keeps the loop running.
                handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);
            } else if (getActionTag().getTag() == ActionTag.Tag.LEFT_TICKET) {
                //重新获取车次
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("车票查询失败")));
                handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);
            } else if (getActionTag().getTag() == ActionTag.Tag.LOCK_TICKET) {
                //重新获取车次
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("车票锁定失败")));
                handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);
            } else {
                // Other requests close the dialog and show the error in a toast, with markup
                // removed by Html.fromHtml.
                handler.sendEmptyMessage(MSG_Close_Progress);
                final String mFailureInformation = information;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), Html.fromHtml(mFailureInformation).toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onPause() {
            if (isCancelQP()) {
                return;
            }
            // The client's pause and cancel close the dialog, and its resume opens it again
            // without a message line.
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

        @Override
        public void onSuccess(HttpResponse response) {

        }

    };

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

    public OkHttpUtil getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpUtil(ActivityQP.this);
        }
        return httpClient;
    }

    public void setHttpClient(OkHttpUtil httpClient) {
        this.httpClient = httpClient;
    }
    /**
     * Created with the looper of the thread that builds the activity, which is the main thread.
     * Every case below therefore runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Open_Progress:
                    // The dialog is built once around the current dlgView, and later opens only
                    // update its message line. A layout swap in onStart therefore shows only after
                    // dlgWaitting has been cleared.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(dlgView);
                    }
                    String information = msg.getData().getString("msg");
                    // A missing or empty msg extra hides the message line.
                    if (information != null && !TextUtils.isEmpty(information)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(information);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    }
                    if (!dlgWaitting.isShowing()) {
                        dlgWaitting.show();
                    }
                    break;
                case MSG_Close_Progress:
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                    break;
                case MSG_DisplayMessage:
                    String msgText = msg.getData().getString("msg");
                    SDToast.makeText(getContext(), msgText, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_12306_LOGIN_PRE://打开12306登录页面
                    // Pre-fills the login screen with the last saved account.
                    String userId = getLocalSettings().getHistory12306().getUserName();
                    String pwd = getLocalSettings().getHistory12306().getPassword();
                    Common.startActivityForResult(getContext(), Activity12306Login.class, Common.nBundle(new String[]{"userId", "password"}, new String[]{userId, pwd}), RCODE_12306_LOGIN);
                    break;
                case MSG_12306_LOGIN://调用服务器进行登陆
                    // Keeps the credentials for the success path, which saves them and passes them
                    // to the client.
                    mUserId = msg.getData().getString("userid");
                    mPassword = msg.getData().getString("pwd");
                    login(mUserId, mPassword);
                    break;
                case MSG_12306_LOGIN_OK://12306登陆成功
                    MobclickAgent.onEvent(getContext(), "ticket_login", "1");
                    // Records the session and the login history, then loads contacts.
                    LoginUser loginUser = new LoginUser(mUserId, mPassword);
                    getApp().setLoginUser(loginUser);
                    //同步登录历史到12306用户信息
                    getApp().add12306User(getApp().get12306Users(), new HistoryLoginUserInfo(mUserId, mPassword,""));
                    handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
                    break;
                case MSG_12306_GET_CONTACTS://获取我的联系人
                    // A cached passenger list skips the network request.
                    if (getApp().getH12306Passenger() == null) {
                        getContacts();
                    } else {
                        handler.sendEmptyMessage(MSG_12306_GET_CONTACTS_OK);
                    }
                    break;
                case MSG_12306_GET_CONTACTS_OK:
                    // msg.obj is the ActionMsg when contacts came from the network, and null when
                    // the cached list was used. Either way the account holder's name and ID number
                    // are saved with the credentials, and the client is marked as logged in before
                    // the job runs.
                    if (msg.obj != null || getApp().getH12306Passenger() != null) {
                        if (msg.obj != null)
                            getApp().setH12306Passenger(H12306Constructor.getPassengers(((ActionMsg) msg.obj)));
                        //检测我自己是否存在
                        Passenger iMySelf = getMySelf(getApp().getH12306Passenger());
                        String iUserName = iMySelf.getName();
                        String iUserID = iMySelf.getIdNo();
                        Account12306 history12306 = new Account12306(mUserId, mPassword, iUserName, iUserID);
                        getLocalSettings().setHistory12306(history12306);
                        getLocalSettings().saveAll(getContext());
                        getApp().set12306Login(true);
                        getApp().getH12306().setUserId(mUserId);
                        getApp().getH12306().setPasscode(mPassword);
                        handler.sendEmptyMessage(MSG_12306_JOB);
                    }
                    break;
                case MSG_12306_JOB:
                    job(getLocalSettings().isAutoPickBaoXian());
                    break;
                case MSG_12306_JOB_OK:
                    handler.sendEmptyMessage(MSG_PASSENGER_SELECTOR);
                    break;
                case MSG_PASSENGER_SELECTOR://跳转到选择乘客界面
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("selectedPassengers", getSelectedIndexs());
                    Common.startActivityForResult(getContext(), ActivityPassengerSelector.class, bundle, RCODE_SELECT_PASSENGER);
                    break;
                case MSG_GET_LEFT_TICKET: //获取可用车次
                    // Drops other queued scan requests so that one scan starts at a time. Outside
                    // the booking hours the grab is cancelled and the tip is shown.
                    handler.removeMessages(MSG_GET_LEFT_TICKET);
                    if (Common.is12306OpenBookTime(getApp().getSVRSettings())) {
                        if (!isCancelQP()) {
                            // Restarts the countdown and numbers this scan for the dialog text.
                            secondCounter = 0;
                            looperCount++;
                            requestYuPiaoInfosNoPayLoad(getFz(), getDz(), getRq());
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_CANCEL_QP);
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitBookTip(getApp().getSVRSettings())));
                    }
                    break;
                case MSG_GET_LEFT_TICKET_OK:
                    if (!isCancelQP()) {
                        setYPList(H12306Constructor.getYPInfo(((ActionMsg) msg.obj)));
                        ArrayList<String> ticketSelectedSeats;
                        // No chosen seat kinds means every kind from YPInfo.getSeatDiscri() is
                        // tried.
                        if (getSelectedSeatTypes() == null || getSelectedSeatTypes().size() <= 0) {
                            ticketSelectedSeats = YPInfo.getSeatDiscri();
                        } else {
                            ticketSelectedSeats = getSelectedSeatTypes();
                        }
                        filterMyTickets(getYPList(), getSelectedTrains(), ticketSelectedSeats, getSelectedPassengerCount(getSelectedIndexs()));
                    }
                    break;
                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD:
                    if (!isCancelQP()) {
                        requestYuPiaoInfos(getFz(), getDz(), getRq(), getTicketType());
                    }
                    break;
                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK:
                    if (!isCancelQP()) {
                        // The payload query returns a fresh list. The picked train is found again
                        // by number and must have a non-empty payload; otherwise the countdown
                        // starts again.
                        setYPList(H12306Constructor.getYPInfo(((ActionMsg) msg.obj)));
                        int iPos = hasThisTrain(getYpInfo().getTrain(), getYPList());
                        if (iPos >= 0 && !TextUtils.isEmpty(getYPList().get(iPos).getPayLoad())) {
                            // Stores the picked train with its payload on the app, where
                            // MSG_GET_PJINFO reads it.
                            getApp().setYpInfo(getYpInfo());
                            String payLoad = getYPList().get(iPos).getPayLoad();
                            getApp().getYpInfo().setPayLoad(payLoad);
                            handler.sendEmptyMessage(MSG_12306_LOCK_TICKET);
                        } else {
                            handler.sendEmptyMessage(MSG_REQUERY_PRE);
                        }
                    }
                    break;
                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL:
                    Common.showDialog(getContext(), "提示", "信息查询失败,请重试", "确定", null, true, null);
                    break;
                case MSG_12306_LOCK_TICKET://锁定一张车票
                    if (!isCancelQP()) {
                        // Locks with the payload of the ypInfo field and the intent's ticket type.
                        String payLoad = getYpInfo().getPayLoad();
                        String ticketType = getTicketType();
                        lockTicket(payLoad, ticketType);
                    }
                    break;
                case MSG_12306_LOCK_TICKET_OK:
                    if (!isCancelQP()) {
                        // MSG_GET_PJINFO is only queued here and runs after this case ends, so
                        // aBundle is complete before MSG_GET_PJINFO_OK reads it.
                        handler.sendEmptyMessage(MSG_GET_PJINFO);
                        // The seat data returned by the lock is kept on the app for the booking
                        // screen.
                        getApp().setH12306Seat(H12306Constructor.getSeatInfo(((ActionMsg) msg.obj)));
                        aBundle = new Bundle();
                        long calBookTime = getCalToday().getTimeInMillis();
                        // The date is shown in the form MM月dd日 with a weekday, and the default
                        // seat name comes from formatSeatName.
                        aBundle.putString("rq", DateUtils.getCurrentDateTime(calBookTime, "MM月dd日 EEE"));
                        aBundle.putString("defaultSeatName", formatSeatName(getSeatType(), Common.isDC(getYpInfo().getTrain())));
                        aBundle.putIntegerArrayList("selectedPassengers", getSelectedIndexs());
                    }
                    break;
                case MSG_REQUERY_PRE://重新预定
                    handler.removeMessages(MSG_REQUERY_PRE);
                    if (!isCancelQP()) {
                        // The interval is 1 + frequencyIndex seconds. With index 2 the dialog
                        // shows 3, 2 and 1 seconds at one-second steps, and once secondCounter
                        // reaches 3 the next scan starts.
                        int iSecond = (1 + getFrequencyIndex());
                        if (secondCounter >= iSecond) {//到达刷新间隔
                            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
                        } else {
                            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("%d秒后刷新", (iSecond - secondCounter))));
                            secondCounter++;
                            handler.sendEmptyMessageDelayed(MSG_REQUERY_PRE, 1000);
                        }
                    }
                    break;
                case MSG_CANCEL_QP:
                    // Stops the loop, resets both counters so numbering starts again at 1, and
                    // detaches the callbacks; testInput registers them again.
                    setCancelQP(true);
                    looperCount = 0;
                    secondCounter = 0;
                    getApp().getH12306().setINetWorkHandler(null);
                    handler.sendEmptyMessage(MSG_Close_Progress);
                    break;
                case MSG_GET_PJINFO:
                    // Reads the train stored at the payload step and fetches its price from the
                    // URL it provides.
                    YPInfo ypInfo = getApp().getYpInfo();
                    String urlPJ = ypInfo.getPJInfoURL();
                    getPJInfo(urlPJ);
                    break;
                case MSG_GET_PJINFO_OK:
                    // Opens the booking screen with aBundle, then closes this screen with
                    // RESULT_OK.
                    Common.startActivity(getContext(), ActivityBook.class, aBundle);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };
}
