/*
 * Shows the seat classes, prices and remaining counts for one train, and runs the booking steps
 * for the class the user picks. The route and train arrive as Intent extras, and the train's row
 * comes from the app-wide YPInfo; bindData turns them into a TicketPrice list for the ListView. A
 * book tap either hands the seat name straight back in resign mode, or walks a chain of messages
 * on the main-thread handler: login, contacts, job, left-ticket query, lock ticket, then
 * ActivityBook. Each network step runs on a new thread, sets the shared ActionTag and calls the
 * app's H12306 executor. mINetWorkHandler then maps that tag back to the next handler message, so
 * only one request can usefully be in flight at a time.
 */
package solvinix.com.activity.l12306;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.TicketsAdapter;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.TicketPrice;
import solvinix.com.utils.Common;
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
 * Its own onClick reacts only to tv_getoff_first; taps on list rows go through the listener handed
 * to TicketsAdapter in bindData.
 */
public class ActivitySeats extends BaseActivity implements
        View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        // All setup lives in iniViews so that onNewIntent can run the same path again with a
        // different Intent.
        iniViews(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Re-reads every extra and rebuilds the list, so a reused instance shows the new train
        // rather than the one it was first opened with.
        iniViews(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The H12306 executor is held by the app object and keeps a single callback handler, so
        // this screen claims it again on every resume; job() does the same right before its
        // request.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
    }

    TitleBarView titleBarView;

    TextView tvDate;

    String fz;
    String dz;
    String cc;
    String rq;
    String ticketType;
    String fullTrainCode;
    boolean resignMode;

    /**
     * Set on a book tap and read again when the lock succeeds, to pick the default seat name
     * passed to ActivityBook.
     */
    int selectedIndex; // 用户选择的席别在结果中的位置

    TicketsAdapter adapter;

    ListView lvResults;

    Calendar calToday;

    QunarOfferTickets mQunarOfferTickets;
    /**
     * True only after an offer fetch produced a non-null parsed result; reset to false whenever a
     * new fetch is requested.
     */
    boolean offerJPFinded;

    /**
     * alYPInfo holds every train row from the latest left-ticket reply; ypInfo is this train's
     * row, first taken from the app and later replaced by the fresh row that carries the payload.
     */
    ArrayList<YPInfo> alYPInfo;
    ArrayList<TicketPrice> tickets;
    YPInfo ypInfo;

    /**
     * Request codes for started activities; onActivityResult acts only on the login and book
     * results, and only when the result is RESULT_OK.
     */
    final int RCODE_DATEPICKER = 2305;
    final int RCODE_12306_LOGIN = 1794;
    final int RCODE_BOOK = 1795;
    final int RCODE_BUPIAO = 1796;

    /**
     * Message codes handled by the handler below; background threads and network callbacks never
     * touch views directly but post one of these instead.
     */
    final int MSG_Open_Progress = 0x1001;
    final int MSG_Close_Progress = 0x1002;
    final int MSG_DisplayMessage = 0x1003;

    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD = 0x1006;
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK = 0x1007;
    final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL = 0x1008;

    final int MSG_GET_OFFER_AIR_TICKETS = 0x0148;
    final int MSG_GET_OFFER_AIR_TICKETS_OK = 0x0149;

    final int MSG_12306_LOGIN_PRE = 0x0599;
    final int MSG_12306_LOGIN = 0x0600;
    final int MSG_12306_LOGIN_OK = 0x0601;
    final int MSG_12306_GET_CONTACTS = 0x0602;
    final int MSG_12306_GET_CONTACTS_OK = 0x0603;
    final int MSG_12306_LOCK_TICKET = 0x0608;
    final int MSG_12306_LOCK_TICKET_OK = 0x0609;
    final int MSG_12306_JOB = 0x0611;
    final int MSG_12306_JOB_OK = 0x0612;
    final int MSG_GET_BP_PLAN = 0x0613;


    /**
     * Built lazily on the first open-progress message and then reused, so repeated open and close
     * messages toggle a single dialog.
     */
    Dialog dlgWaitting = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DisplayMessage: {
                    String s = msg.getData().getString("msg");
                    SDToast.makeText(ActivitySeats.this, s, Toast.LENGTH_SHORT).show();
                }
                break;

                case MSG_Open_Progress: {
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(ActivitySeats.this, R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    String s = msg.getData().getString("msg");
                    // A null or empty text hides the message line, leaving only the spinner layout
                    // visible.
                    if (s == null || TextUtils.isEmpty(s)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(s);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    }
                    if (!dlgWaitting.isShowing())
                        dlgWaitting.show();
                }
                break;

                case MSG_Close_Progress:
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                    break;

                case MSG_12306_LOGIN_PRE: {
                    // Pre-fills the login screen with the saved account; the typed values come
                    // back through onActivityResult.
                    String userId = getLocalSettings().getHistory12306().getUserName();
                    String pwd = getLocalSettings().getHistory12306().getPassword();
                    String[] keys = {"userId", "password"};
                    String[] values = {userId, pwd};
                    Common.startActivityForResult(getContext(), Activity12306Login.class, Common.nBundle(keys,
                            values), RCODE_12306_LOGIN);
                }
                break;

                case MSG_12306_LOGIN: {
                    // Kept in fields because the login reply arrives later, and LOGIN_OK and
                    // CONTACTS_OK both need the same credentials again.
                    mUserId = msg.getData().getString("userid");
                    mPassword = msg.getData().getString("pwd");
                    login(mUserId, mPassword);
                }
                break;

                case MSG_12306_LOGIN_OK: {
                    MobclickAgent.onEvent(getContext(), "ticket_login", "1");
                    // Records the logged-in user and adds it to the login history before contacts
                    // are fetched, so both are in place even if a later step fails.
                    getApp().setLoginUser(new LoginUser(mUserId, mPassword));
                    getApp().add12306User(getApp().get12306Users(), new HistoryLoginUserInfo(
                            mUserId, mPassword, ""));
                    handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
                }
                break;

                case MSG_12306_JOB: {
                    job(getLocalSettings().isAutoPickBaoXian());
                }
                break;

                case MSG_12306_JOB_OK: {
                    handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
                }
                break;

                case MSG_12306_GET_CONTACTS:
                    // Contacts are cached on the app object, so the network fetch happens only
                    // while that cache is still null.
                    if (getApp().getH12306Passenger() == null) {
                        getContacts();
                    } else
                        handler.sendEmptyMessage(MSG_12306_GET_CONTACTS_OK);
                    break;

                case MSG_12306_GET_CONTACTS_OK:
                    // msg.obj is set only when the reply came from the network; the cached path
                    // sends an empty message. When both the reply and the cache are null, the
                    // chain stops here without any message.
                    if (msg.obj != null || getApp().getH12306Passenger() != null) {
                        if (msg.obj != null)
                            getApp().setH12306Passenger(
                                    H12306Constructor.getPassengers((ActionMsg) msg.obj));
                        // The passenger marked as self supplies the name and ID number saved with
                        // the account; getMySelf returns null when no entry is marked.
                        Passenger lr = getMySelf(getApp().getH12306Passenger());
                        String lastSavedName = lr.getName();
                        String lastSavedPid12Number = lr.getIdNo();

                        getLocalSettings().setHistory12306(
                                new Account12306(mUserId, mPassword, lastSavedName,
                                        lastSavedPid12Number));
                        getLocalSettings().saveAll(getContext());

                        // The login flag is set only after contacts succeed, so later book taps
                        // skip straight to the left-ticket query.
                        getApp().set12306Login(true);

                        getApp().getH12306().setUserId(mUserId);
                        getApp().getH12306().setPasscode(mPassword);

                        // The job request runs before the left-ticket query; its OK, and also its
                        // failure, lead to MSG_GET_LEFT_TICKET_EXT_PAYLOAD.
                        handler.sendEmptyMessage(MSG_12306_JOB);
                    }
                    break;

                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD:
                    // The query date comes from calToday, which setCalendarDate filled from the
                    // "rq" extra, formatted back as yyyy-MM-dd.
                    mRq = DateUtils.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd");
                    requestYuPiaoInfos(fz, dz, mRq, ticketType);
                    break;

                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK:
                    alYPInfo = H12306Constructor.getYPInfo((ActionMsg) msg.obj);
                    // The train is matched by its code cc. Example: if cc is absent from the
                    // reply, the index is -1 and the no-tickets dialog is shown instead of
                    // locking.
                    int index = hasThisTrain(cc, alYPInfo);
                    if (index >= 0 && !TextUtils.isEmpty(alYPInfo.get(index).getPayLoad())) {
                        setYpInfo(alYPInfo.get(index));
                        // The fresh payload is copied into the app-wide YPInfo as well, because
                        // the lock request and later screens rely on a current payload.
                        getApp().getYpInfo().setPayLoad(getYpInfo().getPayLoad());
                        handler.sendEmptyMessage(MSG_12306_LOCK_TICKET);
                    } else {
                        Common.showDialog(getContext(), "提示", cc + "次已经没有余票或超过最晚预订时间", "确定", null, true, null);
                    }
                    break;

                case MSG_GET_BP_PLAN:
                    String stationName = msg.getData().getString("siteName");
                    String[] KEYS = {"cc", "fz", "dz", "rq", "fullTrainCode", "siteName"};
                    // Dashes are stripped from rq, so a yyyy-MM-dd value is passed on as yyyyMMdd.
                    String[] VALUES = {getCc(), getFz(), getDz(), getRq().replace("-", ""), getFullTrainCode(), stationName};
                    Common.startActivityForResult(getContext(), ActivityGetOffFirst.class, Common.nBundle(KEYS, VALUES), RCODE_BUPIAO);
                    break;

                case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL:
                    Common.showDialog(getContext(), "提示", "信息查询失败,请重试", "确定", null, true, null);
                    break;

                case MSG_12306_LOCK_TICKET: {
                    String payload = getYpInfo().getPayLoad();
                    // The passenger ticket type from the launching Intent is sent as the p_t
                    // parameter.
                    String pt = getTicketType();
                    lockTicket(payload, pt);
                }
                break;

                case MSG_12306_LOCK_TICKET_OK: {
                    getApp().setH12306Seat(H12306Constructor.getSeatInfo((ActionMsg) msg.obj));
                    SDToast.makeText(ActivitySeats.this, "车票锁定成功", Toast.LENGTH_SHORT).show();
                    String[] keys = {"rq", "defaultSeatName"};
                    // The seat name comes from the row chosen at tap time, run through
                    // formatSeatName; the date label here adds the weekday with "EEE".
                    String[] values = {DateUtils.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日 EEE"), formatSeatName(tickets.get(getSelectedIndex()).getSeatName(), Common.isDC(getCc()))};
                    Common.startActivityForResult(getContext(), ActivityBook.class, Common.nBundle(keys, values), RCODE_BOOK);
                }
                break;

                case MSG_GET_OFFER_AIR_TICKETS_OK: {
                    mQunarOfferTickets = (QunarOfferTickets) msg.obj;
                    // A null obj means the fetch or the JSON parse failed in getOfferAirTickets.
                    offerJPFinded = mQunarOfferTickets != null;
                }
                break;

                case MSG_GET_OFFER_AIR_TICKETS: {
                    offerJPFinded = false;
                    String fz = msg.getData().getString("fz");
                    String dz = msg.getData().getString("dz");
                    String rq = msg.getData().getString("rq");
                    getOfferAirTickets(fz, dz, rq, 2);
                }
                break;
            }

        }
    };

    String mUserId, mPassword;
    String mRq;

    /**
     * Callbacks from the executor may arrive off the main thread, so each one only posts handler
     * messages.
     */
    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
        @Override
        public void onStart() {
            handler.sendEmptyMessage(MSG_Open_Progress);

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

        @Override
        public void onFinish(ActionMsg msg) {
            // Only a DONE state moves the chain forward; any other final state just closes the
            // progress dialog below.
            if (msg.getState() == ActionMsg.ActionState.DONE) {
                // The finished step is identified by the shared ActionTag that the request thread
                // set last, not by anything inside the reply.
                switch (getActionTag().getTag()) {
                    case LOGIN:
                        handler.sendMessage(Common.nMessage(MSG_12306_LOGIN_OK, msg));
                        break;
                    case CONTACTS:
                        handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, msg));
                        break;
                    case LEFT_TICKET:
                        handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK, msg));
                        break;
                    case LOCK_TICKET:
                        handler.sendMessage(Common.nMessage(MSG_12306_LOCK_TICKET_OK, msg));
                        break;
                    case USER_JOB:
                        handler.sendMessage(Common.nMessage(MSG_12306_JOB_OK, msg));
                        break;
                }
            }

            // Runs for every finish, even after forwarding, so the spinner never stays up after a
            // completed request.
            handler.sendEmptyMessage(MSG_Close_Progress);

        }

        @Override
        public void onSuccess(HttpResponse response) {


        }

        @Override
        public void onFailure(final Exception e) {
            handler.sendEmptyMessage(MSG_Close_Progress);

            String failureText;
            // UException text is shown as it is; other exceptions get their class name appended on
            // a new line.
            if (e instanceof UException) {
                failureText = e.getLocalizedMessage();
            } else {
                failureText = e.getMessage();

                failureText += "\n" + e.getClass().toString();
            }
            final String mFailureInformation = failureText;

            // A failed job request is treated like success, so booking still continues with the
            // left-ticket query.
            if (getActionTag().getTag() == ActionTag.Tag.USER_JOB) {
                handler.sendEmptyMessage(MSG_12306_JOB_OK);
            } else {
                // Failures whose text contains the network-not-smooth phrase are not shown; every
                // other message is stripped of HTML markup and shown in a dialog.
                if (TextUtils.isEmpty(mFailureInformation) || !mFailureInformation.contains("网络不通畅")) {

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Common.showDialog(
                                    getContext(),
                                    null,
                                    Html.fromHtml(mFailureInformation).toString(),
                                    null, null, null);

                        }
                    });
                }
            }
        }

    };

    /**
     * The order matters: the calendar must be set before the date label is drawn, and bindData
     * must build tickets before hasNoTicketSite reads them.
     */
    private void iniViews(Intent data) {
        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        tvDate = (TextView) findViewById(R.id.tv_date);
        lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets);

        // The app must already hold this train's YPInfo before launch, because bindData reads its
        // price info right away.
        setYpInfo(getApp().getYpInfo());

        setFz(data.getStringExtra("fz"));
        setDz(data.getStringExtra("dz"));
        setRq(data.getStringExtra("rq"));
        setCalendarDate(data.getStringExtra("rq"));
        setTicketType(data.getStringExtra("ticketType"));
        setCc(data.getStringExtra("cc"));
        setFullTrainCode(data.getStringExtra("fullTrainCode"));
        setResignMode(data.getBooleanExtra("resignMode", false));

        titleBarView.setMidText(getCc());
        titleBarView.getRightImageButton().setVisible(View.GONE);

        tvDate.setText(DateUtils.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日"));

        bindData(getYpInfo());

        // The get-off-first entry is shown only when at least one listed seat class is sold out
        // according to Common.isWuPiao.
        findViewById(R.id.tv_getoff_first).setVisibility(
                hasNoTicketSite(tickets) ? View.VISIBLE : View.GONE);

    }

    /**
     * Returns true on the first sold-out entry; a null or empty list gives false.
     */
    private boolean hasNoTicketSite(ArrayList<TicketPrice> tickets) {
        if (tickets != null) {
            for (int i = 0; i < tickets.size(); i++) {
                if (Common.isWuPiao(tickets.get(i).getLeftCount())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds one TicketPrice for each seat class that has a count, in a fixed order from second
     * class through to other, with the price trimmed by subZeroAndDot. Row positions in tickets
     * are the indexes that the click handler receives.
     */
    private void bindData(YPInfo ypInfoTag) {
        PJInfo pj = ypInfoTag.getPj();

        tickets = new ArrayList<>();
        if (hasXW(ypInfoTag.getLeftEd()))
            tickets.add(new TicketPrice("二等", Common.subZeroAndDot(pj.getED()), ypInfoTag.getLeftEd()));
        if (hasXW(ypInfoTag.getLeftYd()))
            tickets.add(new TicketPrice("一等", Common.subZeroAndDot(pj.getYD()), ypInfoTag.getLeftYd()));
        if (hasXW(ypInfoTag.getLeftTd()))
            tickets.add(new TicketPrice("特等", Common.subZeroAndDot(pj.getTD()), ypInfoTag.getLeftTd()));
        if (hasXW(ypInfoTag.getLeftYz()))
            tickets.add(new TicketPrice("硬座", Common.subZeroAndDot(pj.getYZ()), ypInfoTag.getLeftYz()));
        if (hasXW(ypInfoTag.getLeftRz()))
            tickets.add(new TicketPrice("软座", Common.subZeroAndDot(pj.getRZ()), ypInfoTag.getLeftRz()));
        if (hasXW(ypInfoTag.getLeftYw()))
            tickets.add(new TicketPrice("硬卧", Common.subZeroAndDot(pj.getYWs()), ypInfoTag.getLeftYw()));
        if (hasXW(ypInfoTag.getLeftRw()))
            tickets.add(new TicketPrice("软卧", Common.subZeroAndDot(pj.getRWs()), ypInfoTag.getLeftRw()));
        if (hasXW(ypInfoTag.getLeftGr()))
            tickets.add(new TicketPrice("高软", Common.subZeroAndDot(pj.getGR()), ypInfoTag.getLeftGr()));
        if (hasXW(ypInfoTag.getLeftSw()))
            tickets.add(new TicketPrice("商务", Common.subZeroAndDot(pj.getSW()), ypInfoTag.getLeftSw()));
        if (hasXW(ypInfoTag.getLeftWz()))
            tickets.add(new TicketPrice("无座", Common.subZeroAndDot(pj.getWZ()), ypInfoTag.getLeftWz()));
        if (hasXW(ypInfoTag.getLeftQt()))
            tickets.add(new TicketPrice("其他", Common.subZeroAndDot(pj.getQT()), ypInfoTag.getLeftQt()));

        adapter = new TicketsAdapter(this, tickets, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold an Integer row index into tickets; the cast
                // fails for anything else.
                int index = (Integer) v.getTag();
                switch (v.getId()) {
                    case R.id.textview_book:
                        setSelectedIndex(index);
                        // In resign mode no request is made: the formatted seat name is returned
                        // to the caller and the screen closes.
                        if (isResignMode()) {
                            String defaultSeatNameTag = formatSeatName(tickets.get(getSelectedIndex()).getSeatName(), Common.isDC(getCc()));
                            setResult(RESULT_OK, Common.nIntent("seatname", defaultSeatNameTag));
                            finish();
                        } else {
                            // Outside the booking window taken from the server settings, only a
                            // tip is shown; inside it, a logged-in user goes straight to the
                            // payload query, otherwise to the login screen.
                            if (Common.is12306OpenBookTime(getApp().getSVRSettings())) {
                                if (getApp().is12306Login())
                                    handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
                                else
                                    handler.sendEmptyMessage(MSG_12306_LOGIN_PRE);
                            } else {
                                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getProhibitLoginTip(getApp().getSVRSettings())));
                            }
                        }
                        break;
                    case R.id.textview_scbp:
                        // Starts the get-off-first planner for the seat class on this row.
                        handler.sendMessage(Common.nMessage(MSG_GET_BP_PLAN, "siteName", tickets.get(index).getSeatName()));
                        break;
                }
            }
        });

        lvResults.setAdapter(adapter);
    }

    private boolean hasXW(String lc) {
        // An em dash or an empty value means the class is not offered; any other value, including
        // "0" or a sold-out marker, still gets a row.
        return !("—".equals(lc) || TextUtils.isEmpty(lc));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RCODE_12306_LOGIN) {
                String userId = data.getStringExtra("userid");
                String pwd = data.getStringExtra("pwd");
                // Empty inputs are rejected before any network call and trigger only a toast.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pwd)) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请正确填写账号和密码"));
                } else {
                    handler.sendMessage(Common.nMessage(MSG_12306_LOGIN, new String[]{"userid", "pwd"},
                            new String[]{userId, pwd}));
                }
            } else if (requestCode == RCODE_BOOK) {
                // A finished booking propagates RESULT_OK to this screen's caller and closes this
                // screen too.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getoff_first:
                // No siteName is attached here, so the started planner receives a null siteName
                // extra.
                handler.sendEmptyMessage(MSG_GET_BP_PLAN);
                break;
        }
    }

    /**
     * Expands the short class labels to their full seat names. Soft sleeper becomes the
     * bullet-train sleeper label only when isDC is true; any other label, such as hard seat, is
     * returned unchanged.
     */
    public String formatSeatName(String lcSeatName, boolean isDC) {
        String seatName = lcSeatName;
        if ("二等".equals(lcSeatName)) {
            seatName = "二等座";
        } else if ("一等".equals(lcSeatName)) {
            seatName = "一等座";
        } else if ("商务".equals(lcSeatName)) {
            seatName = "商务座";
        } else if ("特等".equals(lcSeatName)) {
            seatName = "特等座";
        } else if ("软卧".equals(lcSeatName)) {
            seatName = isDC ? "动卧" : seatName;
        }
        return seatName;
    }

    /**
     * Returns the first passenger flagged as self, or null for an empty list or when none is
     * flagged; a null list throws.
     */
    public Passenger getMySelf(ArrayList<Passenger> hs) {
        for (int i = 0; i < hs.size(); i++) {
            Passenger h = hs.get(i);
            if (h.isSelf())
                return h;
        }
        return null;
    }

    /**
     * Runs on a new thread; if encoding throws, the raw userId and pwd are used in the URL as they
     * are.
     */
    public void login(final String userId, final String pwd) {
        new Thread() {
            public void run() {
                String uText = userId;
                String pText = pwd;
                try {
                    uText = URLEncoder.encode(userId, "utf-8");
                    pText = URLEncoder.encode(pwd, "utf-8");
                } catch (Exception e) {
                }
                String url = String.format(Keys.URL_SERVER + "/12306/login?username=%s&passwd=%s",
                        uText, pText);
                // The tag is set right before execute so that onFinish and onFailure route this
                // reply as a login.
                getActionTag().setTag(ActionTag.Tag.LOGIN);
                getApp().getH12306().execute(url);
            }

            ;
        }.start();
    }

    public void getContacts() {
        new Thread() {
            public void run() {
                // No parameters are sent; the request carries no user name in its URL.
                String url = Keys.URL_SERVER + "/12306/passenger";
                getActionTag().setTag(ActionTag.Tag.CONTACTS);
                getApp().getH12306().execute(url);
            }

            ;
        }.start();
    }

    public void lockTicket(final String payload, final String p_t) {
        new Thread() {

            @Override
            public void run() {

                String pText = payload;
                try {
                    // The payload is URL-encoded because it is placed inside a query string; p_t
                    // is appended without encoding.
                    pText = URLEncoder.encode(pText, "utf-8");
                } catch (Exception e) {
                }

                String url = Keys.URL_SERVER + "/12306/orderticket?payload=" + pText + "&p_t="
                        + p_t;
                getActionTag().setTag(ActionTag.Tag.LOCK_TICKET);
                getApp().getH12306().execute(url);

            }
        }.start();
    }

    public void job(final boolean autoInsurance) {
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        new Thread() {
            public void run() {
                String url = String.format(Keys.URL_SERVER
                        + "/12306/common/job?auto_insurance=%d", autoInsurance ? 1 : 0);
                getActionTag().setTag(ActionTag.Tag.USER_JOB);
                getApp().getH12306().execute(url);
            }

            ;
        }.start();
    }

    public void requestYuPiaoInfos(final String stationFromTmp, final String stationToTmp,
                                   final String rqTmp, final String passengerType) {
        new Thread() {
            public void run() {
                Looper.prepare();
                String stationFrom = stationFromTmp;
                String stationTo = stationToTmp;

                try {
                    stationFrom = URLEncoder.encode(stationFrom, "utf-8");
                    stationTo = URLEncoder.encode(stationToTmp, "utf-8");
                } catch (Exception e) {
                }

                // Always asks for all train types ("QB") across the whole day, filtered only by
                // stations, date and passenger type.
                String url = String
                        .format(Keys.URL_SERVER
                                        + "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s",
                                stationFrom, stationTo, rqTmp, "QB", "00:00--24:00",
                                passengerType);

                getActionTag().setTag(ActionTag.Tag.LEFT_TICKET);
                getApp().getH12306().execute(url);

                Looper.myLooper().quitSafely();
                Looper.loop();
            }

            ;
        }.start();
    }

    /**
     * Returns the index of the first row whose train equals trainName, or -1 for a null list or no
     * match; trainName must not be null.
     */
    private int hasThisTrain(String trainName, ArrayList<YPInfo> list) {
        int result = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                YPInfo YPInfo = list.get(i);
                if (trainName.equals(YPInfo.getTrain())) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * Fetches the offers on a new thread and always posts MSG_GET_OFFER_AIR_TICKETS_OK, with a
     * null obj on any failure.
     */
    public void getOfferAirTickets(final String fz, final String dz, final String rq,
                                   final int count) {
        new Thread() {
            @Override
            public void run() {
                String urlTemplate = "http://ws.vallalia.com/all_lp.jcp?from=%s&to=%s&goDate=%s&count=%d&output=json";
                // The one-argument URLEncoder.encode uses the platform's default charset; rq and
                // count are inserted unencoded.
                String url = String.format(urlTemplate, URLEncoder.encode(fz),
                        URLEncoder.encode(dz), rq, count);
                QunarOfferTickets offerTickets = null;
                try {
                    String rt = Common.httpGET(ActivitySeats.this, url);
                    offerTickets = new QunarOfferTickets(new JSONObject(rt));
                } catch (Exception e) {
                }

                handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS_OK, offerTickets));
            }

            ;
        }.start();
    }

    /**
     * Lazily starts at the current time; setCalendarDate later moves it to the travel date.
     */
    public Calendar getCalToday() {
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        return calToday;
    }

    public void setCalToday(Calendar calToday) {
        this.calToday = calToday;
    }

    /**
     * Compares month and day as one number. Example: "0715" parses to 715, which lies within
     * 601–930, so the result is true; "0415" gives 415, which falls in neither range. The last two
     * tests make up one window that runs from 1201 through to 331.
     */
    public boolean canQueryStudentTicket(long startTime) {
        String mmdd = DateUtils.getCurrentDateTime(startTime, "MMdd");
        int iTag = Integer.parseInt(mmdd);
        return (iTag >= 601 && iTag <= 930) || iTag >= 1201 || iTag <= 331;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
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

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public YPInfo getYpInfo() {
        return ypInfo;
    }

    public void setYpInfo(YPInfo ypInfo) {
        this.ypInfo = ypInfo;
    }

    ActionTag actionTag;

    /**
     * Created once and shared by every request thread; each request overwrites the tag just before
     * it executes.
     */
    public ActionTag getActionTag() {
        if (actionTag == null)
            actionTag = new ActionTag();
        return actionTag;
    }

    public void setActionTag(ActionTag actionTag) {
        this.actionTag = actionTag;
    }

    public boolean isResignMode() {
        return resignMode;
    }

    public void setResignMode(boolean resignMode) {
        this.resignMode = resignMode;
    }

    public String getRq() {
        return rq;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public String getFullTrainCode() {
        return fullTrainCode;
    }

    public void setFullTrainCode(String fullTrainCode) {
        this.fullTrainCode = fullTrainCode;
    }

    public void setCalendarDate(String rq) {
        try {
            // A missing or badly formed rq throws and is swallowed, leaving calToday at whatever
            // it held before, which is the current time on first use.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(rq);
            getCalToday().setTime(date);
        } catch (Exception e) {
        }
    }
}
