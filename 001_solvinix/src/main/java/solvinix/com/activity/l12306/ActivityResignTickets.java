/*
 * Lists the remaining tickets for a new date of an existing train trip, then takes the user
 * through choosing a train and seat and submitting the changed order. A single main-thread Handler
 * drives everything: message codes start background threads, and the replies post further codes
 * back. Two lookups run side by side for each date: the left-ticket query through the app's shared
 * H12306 client and the ZZCXCenter price search. MSG_GET_READY merges their results only once both
 * flags are set. Order-related requests share one ActionTag, which the network callback reads to
 * route each reply to its next step.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.AOkHttpClient;
import com.sm.view.BaseActivity;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.activity.DateWidget;
import solvinix.com.activity.JiPiaoActivity;
import solvinix.com.activity.MainActivity;
import solvinix.com.activity.l12306.qiangpiao.ActivityQP;
import solvinix.com.adapter.LeftTicketAdapter;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.QunarTicket;
import solvinix.com.pojo.TicketPrice;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.TicketResignOrder;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.constructor.HConstructor;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

/**
 * 改签车票
 */
public class ActivityResignTickets extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell apart the date picker, ActivityQP and the
     * seat chooser.
     */
    final int RCODE_DATEPICKER = 2305;
    final int RCODE_QP = 2306;
    final int RCODE_SELECT_SEAT = 2307;

    /**
     * Rebuilt on every successful MSG_GET_READY over the filtered alYPInfo.
     */
    LeftTicketAdapter h12306Adapter;
    Dialog dlgWaitting = null;
    ListView lvResults = null;
    /**
     * Filled by the left-ticket reply and then cut down in place by combinYPinfo and
     * filterByTrain, so list positions and selectedIndex refer to the filtered list.
     */
    ArrayList<YPInfo> alYPInfo = null;
    /**
     * calToday is the date being queried; maxCalendar is the last date the next-day button allows,
     * set in iniViews.
     */
    Calendar calToday = null, maxCalendar;
    TextView tvFilterTime, tvFilterTimeDiscri, tvTitle, tvTip;
    QunarOfferTickets mQunarOfferTickets = null;
    /**
     * Written by the offer-ticket worker thread and read on the main thread by
     * MSG_GET_OFFER_AIR_TICKETS_OK.
     */
    QunarOfferTickets qunarOfferTickets = null;

    /**
     * Handler message codes; each case in handleMessage either updates the UI or starts the next
     * background step.
     */
    final int MSG_Open_Progress = 4096 + 1;
    final int MSG_Close_Progress = 4096 + 2;
    final int MSG_DisplayMessage = 4096 + 3;
    final int MSG_UNION_QUERY = 4096 + 4;
    final int MSG_DISPLAY_TICKETS = 4096 + 5;
    final int MSG_GET_LEFT_TICKET = 4096 + 6;
    final int MSG_GET_LEFT_TICKET_OK = 4096 + 7;
    final int MSG_GET_LEFT_TICKET_FAIL = 4096 + 8;
    final int MSG_SHOW_MESSAGE_DIALOG = 4096 + 9;
    final int MSG_GET_READY = 289;
    final int MSG_LOCK_TRAIN = 336;
    final int MSG_GET_OFFER_AIR_TICKETS = 337;
    final int MSG_GET_OFFER_AIR_TICKETS_OK = 338;

    //改签单初始化
    final int MSG_12306_INI_RESIGN_ORDER = 339;
    /**
     * Posted by the network callback with the ActionMsg as obj once the order-init request
     * finishes.
     */
    final int MSG_12306_INI_RESIGN_ORDER_OK = 340;
    //提交改签单
    final int MSG_12306_CONFIRM_RESIGN_ORDER = 341;
    /**
     * Posted when the resign-order submission finishes; the handler then opens the payment screen.
     */
    final int MSG_12306_CONFIRM_RESIGN_ORDER_OK = 342;


    /**
     * Codes for the seat-price fetch (which then opens the seat chooser), the parallel ZZCX price
     * search, and closing this screen.
     */
    final int MSG_GET_PJINFO = 1798;
    final int MSG_GET_PJINFO_OK = 1799;
    final int MSG_ZZCX = 1796;
    final int MSG_ZZCX_OK = 1797;
    final int MSG_CLOSE_ME = 1795;

    /**
     * fz and dz are the departure and arrival stations from the intent; mRq is the queried date as
     * yyyy-MM-dd; train, when set, limits the list to one train code.
     */
    String fz, dz, ticketType, mRq, train;
    /**
     * Departure-hour window in whole hours, 0 to 24, turned into minutes by getTimeRange.
     */
    int timeStart, timeEnd;
    int orderIndex;
    /**
     * Seat name returned by the seat chooser; matched against the seats of the initialised resign
     * order.
     */
    String seatname;
    FilterCondition filter;
    /**
     * First letters of the train codes to keep; null means no train-type filtering in
     * combinYPinfo.
     */
    HashSet<Character> trainFilter;
    CheckBox chkG, chkD, chkC, chkT, chkK, chkOther;
    RangeSeekBar seekBarPressure;
    /**
     * Set from the book button's tag and read by MSG_LOCK_TRAIN to pick the alYPInfo entry.
     */
    int selectedIndex;//选择的车次索引
    /**
     * 控制查询
     */
    boolean zzcxSearchReady, ypSearchReady, offerJPFinded;

    /**
     * Shared by every request on this screen: each worker sets it just before execute, and
     * iNetWorkHandler.onFinish reads it to route the reply, so requests must not overlap.
     */
    ActionTag actionTag;
    AOkHttpClient httpClient;
    ArrayList<TrainInfo> ZZCXlist;
    /**
     * Filled from the order-init reply; MSG_12306_CONFIRM_RESIGN_ORDER reads its passenger card
     * number.
     */
    TicketResignOrder ticketResignOrder;

    /**
     * Runs on the main thread, so all view updates and the shared flags are touched here;
     * background threads only post codes to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_ME:
                    finish();
                    break;
                case MSG_ZZCX:
                    // Starts the price search for the same date as the left-ticket query,
                    // formatted yyyyMMdd as FilterCondition expects.
                    zzcx(getFz(), getDz(), Common.getCurrentDateTime(
                            getCalToday().getTimeInMillis(), "yyyyMMdd"));
                    break;
                case MSG_ZZCX_OK:
                    // Set even when the search fails (onError also posts this code), so the merge
                    // step is never held back by it.
                    zzcxSearchReady = true;
                    handler.sendEmptyMessage(MSG_GET_READY);
                    break;
                case MSG_GET_READY:
                    // Runs only after both the price search and the left-ticket query have
                    // reported; whichever arrives second triggers the merge.
                    if (zzcxSearchReady && ypSearchReady) {
                        // Drops entries outside the departure-hour window or the chosen train
                        // types.
                        alYPInfo = combinYPinfo(alYPInfo, getFilter());
                        if (getTrain() != null)
                            alYPInfo = filterByTrain(alYPInfo, getTrain());
                        if (alYPInfo.size() > 0) {
                            // Copies prices from the ZZCX results onto the remaining entries
                            // before the adapter reads them.
                            updatePJList();
                            h12306Adapter = new LeftTicketAdapter(
                                    ActivityResignTickets.this, alYPInfo,
                                    Common.getCurrentDateTime(getCalToday()
                                                    .getTimeInMillis(), "yyyyMMdd"),
                                    getLocalSettings().getFontSize(), null);
                            lvResults.setAdapter(h12306Adapter);
                            // Item clicks are set only when there is data, so an empty list gives
                            // no click handling.
                            lvResults.setOnItemClickListener(mOnItemClickListener);
                            tvTip.setVisibility(View.GONE);
                        } else {
                            // With a named train and no match, the tip offers a link that clears
                            // the train restriction through onClick.
                            if (getTrain() != null) {
                                tvTip.setText(Html
                                        .fromHtml(String
                                                .format("无“%s”余票信息,请更换日期或者<font "
                                                                + "color=\"blue\"><u>显示全部</u></font>",
                                                        getTrain())));
                                tvTip.setClickable(true);
                                tvTip.setOnClickListener(ActivityResignTickets.this);
                            }
                            lvResults.setAdapter(null);
                            tvTip.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MSG_GET_PJINFO:
                    // Fetches seat prices for the train chosen in the item click, which stored it
                    // in the app before posting this code.
                    getPJInfo(getApp().getYpInfo().getPJInfoURL());
                    break;
                case MSG_GET_PJINFO_OK:
                    // Opens ActivitySeats in resign mode with the route, date and train; its
                    // result comes back as RCODE_SELECT_SEAT with a seat name.
                    Common.startActivityForResult(getContext(),
                            ActivitySeats.class,
                            Common.nBundle(new String[]{"fz", "dz", "rq",
                                            "ticketType", "cc", "resignMode"},
                                    new Object[]{getFz(), getDz(),
                                            Common.getCurrentDateTime(
                                                    calToday.getTimeInMillis(),
                                                    "yyyy-MM-dd"),
                                            getTicketType(),
                                            getApp().getYpInfo().getTrain(),
                                            true}), RCODE_SELECT_SEAT);
                    break;
                case MSG_GET_LEFT_TICKET:
                    // Posted before the left-ticket request, so both lookups start for the same
                    // calToday.
                    handler.sendEmptyMessage(MSG_ZZCX);
                    tvTitle.setText(Common.getCurrentDateTime(getCalToday()
                            .getTimeInMillis(), "MM月dd日E"));
                    mRq = Common.getCurrentDateTime(getCalToday()
                            .getTimeInMillis(), "yyyy-MM-dd");
                    // ticketType must be a numeric string here, since parseInt throws on null or
                    // on other text.
                    mPassengerType = Integer.parseInt(getTicketType());
                    requestYuPiaoInfos2(getFz(), getDz(), mRq);
                    break;
                case MSG_Close_Progress:
                    if (dlgWaitting != null)
                        dlgWaitting.cancel();
                    break;
                case MSG_Open_Progress:
                    // The wait dialog is built once and reused; each open only changes its message
                    // text.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(ActivityResignTickets.this,
                                R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    String strMessage = msg.getData().getString("msg");
                    // An empty or missing msg hides the message line, leaving only the spinner
                    // layout.
                    if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message))
                                .setText(strMessage);
                        ((TextView) dlgWaitting.findViewById(R.id.message))
                                .setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message))
                                .setVisibility(View.GONE);
                    }
                    if (!dlgWaitting.isShowing()) {
                        dlgWaitting.show();
                    }
                    break;
                case MSG_DisplayMessage:
                    String toastStr = msg.getData().getString("msg");
                    Toast toast = SDToast.makeText(ActivityResignTickets.this,
                            toastStr, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case MSG_UNION_QUERY:
                    // Clears the left-ticket flag so MSG_GET_READY waits for the new reply and
                    // does not merge stale data.
                    ypSearchReady = false;
                    tvTip.setVisibility(View.GONE);
                    // Hours become minutes for the filter; for example 6 and 18 give 360 and 1080.
                    int[] miniteRange = getTimeRange(getTimeStart(), getTimeEnd());
                    getFilter().setTimeFrom(miniteRange[0]);
                    getFilter().setTimeTo(miniteRange[1]);

                    getFilter().setDATE(Common.getCurrentDateTime(
                            getCalToday().getTimeInMillis(), "yyyyMMdd"));
                    // Queued before the offer request so the left-ticket step sets mRq before
                    // getOfferAirTickets reads it.
                    handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
                    handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS);
                    break;
                case MSG_GET_OFFER_AIR_TICKETS:
                    // Asks for two days of offers, matching the today and tomorrow panels in
                    // bindZZCXHeader.
                    getOfferAirTickets(Common.formatCity(getFz()),
                            Common.formatCity(getDz()), mRq, 2);
                    break;
                case MSG_GET_OFFER_AIR_TICKETS_OK:
                    // A null result (fetch reset to null and not replaced) hides the header.
                    if (getQunarOfferTickets() != null) {
                        bindZZCXHeader(lytHeader, getFz(), getDz(),
                                getQunarOfferTickets());
                        setHeaderVisiable(true);
                    } else {
                        setHeaderVisiable(false);
                    }
                    break;
                case MSG_GET_LEFT_TICKET_OK:
                    ypSearchReady = true;
                    handler.sendEmptyMessage(MSG_GET_READY);
                    break;
                case MSG_GET_LEFT_TICKET_FAIL:
                    // Also reached from onFailure for any request, so a failed order step clears
                    // the list as well.
                    lvResults.setAdapter(null);
                    Common.showDialog(ActivityResignTickets.this, null,
                            (String) msg.obj, null, null, null);
                    break;
                case MSG_SHOW_MESSAGE_DIALOG:
                    Common.showDialog(ActivityResignTickets.this, null,
                            (String) msg.obj, null, null, null);
                    break;

                case MSG_LOCK_TRAIN:
                    // selectedIndex must be a valid index into the current filtered alYPInfo.
                    String payLoad = alYPInfo.get(getSelectedIndex()).getPayLoad();
                    if (payLoad != null && !TextUtils.isEmpty(payLoad)) {
                        // Stores the payload and passenger type under fixed keys for the screen
                        // behind the YDGL_TAB tab, which is then brought forward.
                        SharedPreferencesUtils.dbSetValue(
                                ActivityResignTickets.this,
                                SharedPreferencesUtils.defaultDBName,
                                new String[]{"ticketPayload", "passengerType"},
                                new String[]{payLoad,
                                        Integer.toString(mPassengerType)});
                        ((MainActivity) getParent()).getTabHost().setCurrentTabByTag(
                                "YDGL_TAB");
                    } else {
                        // Without a payload the toast depends on whether the server settings say
                        // booking is currently open.
                        if (Common.is12306OpenTime(getApp().getSVRSettings())) {
                            SDToast.makeText(ActivityResignTickets.this, "此车已没有预售信息,请重新查询!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            SDToast.makeText(
                                    ActivityResignTickets.this,
                                    Common.getProhibitBookTip(getApp()
                                            .getSVRSettings()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MSG_12306_INI_RESIGN_ORDER:
                    // The payload of the train chosen in the item click is URL-encoded before it
                    // goes into the query string.
                    iniResignOrder(URLEncoder.encode(
                            getApp().getYpInfo().getPayLoad()));
                    break;
                case MSG_12306_INI_RESIGN_ORDER_OK:
                    ticketResignOrder = H12306Constructor.getResignOrder((ActionMsg) msg.obj);
                    boolean contain = false;
                    // Continues to the submission only if the seat name from the chooser matches
                    // one offered by the resign order; otherwise it shows a toast and stops.
                    for (int i = 0; i < ticketResignOrder.getSeats().size(); i++) {
                        if (ticketResignOrder.getSeats().get(i).getSeatName().equals(seatname)) {
                            contain = true;
                            break;
                        }
                    }
                    if (contain)
                        handler.sendEmptyMessage(MSG_12306_CONFIRM_RESIGN_ORDER);
                    else
                        Toast.makeText(getContext(), String.format("‘%s’席位无法预订,请重新选择其他类型席位", seatname), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_12306_CONFIRM_RESIGN_ORDER:
                    // Finds the passenger whose ID number matches the card number on the resign
                    // order, and turns the seat name into the code the server expects.
                    Passenger passenger = HConstructor.getPassengerByIdNo(getApp().getH12306Passenger(),
                            ticketResignOrder.getPassengerCardnum());
                    String seatCode = HConstructor.getSeatId(getContext(), seatname);
                    submitResignOrder(passenger, seatCode);
                    break;
                case MSG_12306_CONFIRM_RESIGN_ORDER_OK:
                    // A successful submission opens the payment screen and closes this one.
                    Common.startActivity(getContext(), ActivityPayOrder.class, null);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Parsed from ticketType in MSG_GET_LEFT_TICKET and saved next to the payload in
     * MSG_LOCK_TRAIN.
     */
    int mPassengerType;
    /**
     * Inflated once in iniViews and kept in the list; setHeaderVisiable hides it by padding rather
     * than removing it.
     */
    View lytHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_tickets);
        iniViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The H12306 client belongs to the app, so this screen registers its callback each time it
        // comes to the front, replacing any other screen's handler.
        getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RCODE_DATEPICKER) {
                // The picker hands back its selection through the static
                // DateWidget.calBroSelected, not through the Intent.
                setCalToday(DateWidget.calBroSelected);
                handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
            } else if (requestCode == RCODE_QP) {
                finish();
            } else if (requestCode == RCODE_SELECT_SEAT) {
                // data must carry the seatname extra; the resign order is then initialised so the
                // seat can be checked against it.
                seatname = data.getStringExtra("seatname");
                handler.sendEmptyMessage(MSG_12306_INI_RESIGN_ORDER);
            }
        }
    }

    /**
     * Reads the route, date, ticket type and optional train from the intent, resets the hour
     * window to 0..24, and starts the first query.
     */
    public void iniViews() {
        lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets);
        tvFilterTime = (TextView) findViewById(R.id.tv_time_range);
        tvTitle = (TextView) findViewById(R.id.tv_date);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        lytHeader = View.inflate(getContext(), R.layout.header_offer_tickets, null);
        // Must be added before any adapter is set on the list.
        lvResults.addHeaderView(lytHeader);
        setHeaderVisiable(false);
        tvTip.setVisibility(View.GONE);
        setFz(getIntent().getStringExtra("fz"));
        setDz(getIntent().getStringExtra("dz"));
        // A missing or unparseable rq leaves calToday at the current time.
        setCalendarDate(getIntent().getStringExtra("rq"));
        setTicketType(getIntent().getStringExtra("ticketType"));
        setTrain(getIntent().getStringExtra("train"));
        setTimeStart(0);//重置
        setTimeEnd(24);

        try {
            // Formatting and reparsing the current time drops the time of day, giving today's
            // midnight; adding ystsNet minus one days sets the last selectable date, so 30 gives
            // today plus 29.
            maxCalendar = Calendar.getInstance();
            maxCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(Common
                    .getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd")));
            maxCalendar.add(
                    Calendar.DATE,
                    getApp().getSVRSettings().getRailwaySettings().getYushou()
                            .getYstsNet() - 1);
        } catch (Exception e) {
        }
        findViewById(R.id.lyt_lt_zwd).setVisibility(
                getApp().getSVRSettings().isZwdAutoQuery() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_qp).setVisibility(View.GONE);

        // Posted rather than run directly, so the first query starts after onCreate returns.
        handler.sendEmptyMessage(MSG_UNION_QUERY);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_tip:
                // Clears the named-train restriction and the tip's link, then queries the same
                // date again with all trains.
                setTrain(null);
                tvTip.setClickable(false);
                tvTip.setOnClickListener(null);
                handler.sendEmptyMessage(MSG_UNION_QUERY);
                break;
            case R.id.pnl_date:
                // The picker gets the current date, ystsNet days forward and none back.
                Common.startActivityForResult(ActivityResignTickets.this,
                        DateWidget.class, Common.nBundle(new String[]{
                                        DateWidget.KEY_TIME_MILLIS, "afterDays",
                                        "beforeDays"},
                                new Object[]{
                                        Long.valueOf(getCalToday()
                                                .getTimeInMillis()),
                                        Integer.valueOf(getApp()
                                                .getSVRSettings()
                                                .getRailwaySettings()
                                                .getYushou().getYstsNet()),
                                        Integer.valueOf(0)}), RCODE_DATEPICKER);
                break;
            case R.id.tv_filter_pre:
                //前一天，过去时间不可选择
                if (getCalToday().getTimeInMillis() > System.currentTimeMillis()) {
                    getCalToday().add(Calendar.DATE, -1);
                    handler.sendEmptyMessage(MSG_UNION_QUERY);
                } else {
                    Common.showDialog(
                            ActivityResignTickets.this,
                            null,
                            "不能选择"
                                    + Common.getCurrentDateTime(
                                    System.currentTimeMillis(), "MM月dd日")
                                    + "之前的日期", null, null, null);
                }
                break;
            case R.id.tv_filter_next:
                // Stops at maxCalendar; the day count comes from the server settings read in
                // iniViews.
                if (getCalToday().getTimeInMillis() < maxCalendar
                        .getTimeInMillis()) {
                    getCalToday().add(Calendar.DATE, 1);
                    handler.sendEmptyMessage(MSG_UNION_QUERY);
                } else {
                    Common.showDialog(
                            ActivityResignTickets.this,
                            null,
                            "不能选择"
                                    + Common.getCurrentDateTime(
                                    maxCalendar.getTimeInMillis(),
                                    "MM月dd日") + "之后的日期", null,
                            null, null);
                }
                break;
            case R.id.textview_book_ticket:
                // The book button carries its row index as an Integer tag.
                setSelectedIndex((Integer) arg0.getTag());
                handler.sendEmptyMessage(MSG_LOCK_TRAIN);
                break;
            case R.id.iv_qp:
                // Hidden in iniViews, so this branch runs only if the view is shown elsewhere.
                Common.startActivityForResult(
                        getContext(),
                        ActivityQP.class,
                        Common.nBundle(
                                new String[]{"fz", "dz", "rq", "ticketType"},
                                new String[]{
                                        getFz(),
                                        getDz(),
                                        Common.getCurrentDateTime(getCalToday()
                                                .getTimeInMillis(), "yyyy-MM-dd"),
                                        getTicketType()}), RCODE_QP);
                break;
            case R.id.iv_filter:
                showFilterDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Padding of -300 pulls the header up out of sight while it stays in the list, so a later
     * offer result can show it again with zero padding.
     */
    public void setHeaderVisiable(boolean visiable) {
        if (visiable) {
            lytHeader.setPadding(0, 0, 0, 0);
        } else {
            lytHeader.setPadding(0, -300, 0, 0);
        }
    }

    /**
     * Each header panel carries the stations and offer date as tags, set in bindZZCXHeader, which
     * are passed on to JiPiaoActivity.
     */
    public void onHeaderClick(View view) {
        String fz = view.getTag(R.id.tag_fz).toString();
        String dz = view.getTag(R.id.tag_dz).toString();
        String rq = view.getTag(R.id.tag_rq).toString();
        String[] ks = {"startCity", "destCity", "rq"};
        String[] vs = {fz, dz, rq};
        Common.startActivity(ActivityResignTickets.this,
                JiPiaoActivity.class, ks, vs);
    }

    public void onOtherTicketAreaClick(View view) {
        // Acts like a click on the first, today, offer panel.
        onHeaderClick(findViewById(R.id.pnl_today));
    }

    private int[] getTimeRange(int start, int end) {
        return new int[]{start * 60, end * 60};
    }

    /**
     * Returns a new list with at most one entry, the first whose train code equals cc exactly; an
     * empty input gives an empty list.
     */
    public ArrayList<YPInfo> filterByTrain(ArrayList<YPInfo> yplist, String cc) {
        ArrayList<YPInfo> newlist = new ArrayList<YPInfo>();
        for (int index = 0; index < yplist.size(); index++) {
            if (cc.equals(yplist.get(index).getTrain())) {
                newlist.add(yplist.get(index));
                break;
            }
        }
        return newlist;
    }

    public void bindZZCXHeader(View lytJiPiao, String fz, String dz,
                               QunarOfferTickets jipiaos) {
        try {
            // Each row holds the price, date and panel ids for one offer; row 0 takes the first
            // offer, row 1 the second.
            int[][] ids = new int[][]{
                    {R.id.price_today, R.id.text_today, R.id.pnl_today},
                    {R.id.price_tomorrow, R.id.text_tomorrow,
                            R.id.pnl_tomorrow}};
            for (int index = 0; index < ids.length; index++) {
                // An offer list with fewer than two entries throws here, and the catch below
                // leaves the header partly bound.
                QunarTicket qt = jipiaos.getQunarTickets().get(index);
                ((TextView) lytJiPiao.findViewById(ids[index][0]))
                        .setText("￥" + qt.getPrice());
                ((TextView) lytJiPiao.findViewById(ids[index][1])).setText(qt
                        .getDate());
                View v = lytJiPiao.findViewById(ids[index][2]);
                v.setTag(R.id.tag_fz, fz);
                v.setTag(R.id.tag_dz, dz);
                v.setTag(R.id.tag_rq, qt.getDate());
            }
            ((TextView) lytJiPiao.findViewById(R.id.text_title))
                    .setText(Common.formatCity(fz) + " - "
                            + Common.formatCity(dz));
        } catch (Exception e) {
        }
    }

    /**
     * Runs the HTTP GET on a new thread and hands the parsed offers to the handler.
     */
    public void getOfferAirTickets(final String fz, final String dz,
                                   final String rq, final int dayCount) {
        new Thread() {
            public void run() {
                // Clears the previous result first, so a failed fetch cannot leave offers from an
                // earlier date.
                setQunarOfferTickets(null);
                String encoderFZ = URLEncoder.encode(fz);
                String encoderDZ = URLEncoder.encode(dz);
                String url =
                        "http://ws.vallalia.com/all_lp.jcp?from=" + encoderFZ
                                + "&to=" + encoderDZ + "&goDate=" + rq
                                + "&count=" + dayCount + "&output=json";
                try {
                    String result = Common.httpGET(getContext(), url);
                    QunarOfferTickets item = new QunarOfferTickets(
                            new JSONObject(result));
                    setQunarOfferTickets(item);
                    // Posted only on success, so on failure the header keeps its previous
                    // visibility.
                    handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Downloads and parses seat prices into the app's selected YpInfo, then posts
     * MSG_GET_PJINFO_OK even on error, so the seat chooser opens with whatever prices it already
     * had.
     */
    public void getPJInfo(final String url) {
        new Thread() {
            public void run() {
                try {
                    String jsonString = getHttpClient().httpGET(url);
                    PJInfo pjInfo = HConstructor.getPJInfo(new JSONObject(jsonString));
                    if (pjInfo != null)
                        getApp().getYpInfo().setPj(pjInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_GET_PJINFO_OK);
            }
        }.start();
    }

    /**
     * Runs the ZZCX price search for the whole day (TIME_0 to TIME_24) on the given date and
     * reports through MSG_ZZCX_OK.
     */
    private void zzcx(final String fz, final String dz, final String rq) {
        final FilterCondition filter = new FilterCondition();
        filter.setDATE(rq);
        filter.setTimeFrom(TimeFilter.TIME_0);
        filter.setTimeTo(TimeFilter.TIME_24);

        new Thread() {
            public void run() {
                // ZZCXCenter is built on this worker, which gets its own Looper; Looper.loop()
                // then blocks until the result or an error quits it.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                new ZZCXCenter(getApp(), getContext(), fz, dz, filter,
                        new onZZCXListener() {
                            @Override
                            public void onZZCXFinish(ArrayList<TrainInfo> pjlist) {
                                // Stored from the worker thread; the handler reads it only after
                                // MSG_ZZCX_OK.
                                setZZCXlist(pjlist);
                                handler.sendEmptyMessage(MSG_ZZCX_OK);
                                looper.quit();
                            }

                            @Override
                            public void onError(String info) {
                                // The error path posts the same success code so the merge still
                                // runs, with the earlier or empty list.
                                handler.sendEmptyMessage(MSG_ZZCX_OK);
                                looper.quit();
                            }
                        });
                Looper.loop();
            }
        }.start();
    }

    /**
     * Matches each left-ticket entry to a ZZCX result by train code and copies that result's
     * prices onto it.
     */
    private void updatePJList() {
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        int size = getZZCXlist().size();
        for (int i = 0; i < size; i++) {
            // Keys are the ZZCX train codes passed through Common.removeLastZM; a code seen twice
            // keeps the index of its last occurrence.
            hashMap.put(Common.removeLastZM(getZZCXlist().get(i).CC), i);
        }

        size = alYPInfo.size();
        for (int index = 0; index < size; index++) {
            String cc = alYPInfo.get(index).getTrain();
            // Entries with no matching code keep whatever prices they had.
            if (hashMap.containsKey(cc)) {
                int newIndex = hashMap.get(cc);
                alYPInfo.get(index).setPj(getZZCXlist().get(newIndex).PJ);
            }
        }
    }

    /**
     * Expects "HH:mm"; for example "08:45" gives 8*60+45 = 525.
     */
    private int getMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.valueOf(parts[0]) * 60 + Integer.valueOf(parts[1]);
    }

    /**
     * 判断余票
     */
    private boolean hasYp(YPInfo ypInfo) {
        // An item that never got a PJInfo through updatePJList is read with empty prices.
        PJInfo pjInfo = ypInfo.getPj();
        if (pjInfo == null)
            pjInfo = new PJInfo();
        // One TicketPrice per seat class, each pairing the price with the left count from the same
        // YPInfo.
        ArrayList<TicketPrice> tps = new ArrayList<>();
        tps.add(new TicketPrice("特等", pjInfo.getTD(), ypInfo.getLeftTd()));
        tps.add(new TicketPrice("二等", pjInfo.getED(), ypInfo.getLeftEd()));
        tps.add(new TicketPrice("一等", pjInfo.getYD(), ypInfo.getLeftYd()));
        tps.add(new TicketPrice("硬座", pjInfo.getYZ(), ypInfo.getLeftYz()));
        tps.add(new TicketPrice("软座", pjInfo.getRZ(), ypInfo.getLeftRz()));
        tps.add(new TicketPrice("硬卧", pjInfo.getYWs(), ypInfo.getLeftYw()));
        tps.add(new TicketPrice("软卧", pjInfo.getRWs(), ypInfo.getLeftRw()));
        tps.add(new TicketPrice("高软", pjInfo.getGR(), ypInfo.getLeftGr()));
        tps.add(new TicketPrice("商务", pjInfo.getSW(), ypInfo.getLeftSw()));
        tps.add(new TicketPrice("无座", pjInfo.getWZ(), ypInfo.getLeftWz()));
        tps.add(new TicketPrice("其他", pjInfo.getQT(), ypInfo.getLeftQt()));

        Iterator<TicketPrice> iterator = tps.iterator();
        while (iterator.hasNext()) {
            TicketPrice tp = iterator.next();
            // Classes that Common.isWuPiao marks as having no tickets are removed.
            if (Common.isWuPiao(tp.getLeftCount())) {
                iterator.remove();
            }
        }
        int size = tps.size();
        // True when at least one seat class still has tickets.
        return size > 0;
    }

    /**
     * Filters yplist in place and returns the same list.
     */
    private ArrayList<YPInfo> combinYPinfo(ArrayList<YPInfo> yplist,
                                           FilterCondition fc) {
        if (fc != null) {
            // The hour filter is skipped for the full-day window 0 to 1440 minutes.
            if (fc.getTimeFrom() != 0 || fc.getTimeTo() != 24 * 60) {
                Iterator<YPInfo> iterator = yplist.iterator();
                while (iterator.hasNext()) {
                    YPInfo ypInfo = iterator.next();
                    // Departure time must be "HH:mm"; "07:30" gives 450, which passes a 360..720
                    // window and fails 480..720.
                    int hour = Integer.parseInt(ypInfo.getFs().substring(0, 2));
                    int minutes = Integer.parseInt(ypInfo.getFs().substring(3, 5));
                    int time = hour * 60 + minutes;
                    if (!(time >= fc.getTimeFrom()) || !(time <= fc.getTimeTo())) {
                        iterator.remove();
                    }
                }
            }
            // Keeps entries whose train code starts with a character in the set; for example
            // "G123" stays only if 'G' was ticked.
            if (getTrainFilter() != null) {
                Iterator<YPInfo> iterator = yplist.iterator();
                while (iterator.hasNext()) {
                    YPInfo item = iterator.next();
                    char c = item.getTrain().charAt(0);
                    if (!this.getTrainFilter().contains(c)) {
                        iterator.remove();
                    }
                }
            }

        }
        return yplist;
    }

    /**
     * The server query always covers the whole day ("00:00--24:00") for type "QB"; hour and
     * train-type filtering happen locally in combinYPinfo.
     */
    public void requestYuPiaoInfos2(final String from, final String to,
                                    final String rq) {
        new Thread() {
            public void run() {

                String fz = from;
                String dz = to;
                try {
                    // If UTF-8 encoding fails, the raw station names are sent unchanged.
                    fz = URLEncoder.encode(from, "utf-8");
                    dz = URLEncoder.encode(to, "utf-8");
                } catch (Exception e) {
                }
                // The tag is set before execute so the callback knows this reply is a left-ticket
                // list.
                getActionTag().setTag(ActionTag.Tag.RESIGN_TICKET_QUERY);
                String url = String.format(Keys.URL_SERVER + "/12306/resignticketleft?startstation=%s"
                        + "&endstation=%s&date=%s&type=%s&time=%s", fz, dz, rq, "QB", "00:00--24:00");
                // execute reports through the INetWorkHandler registered in onResume, not through
                // a return value.
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * payload arrives already URL-encoded from the handler.
     */
    public void iniResignOrder(final String payload) {
        new Thread() {
            public void run() {
                getActionTag().setTag(ActionTag.Tag.RESIGN_TICKET_ORDER_INI);
                String url = String.format(Keys.URL_SERVER + "/12306/resignorder?payload=%s", payload);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    public void submitResignOrder(final Passenger passenger, final String seatCode) {
        new Thread() {
            public void run() {
                // A failing put is swallowed, so the request goes out with whatever fields were
                // added before it.
                JSONObject orderInfo = new JSONObject();
                try {
                    orderInfo.put("local", "Y");
                    orderInfo.put("seat", seatCode);
                    orderInfo.put("passenger", passenger.getJsonObject());
                } catch (Exception e) {
                }

                getActionTag().setTag(ActionTag.Tag.RESIGN_TICKET_ORDER_CONFIRM);
                String url = String.format(Keys.URL_SERVER + "/12306/submitresignorder");
                // The order JSON is sent as a single form field named "passenger".
                getApp().getH12306().execute(url,
                        new String[]{"passenger"},
                        new String[]{orderInfo.toString()});
            }
        }.start();
    }

    INetWorkHandler iNetWorkHandler = new INetWorkHandler() {
        @Override
        public void onStart() {
            // The left-ticket query shows the route on the wait dialog; every other request shows
            // the dialog with no text.
            ActionTag actionTag = getActionTag();
            if (actionTag.getTag() == ActionTag.Tag.RESIGN_TICKET_QUERY) {
                handler.sendMessage(
                        Common.nMessage(MSG_Open_Progress, "msg", getFz() + " - " + getDz()));
            } else {
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", ""));
            }
        }

        @Override
        public void onFinish(ActionMsg actionMsg) {
            handler.sendEmptyMessage(MSG_Close_Progress);
            // Only DONE replies are routed; any other state just closes the wait dialog.
            if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
                switch (getActionTag().getTag()) {
                    case RESIGN_TICKET_QUERY://改签余票查询
                        ArrayList<YPInfo> ypList = H12306Constructor.getYPInfo(actionMsg);
                        // A null or empty list is reported as "no tickets" and leaves alYPInfo as
                        // it was.
                        if (ypList != null && ypList.size() > 0) {
                            alYPInfo = ypList;
                            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_OK);
                        } else {
                            handler.sendMessage(Common.nMessage(
                                    MSG_GET_LEFT_TICKET_FAIL, "无余票信息"));
                        }
                        break;

                    case RESIGN_TICKET_ORDER_INI://改签订单初始化
                        // The raw ActionMsg is passed on as msg.obj, to be parsed on the main
                        // thread.
                        handler.sendMessage(Common.nMessage(MSG_12306_INI_RESIGN_ORDER_OK, actionMsg));
                        break;

                    case RESIGN_TICKET_ORDER_CONFIRM://改签订单提交结果返回
                        handler.sendMessage(Common.nMessage(MSG_12306_CONFIRM_RESIGN_ORDER_OK, actionMsg));
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onSuccess(HttpResponse httpResponse) {

        }

        @Override
        public void onFailure(Exception e) {
            handler.sendEmptyMessage(MSG_Close_Progress);
            // UException carries a readable message shown as is; any other exception shows a
            // generic busy message.
            String mFailureInformation = "服务器忙,请稍候再试!";
            if (e instanceof UException) {
                mFailureInformation = e.getLocalizedMessage();
            }
            handler.sendMessage(Common.nMessage(
                    MSG_GET_LEFT_TICKET_FAIL, mFailureInformation));
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onCancel() {
        }
    };

    public void showFilterDialog() {
        // A new dialog is built each time, and setFilterView rebinds the checkbox and seek bar
        // fields to its views.
        final Dialog dlgFilter = new Dialog(this, R.style.dialog);
        View dfViewGroup = View.inflate(getContext(),
                R.layout.dlg_filter_tickets, null);
        setFilterView(dfViewGroup, getTrainFilter());
        dlgFilter.setContentView(dfViewGroup);
        dlgFilter.findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The ticked boxes become a new train-type set, replacing the previous
                        // one.
                        setTrainFilter(getTrainFilterHashSet(
                                chkG.isChecked(), chkD.isChecked(), chkC
                                        .isChecked(), chkT.isChecked(),
                                chkK.isChecked(), chkOther.isChecked()));
                        setTimeStart((Integer) seekBarPressure
                                .getSelectedMinValue());
                        setTimeEnd((Integer) seekBarPressure
                                .getSelectedMaxValue());
                        tvFilterTime.setText(String.format(
                                "%02d:00-%02d:00", getTimeStart(),
                                getTimeEnd()));
                        // The 500 ms delay gives the dismiss below time to run before the new
                        // query opens the wait dialog.
                        handler.sendEmptyMessageDelayed(MSG_UNION_QUERY,
                                500);
                        dlgFilter.dismiss();
                    }
                });
        dlgFilter.setCanceledOnTouchOutside(true);
        dlgFilter.show();
    }

    public void setFilterView(View view, HashSet<Character> trainFilter) {
        chkG = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_g);
        chkD = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_d);
        chkC = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_c);
        chkT = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_t);
        chkK = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_k);
        chkOther = (CheckBox) view
                .findViewById(R.id.dlg_filter_train_type_other);
        tvFilterTimeDiscri = (TextView) view.findViewById(R.id.tv_time_filter);

        seekBarPressure = (RangeSeekBar) view.findViewById(R.id.seekBar_time);
        // The seek bar starts from the current hour window and reports whole hours as Integer
        // values.
        seekBarPressure.setSelectedMinValue(getTimeStart());
        seekBarPressure.setSelectedMaxValue(getTimeEnd());

        seekBarPressure.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar,
                                                    Object minValue, Object maxValue) {
                tvFilterTimeDiscri.setText(String.format("[%02d:00 - %02d:00]",
                        minValue, maxValue));
            }
        });
        tvFilterTimeDiscri.setText(String.format("[%02d:00-%02d:00]",
                getTimeStart(), getTimeEnd()));

        // With no saved filter every box starts ticked.
        trainFilter = (trainFilter == null) ? getTrainFilterHashSet(true, true,
                true, true, true, true) : trainFilter;
        chkG.setChecked(trainFilter.contains('G'));
        chkD.setChecked(trainFilter.contains('D'));
        chkC.setChecked(trainFilter.contains('C'));
        chkT.setChecked(trainFilter.contains('T'));
        chkK.setChecked(trainFilter.contains('K'));
        // The lowercase 'o' is only added for "other", so it marks that box as ticked.
        chkOther.setChecked(trainFilter.contains('o'));
    }

    /**
     * Builds the set of first letters that combinYPinfo accepts; "other" adds every letter except
     * G, D, C, T and K, the digits, and the 'o' marker.
     */
    public HashSet<Character> getTrainFilterHashSet(boolean G, boolean D,
                                                    boolean C, boolean T, boolean K, boolean other) {
        HashSet<Character> charsets = new HashSet<Character>();
        if (G)
            charsets.add('G');
        if (D)
            charsets.add('D');
        if (C)
            charsets.add('C');
        if (T)
            charsets.add('T');
        if (K)
            charsets.add('K');
        if (other) {
            charsets.add('A');
            charsets.add('B');
            charsets.add('E');
            charsets.add('F');
            charsets.add('H');
            charsets.add('I');
            charsets.add('J');
            charsets.add('L');
            charsets.add('M');
            charsets.add('N');
            charsets.add('O');
            charsets.add('P');
            charsets.add('Q');
            charsets.add('R');
            charsets.add('S');
            charsets.add('U');
            charsets.add('V');
            charsets.add('W');
            charsets.add('X');
            charsets.add('Y');
            charsets.add('Z');
            charsets.add('0');
            charsets.add('1');
            charsets.add('2');
            charsets.add('3');
            charsets.add('4');
            charsets.add('5');
            charsets.add('6');
            charsets.add('7');
            charsets.add('8');
            charsets.add('9');
            charsets.add('o');
        }

        return charsets;
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * item点击事件
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row id comes from the adapter, unlike position, which also counts the header
            // view added in iniViews.
            getApp().setYpInfo(alYPInfo.get(Long.valueOf(id).intValue()));
            if (hasYp(getApp().getYpInfo())) {
                // Both dates become yyyyMMdd integers, so a smaller or equal value means the
                // chosen date is today or earlier.
                int today = Integer.valueOf(
                        Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd"));
                int currentToday = Integer.valueOf(
                        Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
                String targetTime = getApp().getYpInfo().getFs();
                String currentTime = Common.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
                // Refuses trains leaving less than 30 minutes from now; a 10:20 departure at 09:55
                // gives 620 - 595 = 25 and is blocked.
                if (today <= currentToday && getMinutes(targetTime) - getMinutes(currentTime) < 30) {
                    Common.showDialog(getContext(), null,
                            String.format("无法订票，购票时间不能晚于开车前%d分钟。", 30),
                            null, null, null);
                } else {
                    handler.sendEmptyMessage(MSG_GET_PJINFO);
                }
            } else {
                Common.showDialog(getContext(), null, "该车次当前没有余票", null, null,
                        null);
            }
        }
    };

    public Calendar getCalToday() {
        // Created on demand, so calls made before setCalendarDate see the current time.
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        return calToday;
    }

    public void setCalendarDate(String date) {
        try {
            // Parses yyyy-MM-dd into the existing calendar; a null or malformed date is ignored.
            Date targetDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            getCalToday().setTime(targetDate);
        } catch (Exception e) {
        }
    }

    public void setCalToday(Calendar calToday) {
        this.calToday = calToday;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectIndex) {
        this.selectedIndex = selectIndex;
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

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public FilterCondition getFilter() {
        // Created on demand so MSG_UNION_QUERY can set the window and date without a null check.
        if (filter == null)
            filter = new FilterCondition();
        return filter;
    }

    public void setFilter(FilterCondition filter) {
        this.filter = filter;
    }

    public HashSet<Character> getTrainFilter() {
        return trainFilter;
    }

    public void setTrainFilter(HashSet<Character> trainFilter) {
        this.trainFilter = trainFilter;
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

    public QunarOfferTickets getQunarOfferTickets() {
        return qunarOfferTickets;
    }

    public void setQunarOfferTickets(QunarOfferTickets qunarOfferTickets) {
        this.qunarOfferTickets = qunarOfferTickets;
    }

    public String getTrain() {
        return train;
    }

    public void setTrain(String train) {
        this.train = train;
    }

    public ActionTag getActionTag() {
        // Created on demand; the one instance is shared by all request threads and the network
        // callback.
        if (actionTag == null)
            actionTag = new ActionTag();
        return actionTag;
    }

    public void setActionTag(ActionTag actionTag) {
        this.actionTag = actionTag;
    }

    public AOkHttpClient getHttpClient() {
        // Built on first use with this activity; getPJInfo is its only caller here.
        if (httpClient == null) {
            httpClient = new AOkHttpClient(this);
        }
        return httpClient;
    }

    public void setHttpClient(AOkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public ArrayList<TrainInfo> getZZCXlist() {
        // Returns an empty list until the first search result arrives, so updatePJList works
        // before or without ZZCX data.
        if (ZZCXlist == null)
            ZZCXlist = new ArrayList<TrainInfo>();
        return ZZCXlist;
    }

    public void setZZCXlist(ArrayList<TrainInfo> zZCXlist) {
        ZZCXlist = zZCXlist;
    }
}
