/*
 * Runs the booking-management screen: a 12306 login panel, a set of 12306 functions that need a
 * session, and plain launches for hotel, flight and order pages. Every click and network result is
 * turned into a message for one main-thread Handler, which holds the state machine. Login runs as
 * a chain: LOGIN_PRE opens the login screen, its result sends LOGIN, then LOGIN_OK, GET_CONTACTS,
 * GET_CONTACTS_OK, VERIFY, VERIFY_OK, JOB and finally JOB_OK. At JOB_OK the action saved in
 * msgAfterLogin is replayed. Requests run on worker threads through the application-held H12306
 * object, and its callbacks are routed by the one shared aTag, so only one request can be told
 * apart at a time.
 */
package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.activity.l12306.Activity12306Login;
import solvinix.com.activity.l12306.ActivityChangeMobile;
import solvinix.com.activity.l12306.ActivityHistoryOrders;
import solvinix.com.activity.l12306.ActivityLeftTicketsPre;
import solvinix.com.activity.l12306.ActivityPassengers;
import solvinix.com.activity.l12306.ActivityPayOrder;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.pojo.SimpleDate;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.LoginUser;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.UserReceiveState;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;

/**
 * Listens to its own clicks; onClick is also called directly with the login panel to start a login
 * on behalf of another function.
 */
public class ActivityYDGL extends BaseActivity implements View.OnClickListener {
    /**
     * One tag for all requests. Each worker thread sets it just before execute, and
     * onFinish/onFailure read it to pick the follow-up message. A second request started before
     * the first ends would overwrite it.
     */
    ActionTag aTag;
    /* ================日期选择代码==================== */
    final int RCODE_DATEPICKER = 0x701;// 日期选择
    /**
     * Request codes matched against requestCode in onActivityResult.
     */
    final int RCODE_12306_LOGIN = 0x702;// 登录
    final int RCODE_12306_LEFT_TICKET = 0x704;// 余票
    final int RCODE_12306_RECEIVE_VERFIY = 0x705;// 接收核验
    final int RCODE_CHANGE_MOBILE = 0x706;// 修改手机号
    /**
     * Set to now in loadConfig and replaced by the date picker result.
     */
    Calendar calToday = null;// 记录当前日期
    /**
     * Written in onFailure and read later by the Runnable posted there, so the text must still be
     * set when that Runnable runs.
     */
    String mFailureInformation;

    /**
     * Handler "what" codes for the progress dialog, toasts and the empty placeholder.
     */
    final int MSG_Open_Progress = 400;
    final int MSG_Close_Progress = 401;
    final int MSG_DisplayMessage = 402;
    /**
     * Does nothing when handled. onResume stores it as msgAfterLogin so a background verify chain
     * ends silently instead of showing the login-success toast.
     */
    final int MSG_EMPTY_MESSAGE = 404;

    // =================12306相关数据==================
    final int MSG_GET_YP = 0x123;
    final int MSG_GET_YP_OK = 0x124;
    /**
     * Carries the travel date as a long "current" in milliseconds.
     */
    final int MSG_GET_REMINDER = 0x2001; // 提示文字

    // =================12306相关业务==================
    final int MSG_12306_LOGIN_PRE = 0x599;
    /**
     * Codes of the login chain, roughly in the order they fire.
     */
    final int MSG_12306_LOGIN = 0x600;
    final int MSG_12306_LOGIN_OK = 0x601;
    final int MSG_12306_GET_CONTACTS = 0x602;
    final int MSG_12306_GET_CONTACTS_OK = 0x603;
    final int MSG_12306_LOGOUT = 0x606;
    final int MSG_12306_LOGOUT_OK = 0x607;
    final int MSG_12306_GET_LEFT_TICKET_PRE = 0x608;
    final int MSG_12306_VERIFY = 0x609;
    final int MSG_12306_VERIFY_OK = 0x610;
    final int MSG_12306_JOB = 0x611;
    final int MSG_12306_JOB_OK = 0x612;
    final int MSG_12306_PICK_BAOXIAN = 0x613;
    final int MSG_12306_ORDER_QUERY_COMPLETED = 0x620;
    final int MSG_12306_BACKTO_FIRSTLOOK = 0x633;
    final int MSG_REAL_PAY_TICKT = 0x634;
    final int MSG_SHOW_UNFINISH_ORDER = 0x636;
    final int MSG_SHOW_PASSENGERS = 0x637;
    final int MSG_MOBILE_VERFIY = 0x638;
    /**
     * Text shown in the waiting dialog by onStart/onResume of the network callback. It is cleared
     * after every finish, failure or cancel, so only a request that sets it shows text.
     */
    String mTips;
    /**
     * Created on first use and reused for every request.
     */
    Dialog dlgWaitting = null;

    // =======================
    TextView tv12306Login = null;
    TextView tvReminder;
    TextView tvReminderRev;
    TextView tvReminderRevDate;

    // ==========
    View pnl12306Functions = null;
    View iv12306LoginFlag = null;
    // 12306相关数据
    String mUserId;
    String mPassword;
    /**
     * A deferred action to run once the login chain reaches JOB_OK. Only one is held; a later
     * click overwrites it, and it is cleared after it is replayed.
     */
    Message msgAfterLogin;
    /**
     * Shown only when the phone-verify state from the server is not "Y".
     */
    TextView tvUnVerfiy;
    View lytJP = null;
    View lytBz = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before loadConfig, because loadConfig looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydgl);

        loadConfig();

        aTag = new ActionTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network object lives on the application and can be null after logout, so its
        // callback is pointed back at this screen each time the screen resumes.
        if (getApp().getH12306() != null) {
            getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        }

        setLoginViewState(getApp().is12306Login());
        // The user is logged in but the verify state was never fetched. Run the verify chain with
        // the empty placeholder so it finishes without a toast.
        if (getApp().is12306Login() && getApp().getLoginUser().getVerfiyState() == null) {
            msgAfterLogin = Common.nMessage(MSG_EMPTY_MESSAGE);
            handler.sendEmptyMessage(MSG_12306_VERIFY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled; a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == RCODE_DATEPICKER) {
                // The picked date is read from a static field on DateWidget, not from the result
                // intent.
                calToday = DateWidget.calBroSelected;
                handler.sendMessage(Common.nMessage(MSG_GET_REMINDER, "current", calToday.getTimeInMillis()));
            } else if (requestCode == RCODE_12306_LOGIN) {

                // The login screen returns "userid"/"pwd", while loginPre sends
                // "userId"/"password" to it.
                String userId = data.getStringExtra("userid");
                String password = data.getStringExtra("pwd");
                // If either field is empty, only a toast is shown and no request is made; a
                // pending msgAfterLogin stays pending.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请正确填写账号和密码"));
                    return;
                }
                // Sent through the handler so login always starts from the main-thread state
                // machine.
                handler.sendMessage(Common.nMessage(MSG_12306_LOGIN, new String[]{"userid", "pwd"}, new String[]{userId, password}));
            } else if (requestCode == RCODE_CHANGE_MOBILE) {
                // The verify state is set to "Y" locally without asking the server again. This
                // result only comes from the change-mobile screen, which MSG_MOBILE_VERFIY opens
                // only when the state is already non-null.
                String newMobile = data.getStringExtra("newMobile");
                getApp().getLoginUser().getVerfiyState().setMobile(newMobile);
                getApp().getLoginUser().getVerfiyState().setState("Y");
                tvUnVerfiy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnl_login: // login panel
                // No network means a toast and no login attempt.
                if (!Common.isNetworkConnected(this)) {
                    Toast.makeText(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!getApp().is12306Login()) {
                    // Login is allowed only inside the open hours from the server settings;
                    // otherwise the settings' tip is shown.
                    if (Common.is12306OpenTime(getSVRSettings())) {
                        handler.sendEmptyMessage(MSG_12306_LOGIN_PRE);
                    } else {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitLoginTip(getSVRSettings())));
                    }
                } else {
                    Common.showDialog(this, null, "确定要退出12306在线功能吗?", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm button
                            // logs out; both buttons close the dialog.
                            if (which == -1) {
                                handler.sendEmptyMessage(MSG_12306_LOGOUT);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.btn_gptx:
                switchFunction(v.getId());
                break;
            case R.id.btn_jdgl_sm:
                // The same button reads either "返回" or "声明", as set by switch12306. Back restores
                // the function panel; otherwise the usage statement dialog is shown.
                if (((TextView) v).getText().equals("返回")) {
                    switch12306(false);
                } else {
                    Common.showDialog(getContext(), "使用声明", Common.getAppStringById(getContext(), R.string.statement1), "同意", null, null);
                }
                break;
            // Pattern for session-gated items: if logged in, send the action now. Otherwise store
            // it as msgAfterLogin and fake a click on the login panel. If that click stops on no
            // network or closed hours, the action stays stored until a later login finishes.
            case R.id.tv_12306_order_unfinish: // 待支付订单
                if (getApp().is12306Login()) {
                    handler.sendEmptyMessage(MSG_SHOW_UNFINISH_ORDER);
                } else {
                    msgAfterLogin = Common.nMessage(MSG_SHOW_UNFINISH_ORDER);
                    onClick(findViewById(R.id.pnl_login));
                }
                break;
            case R.id.pnl_12306_order_finished: // 已完成订单
                if (getApp().is12306Login()) {
                    handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_COMPLETED);
                } else {
                    msgAfterLogin = Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED);
                    onClick(findViewById(R.id.pnl_login));
                }
                break;
            case R.id.pnl_contact: // 经常联系人
                if (getApp().is12306Login()) {
                    handler.sendEmptyMessage(MSG_SHOW_PASSENGERS);
                } else {
                    msgAfterLogin = Common.nMessage(MSG_SHOW_PASSENGERS);
                    onClick(findViewById(R.id.pnl_login));
                }
                break;
            case R.id.pnl_12306_order_other: // 其他订单
                // The order, hotel and flight pages need only a network connection, not a 12306
                // session.
                if (Common.isNetworkConnected(this)) {
                    Common.startActivity(getContext(), IEBrowserActivity.class, Common.nBundle(new
                            String[]{"title", "url"}, new String[]{"去哪儿订单查询", Common.getAppStringById(getContext(), R.string.qunarOrder)}));
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network)));
                }
                break;
            case R.id.pnl_12306_book: // 车票预订
                if (getApp().is12306Login()) {
                    handler.sendEmptyMessage(MSG_12306_GET_LEFT_TICKET_PRE);
                } else {
                    msgAfterLogin = Common.nMessage(MSG_12306_GET_LEFT_TICKET_PRE);
                    onClick(findViewById(R.id.pnl_login));
                }
                break;
            case R.id.pnl_12306_hy:// 手机核验
                if (getApp().is12306Login()) {
                    handler.sendEmptyMessage(MSG_MOBILE_VERFIY);
                } else {
                    msgAfterLogin = Common.nMessage(MSG_MOBILE_VERFIY);
                    onClick(findViewById(R.id.pnl_login));
                }
                break;
            // The panel is hidden in loadConfig, and its message is handled as a no-op.
            case R.id.pnl_12306_insurance: // 保险
                if (getApp().is12306Login()) {
                    handler.sendEmptyMessage(MSG_12306_PICK_BAOXIAN);
                } else {
                    msgAfterLogin = Common.nMessage(MSG_12306_PICK_BAOXIAN);
                    onClick(findViewById(R.id.pnl_login));
                }
                break;
            case R.id.btn_jdyd:// 酒店预订
                if (Common.isNetworkConnected(this)) {
                    Common.startActivity(getContext(), JiuDianActivity.class, Common.nBundle("model", "1"));
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network)));
                }
                break;
            case R.id.btn_jpyd:// 机票预订
                if (Common.isNetworkConnected(this)) {
                    Common.startActivity(getContext(), JiPiaoActivity.class, Common.nBundle("model", "1"));
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network)));
                }

                break;
            default:
                break;
        }
    }

    @Override
    public SVRSettings getSVRSettings() {
        return getApp().getSVRSettings();
    }

    /**
     * Looks up views and sets the first state of the screen; it must run after setContentView.
     */
    public void loadConfig() {
        tv12306Login = (TextView) findViewById(R.id.btn_12306_login);
        tvReminder = (TextView) findViewById(R.id.tv_todayCanBuy);
        iv12306LoginFlag = findViewById(R.id.iv_12306_login_flag);
        tvUnVerfiy = (TextView) findViewById(R.id.tv_unverfiy);
        // Kept hidden until a verify result says the phone is not verified.
        tvUnVerfiy.setVisibility(View.GONE);
        pnl12306Functions = findViewById(R.id.pnl_12306_functions);

        calToday = Calendar.getInstance();

        // Starts with the ticket tab selected, which also makes the 12306 function panel visible.
        switchFunction(R.id.btn_gptx);
        // The top reminder is built from the current time and the presale settings.
        setReminderTextView(System.currentTimeMillis(), tvReminder);

        setLoginViewState(getApp().is12306Login());
        //保险tab暂时隐藏
        findViewById(R.id.pnl_12306_insurance).setVisibility(View.GONE);
        lytJP = findViewById(R.id.lyt_part1_jp);
        lytBz = findViewById(R.id.lyt_part1_bz);
        // The server flag picks exactly one of the two layouts: lytJP when isJpZZCX is true, lytBz
        // otherwise.
        lytJP.setVisibility(getApp().getSVRSettings().isJpZZCX() ? View.VISIBLE : View.GONE);
        lytBz.setVisibility(getApp().getSVRSettings().isJpZZCX() ? View.GONE : View.VISIBLE);
    }

    /**
     * Makes the three tab buttons act like radio buttons and always resets the statement button
     * text. Only the ticket tab calls switch12306(false) to show the 12306 panel again.
     */
    public void switchFunction(int viewId) {
        ((Button) findViewById(R.id.btn_jdgl_sm)).setText("声明");
        Button btnGPTX = (Button) findViewById(R.id.btn_gptx);
        Button btnJPYD = (Button) findViewById(R.id.btn_jpyd);
        Button btnJDYD = (Button) findViewById(R.id.btn_jdyd);
        if (viewId == R.id.btn_gptx) {
            btnJPYD.setSelected(false);
            btnJDYD.setSelected(false);
            btnGPTX.setSelected(true);
            switch12306(false);
        } else if (viewId == R.id.btn_jpyd) {
            btnGPTX.setSelected(false);
            btnJDYD.setSelected(false);
            btnJPYD.setSelected(true);
        } else if (viewId == R.id.btn_jdyd) {
            btnGPTX.setSelected(false);
            btnJPYD.setSelected(false);
            btnJDYD.setSelected(true);
        }
    }

    /**
     * Reads the choice back from the selection state. With neither of the first two selected,
     * including none selected, it returns JDCX.
     */
    public FFlag getCurrentFunction() {
        Button btnGPTX = (Button) findViewById(R.id.btn_gptx);
        Button btnJPYD = (Button) findViewById(R.id.btn_jpyd);
        Button btnJDYD = (Button) findViewById(R.id.btn_jdyd);
        if (btnGPTX.isSelected()) {
            return FFlag.GPTX;
        } else if (btnJPYD.isSelected()) {
            return FFlag.JPCX;
        } else {
            return FFlag.JDCX;
        }
    }

    /**
     * Subtracts one from each presale day count in the settings (network and window) before
     * offsetting from current with DateUtils.dayOfTomorrow.
     */
    private void setReminderTextView(long current, TextView tv) {
        SimpleDate sd4Net = DateUtils.dayOfTomorrow(new SimpleDate(current), getSVRSettings()
                .getRailwaySettings().getYushou().getYstsNet() - 1);
        SimpleDate sd4Window = DateUtils.dayOfTomorrow(new SimpleDate(current), getSVRSettings()
                .getRailwaySettings().getYushou().getYstsWindows() - 1);

        // %02d pads both fields to two digits, so month 3 and day 5 print as 03月05号.
        String d4Net = String.format("%02d月%02d号", sd4Net.getMonth(), sd4Net.getDate());
        String d4Window = String.format("%02d月%02d号", sd4Window.getMonth(), sd4Window.getDate());
        tv.setText("今天是" + DateUtils.getCurrentDateTime(current, "MM月dd号(EEEE)") + "\n" + "网络与电话可购买" + d4Net + "车票，代售点与车站窗口可购买" + d4Window + "车票。");
    }

    /**
     * Works backwards from a travel date with fixed offsets of -19 and -17 days instead of the
     * settings, giving the days when network and window sales open.
     */
    private void setReminderTextViewRev(long current, TextView tv) {
        SimpleDate sd4Net = DateUtils.dayOfTomorrow(new SimpleDate(current), -19);
        SimpleDate sd4Window = DateUtils.dayOfTomorrow(new SimpleDate(current), -17);

        String d4Net = String.format("%02d月%02d号", sd4Net.getMonth(), sd4Net.getDate());
        String d4Window = String.format("%02d月%02d号", sd4Window.getMonth(), sd4Window.getDate());
        tv.setText("乘车日期" + DateUtils.getCurrentDateTime(current, "MM月dd号(EEEE)") + "的车票\n" + "网络和电话可在" + d4Net + "购买，代售点和车站窗口可在" + d4Window + "购买");
    }

    /**
     * Prints the full date with the weekday, as in 2-digit month and day padded by the pattern
     * "yyyy-MM-dd (EEEE)".
     */
    public void setCalTextView(long current, TextView tv) {
        tv.setText("乘车日期：" + DateUtils.getCurrentDateTime(current, "yyyy-MM-dd (EEEE)"));
    }

    /**
     * Ends the session on the application: login flag, passenger list, login user and the network
     * object are all cleared. The login label falls back to the saved true name or the generic
     * "先生/女士".
     */
    public void iniBookTicket() {
        mTips = null;
        getApp().set12306Login(false);
        getApp().setH12306Passenger(null);
        getApp().setLoginUser(null);
        switchFunction(R.id.btn_gptx);

        String userName = "先生/女士";
        if (!TextUtils.isEmpty(getLocalSettings().getHistory12306().getTrueName())) {
            userName = getLocalSettings().getHistory12306().getTrueName();
        }
        getApp().setH12306(null);
        tv12306Login.setText("未登录(" + userName + ")");
        iv12306LoginFlag.setVisibility(View.VISIBLE);
        pnl12306Functions.setVisibility(View.VISIBLE);
    }

    /**
     * The logged-in branch takes the name from the self passenger in the cached passenger list, so
     * that list must be loaded first, as the GET_CONTACTS_OK step does.
     */
    private void setLoginViewState(boolean is12306Login) {
        if (is12306Login) {
            String userName = getMySelf(getApp().getH12306Passenger()).getName();
            tv12306Login.setText("已登录(" + userName + ")");
            iv12306LoginFlag.setVisibility(View.GONE);
        } else {
            String userName = "先生/女士";
            if (!TextUtils.isEmpty(getLocalSettings().getHistory12306().getTrueName())) {
                userName = getLocalSettings().getHistory12306().getTrueName();
            }
            tv12306Login.setText("未登录(" + userName + ")");
            iv12306LoginFlag.setVisibility(View.VISIBLE);
        }


    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EMPTY_MESSAGE:
                    break;
                case MSG_Open_Progress: {
                    // Created on first use and kept for later requests.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(ActivityYDGL.this, R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    String msgContent = msg.getData().getString("msg");
                    // With no text the message line is hidden, leaving only the spinner layout.
                    if (msgContent == null || TextUtils.isEmpty(msgContent)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(msgContent);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    }

                    // onStart and onResume can both ask to open it; showing only when hidden
                    // avoids a second show.
                    if (!dlgWaitting.isShowing()) {
                        dlgWaitting.show();
                    }
                    break;
                }
                case MSG_Close_Progress:
                    // cancel is called only on a dialog that exists and is showing, so an extra
                    // close message does nothing.
                    if (dlgWaitting != null && dlgWaitting.isShowing()) {
                        dlgWaitting.cancel();
                    }
                    break;
                case MSG_DisplayMessage: {
                    String msgContent = msg.getData().getString("msg");
                    Toast.makeText(getContext(), msgContent, Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_GET_YP:
                    break;
                case MSG_GET_REMINDER: {
                    // If no "current" value is present, the current time is used.
                    long current = msg.getData().getLong("current", System.currentTimeMillis());
                    setCalTextView(current, tvReminderRevDate);
                    setReminderTextViewRev(current, tvReminderRev);
                    break;
                }
                case MSG_12306_LOGIN_PRE: {
                    loginPre();
                    break;
                }
                case MSG_12306_LOGIN: {
                    // Kept in fields because LOGIN_OK and GET_CONTACTS_OK read the credentials
                    // later, after the network round trips.
                    mUserId = msg.getData().getString("userid");
                    mPassword = msg.getData().getString("pwd");
                    login(mUserId, mPassword);
                    break;
                }
                case MSG_12306_LOGIN_OK: {
                    MobclickAgent.onEvent(getContext(), "ticket_login", "1");
                    // Records the session user and appends the account to the saved login history,
                    // with an empty third field.
                    getApp().setLoginUser(new LoginUser(mUserId, mPassword));
                    getApp().add12306User(getApp().get12306Users(), new HistoryLoginUserInfo(mUserId,mPassword,""));
                    handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
                    break;
                }
                case MSG_12306_GET_CONTACTS:
                    // The passenger list is cached on the application. If it is already loaded,
                    // the request is skipped and CONTACTS_OK runs with a null obj, which uses the
                    // cache.
                    if (getApp().getH12306Passenger() == null) {
                        getContacts();
                    } else {
                        handler.sendEmptyMessage(MSG_12306_GET_CONTACTS_OK);
                    }
                    break;
                case MSG_12306_GET_CONTACTS_OK:
                    // The login is finished only when there is a fresh or cached passenger list.
                    // Either way the chain moves on to the verify step.
                    if (msg.obj != null || getApp().getH12306Passenger() != null) {
                        if (msg.obj != null)
                            getApp().setH12306Passenger(H12306Constructor.getPassengers((ActionMsg) msg.obj));
                        Passenger myself = getMySelf(getApp().getH12306Passenger());
                        getApp().getLoginUser().setDetails(myself);
                        String trueName = myself.getName();
                        String idCard = myself.getIdNo();
                        // Saves credentials, true name and id number to local settings, so
                        // loginPre can prefill the form and the logged-out label can show the
                        // name.
                        getLocalSettings().setHistory12306(new
                                Account12306(mUserId, mPassword, trueName, idCard));
                        getLocalSettings().saveAll(getContext());

                        getApp().set12306Login(true);
                        setLoginViewState(getApp().is12306Login());
                        // Pushes the credentials into the shared network object after the session
                        // is marked as logged in.
                        getApp().getH12306().setUserId(mUserId);
                        getApp().getH12306().setPasscode(mPassword);
                    }
                    handler.sendEmptyMessage(MSG_12306_VERIFY);
                    break;
                case MSG_12306_JOB: {
                    // The auto-insurance setting becomes the 1/0 query value in job.
                    job(getLocalSettings().isAutoPickBaoXian());
                    break;
                }
                case MSG_12306_JOB_OK: {
                    // Replays the deferred action only once. Without one, a plain login-success
                    // toast is shown.
                    if (msgAfterLogin != null) {
                        handler.sendMessage(msgAfterLogin);
                        msgAfterLogin = null;
                    } else {
                        handler.sendMessage(Common.nMessage(ActivityYDGL.this.MSG_DisplayMessage, "msg", "　登录成功　"));
                    }
                    break;
                }
                case MSG_REAL_PAY_TICKT: {

                    break;
                }
                case MSG_12306_LOGOUT: {
                    // Logout first overwrites the saved account with an empty Account12306 and
                    // saves it, then clears the in-memory session.
                    getLocalSettings().setHistory12306(new Account12306());
                    getLocalSettings().saveAll(getContext());
                    iniBookTicket();
                    break;
                }
                case MSG_12306_GET_LEFT_TICKET_PRE: {
                    // Opens the ticket query with the origin, destination and date strings stored
                    // on the application.
                    String fromZh = getApp().getZZCXfz();
                    String destZh = getApp().getZZCXdz();
                    String trainDate = getApp().getZZCXrq();
                    Common.startActivity(getContext(), ActivityLeftTicketsPre.class, Common.nBundle(new
                            String[]{"fz", "dz", "rq"}, new String[]{fromZh, destZh, trainDate}));
                    break;
                }
                case MSG_12306_VERIFY:
                    userReceiveCheck();
                    break;
                case MSG_12306_VERIFY_OK: {
                    // Wraps the result JSON in UserReceiveState. Any state other than "Y" shows
                    // the unverified notice, and the chain moves on to JOB regardless.
                    JSONObject jsRet = ((ActionMsg) msg.obj).getResultJSONObject();
                    UserReceiveState verfiy = new UserReceiveState(jsRet);
                    getApp().getLoginUser().setVerfiyState(verfiy);

                    if (!"Y".equals(getApp().getLoginUser().getVerfiyState().getState())) {
                        tvUnVerfiy.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessage(MSG_12306_JOB);
                    break;
                }
                case MSG_12306_PICK_BAOXIAN:
                    break;
                case MSG_SHOW_PASSENGERS:
                    Common.startActivity(getContext(), ActivityPassengers.class, null);
                    break;
                case MSG_12306_ORDER_QUERY_COMPLETED:
                    Common.startActivity(getContext(), ActivityHistoryOrders.class, null);
                    break;
                case MSG_SHOW_UNFINISH_ORDER:
                    Common.startActivity(getContext(), ActivityPayOrder.class, null);
                    break;
                case MSG_MOBILE_VERFIY:
                    // No verify state yet: queue this same action and run the verify chain. It
                    // comes back here at JOB_OK with the state filled in. If verify fails, the
                    // chain stops and the action stays queued.
                    if (getApp().getLoginUser().getVerfiyState() == null) {
                        msgAfterLogin = Common.nMessage(MSG_MOBILE_VERFIY);
                        handler.sendEmptyMessage(MSG_12306_VERIFY);
                    } else if ("Y".equals(getApp().getLoginUser().getVerfiyState().getState())) {
                        android.widget.Toast.makeText(getContext(), "手机已经核验通过,无需重复核验", android.widget.Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes the account's mobile and password to the change-mobile screen;
                        // its result arrives under RCODE_CHANGE_MOBILE.
                        Common.startActivityForResult(getContext(), ActivityChangeMobile.class, Common.nBundle(new
                                        String[]{"mobile", "password"},
                                new String[]{getApp().getLoginUser().getDetails().getMobile(), getApp()
                                        .getLoginUser().getPassword()}), RCODE_CHANGE_MOBILE
                        );
                    }

                    break;
                case MSG_12306_BACKTO_FIRSTLOOK: {
                    switch12306(false);
                }
            }
        }
    };

    /**
     * Every callback only sends or posts to handler, so it works on whichever thread the network
     * object calls it from.
     */
    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
        @Override
        public void onStart() {
            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
        }

        @SuppressWarnings("incomplete-switch")
        @Override
        public void onFinish(ActionMsg am) {
            // Only a DONE result moves the chain on, and the next step is chosen by aTag, not by
            // the message. Any other state just closes the dialog.
            if (am.getState() == ActionMsg.ActionState.DONE) {
                switch (aTag.getTag()) {
                    case LOGIN:
                        handler.sendMessage(Common.nMessage(MSG_12306_LOGIN_OK, am));
                        break;
                    case CONTACTS:
                        handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, am));
                        break;
                    case USER_JOB:
                        handler.sendMessage(Common.nMessage(MSG_12306_JOB_OK, am));
                        break;
                    case USER_RECEIVE_CHECK:
                        handler.sendMessage(Common.nMessage(MSG_12306_VERIFY_OK, am));
                        break;
                }
            }
            // Clears the dialog text so the next request shows none unless it sets its own.
            mTips = null;
            handler.sendEmptyMessage(MSG_Close_Progress);
        }

        @Override
        public void onFailure(Exception e) {
            mTips = null;
            handler.sendEmptyMessage(MSG_Close_Progress);
            // A failed job is not shown to the user. Instead JOB_OK is sent with a null obj, so
            // the deferred action still runs; login is already complete at that point.
            if (aTag.getTag() != ActionTag.Tag.USER_JOB) {
                if (e instanceof UException) {
                    mFailureInformation = e.getLocalizedMessage();
                } else {
                    // Other exceptions show their message plus the class name, since their text
                    // alone may be null.
                    mFailureInformation = e.getMessage() + "\n" + e.getClass().toString();
                }
                // The toast is posted to the main thread. The tag is checked again inside, because
                // a new request may have changed aTag before the Runnable runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (aTag.getTag() != ActionTag.Tag.USER_JOB) {
                            // A failure text containing "获取支付信息失败" is swapped for a generic busy
                            // message.
                            if (mFailureInformation != null && mFailureInformation.contains("获取支付信息失败")) {
                                mFailureInformation = "网络繁忙,请稍后重试~";
                            }
                            android.widget.Toast.makeText(getContext(), mFailureInformation, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                handler.sendMessage(Common.nMessage(MSG_12306_JOB_OK, null));
            }
        }

        @Override
        public void onSuccess(HttpResponse response) {

        }

        // Pause hides the dialog and resume shows it again with whatever mTips holds then.
        @Override
        public void onPause() {
            handler.sendEmptyMessage(MSG_Close_Progress);
        }

        @Override
        public void onResume() {
            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
        }

        @Override
        public void onCancel() {
            mTips = null;
            handler.sendEmptyMessage(MSG_Close_Progress);
        }
    };

    /**
     * Prefills the login screen from the saved account; the entered values come back in
     * onActivityResult under RCODE_12306_LOGIN.
     */
    public void loginPre() {
        String userid = getLocalSettings().getHistory12306().getUserName();
        String pwd = getLocalSettings().getHistory12306().getPassword();
        Common.startActivityForResult(ActivityYDGL.this, Activity12306Login.class, Common.nBundle(new String[]{"userId", "password"},
                new String[]{userid, pwd}), RCODE_12306_LOGIN);
    }

    public void login(final String userId, final String pwd) {
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        // The request runs off the main thread, and the tag is set on that thread right before
        // execute.
        Thread th = new Thread() {
            @Override
            public void run() {
                // Both values are URL-encoded so characters like & or + do not break the query;
                // for example, a&b is sent as a%26b.
                String url = String.format(Keys.URL_SERVER + "/12306/login?username=%s&passwd=%s", encodeQueryParam(userId), encodeQueryParam(pwd));
                aTag.setTag(ActionTag.Tag.LOGIN);
                getApp().getH12306().execute(url);
            }
        };
        th.start();
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch only satisfies the checked
     * exception and returns the raw value.
     */
    private static String encodeQueryParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Does not set the network callback itself; it relies on the one set by login or onResume.
     */
    public void getContacts() {
        // Shows "加载联系人" in the waiting dialog while the passenger list loads.
        mTips = "加载联系人";
        Thread th = new Thread() {
            @Override
            public void run() {
                String url = Keys.URL_SERVER + "/12306/passenger";
                aTag.setTag(ActionTag.Tag.CONTACTS);
                getApp().getH12306().execute(url);
            }
        };
        th.start();
    }

    public void userReceiveCheck() {
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        Thread th = new Thread() {
            @Override
            public void run() {
                // String.format with no arguments returns the URL unchanged.
                String url = String.format(Keys.URL_SERVER + "/12306/passenger/userreceivecheck");
                aTag.setTag(ActionTag.Tag.USER_RECEIVE_CHECK);
                getApp().getH12306().execute(url, null, null);
            }
        };
        th.start();
    }

    public void job(final boolean autoIns) {
        mTips = null;
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        Thread th = new Thread() {
            @Override
            public void run() {
                // The flag is sent as 1 or 0 through %d.
                String url = String.format(Keys.URL_SERVER + "/12306/common/job?auto_insurance=%d", autoIns ? 1 : 0);
                aTag.setTag(ActionTag.Tag.USER_JOB);
                getApp().getH12306().execute(url);
            }
        };
        th.start();
    }

    /**
     * A linear scan that returns the first passenger marked as self, or null when none is. A null
     * list throws NullPointerException at Ps.size().
     */
    public Passenger getMySelf(ArrayList<Passenger> Ps) {
        for (int i = 0; i < Ps.size(); i++) {
            Passenger p = Ps.get(i);
            if (p.isSelf()) {
                return p;
            }
        }
        return null;
    }
    /**
     * True hides the function panel and turns the button into "返回"; false shows the panel and
     * restores "声明". onClick reads that button text to decide what a press means.
     */
    public void switch12306(boolean ticketMode) {
        Button btn12306Back = (Button) findViewById(R.id.btn_jdgl_sm);
        if (ticketMode) {
            pnl12306Functions.setVisibility(View.GONE);
            btn12306Back.setText("返回");
        } else {
            pnl12306Functions.setVisibility(View.VISIBLE);
            btn12306Back.setText("声明");
        }
    }

}
