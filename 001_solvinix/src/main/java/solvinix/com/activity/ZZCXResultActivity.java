/*
 * Shows the trains found between fz and dz for a chosen day, using the fz, dz and date extras from
 * the launching intent. The user can change the day, toggle train-type filters, open a train's
 * details, jump to other ticket screens or run a two-leg transfer search. Most actions become
 * messages for the one handler, which runs the ZZCXCenter query, stores the list in pResults and
 * calls refreshData. refreshData builds or reuses the list layout and adapter chosen by the local
 * layout mode. calToday and the shared filterExTMP feed getFilters, so every query reads the
 * current day and filter toggles. An offer-ticket request runs alongside each query, and either
 * order of finishing ends in MSG_GET_OFFER_AIR_TICKETS_OK, which fills the list header through
 * makeZZCXHeader.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;
import com.sm.view.HVListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import solvinix.com.R;
import solvinix.com.activity.l12306.ActivityLeftTickets;
import solvinix.com.adapter.BasicAdapter;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.ZZCXAdapter;
import solvinix.com.adapter.ZZCXBigFontAdapter;
import solvinix.com.adapter.ZZCXClassicAdapter;
import solvinix.com.adapter.ZZCXPadAdapter;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.QunarTicket;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.TransferEx;
import solvinix.com.pojo.TransferInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.Qunar;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.h12306.H12306;
import solvinix.com.utils.h12306.core.CoreZZCX;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.view.SDToast;

/**
 * Implements View.OnClickListener so buttons routed to onClick post handler messages instead of
 * acting directly; the other public methods taking a single View (onDateChange, onFilterClick,
 * onHeaderClick, onBackClick, onOtherTicketAreaClick) are further click entry points.
 */
public class ZZCXResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Recreated lazily by getCoreZZCX; its getZM turns the indexes held by TransferEx and
     * TransferInfo into the strings used as query endpoints and row titles, and its getErrCode
     * supplies the code sent with MSG_ZZCX_FAIL.
     */
    CoreZZCX coreZZCX;
    /**
     * Time in milliseconds from the intent's "date" extra, defaulting to now; ini copies it into
     * calToday once, after which only calToday tracks the selected day.
     */
    long date;
    String dz;
    String fz;
    H12306 h12306;
    /**
     * In pad layout this is the header inside the inflated pad part; in mobile layout it is the
     * inflated list header view that wraps realHeader.
     */
    View lytHeader;
    RelativeLayout lytResults;
    View lytTransfer;
    /**
     * Null in pad layout, so makeZZCXHeader does nothing there; in mobile layout it starts GONE
     * until offer tickets arrive.
     */
    View realHeader;
    QunarOfferTickets qunarOfferTickets;
    /**
     * First visible position recorded at the first adapter scroll callback after a fling; the fast
     * tip appears once the list has moved 7 or more rows from it.
     */
    int scrollStartIndex;
    TransferEx transferEx;
    boolean transferMode;
    /**
     * The day being queried; getFilters and onDateChange read this field directly rather than
     * through getCalToday, so ini must set it before the first query.
     */
    Calendar calToday = null;
    CityAdapter cAdapter = null;
    /**
     * Rebuilt from pResults on every refreshData call and cleared together with pResults when the
     * app requests a reset.
     */
    BasicAdapter pZZCXAdapter;
    ListView lvResults = null;
    NormalDialog dlgFilter = null;
    Dialog dlgMessage = null;
    Dialog dlgWaitting = null;
    FilterCondition mFilter = null;
    /**
     * The single FilterExtend shared by every FilterCondition that getFilters builds, so toggling
     * a flag through getFilters().getFilterEx() persists for later queries.
     */
    FilterExtend filterExTMP = null;
    /**
     * Passed to TimeFilter.getTimeRange in getFilters; it stays 0 unless setFilterTimeOpt is
     * called.
     */
    int filterTimeOpt;
    /**
     * Set at the first scroll callback after a fling and cleared when scrolling goes idle, so
     * scrollStartIndex is captured once per gesture.
     */
    boolean firstScrollIndexSetted;
    /**
     * Last font size applied to the pad header; it starts at 0, so the first pad adapter build
     * applies any non-zero size.
     */
    int fontSizeLastTime;
    /**
     * Starts at -1 so the first addResultLayout call builds the layout unless the setting itself
     * reads -1; later calls rebuild only when the mode changes.
     */
    int displayModeLastTime = -1;
    /**
     * Message codes dispatched by the handler's switch; every value here is distinct, and any new
     * code must be too, since the case is chosen by value alone.
     */
    final int MSG_INI_ACTIVITY = 336;
    final int MSG_SELECT_TRANSFER_STATION = 338;
    final int MSG_SHOW_FAST_TIP = 337;
    final int MSG_TRANSFER = 339;
    /**
     * Current result list, written from query callbacks and read by refreshData, item clicks and
     * the fast-tip callback; null means there is nothing to list.
     */
    ArrayList<TrainInfo> pResults = null;
    View pnlQZZZ;
    /**
     * Request codes for the date picker and transfer screens; the handler and onActivityResult use
     * the same numbers as the literals 2305 and 2306.
     */
    final int RCODE_DATEPICKER = 2305;
    final int RCODE_TRANSFER = 2306;
    /**
     * Set only when the list enters fling state and cleared at idle, so slow drags never arm the
     * fast tip.
     */
    boolean scrolled;
    /**
     * Keeps MSG_SHOW_FAST_TIP from being posted more than once per scroll gesture.
     */
    boolean showFastTipMessageSended;
    final int MSG_Open_Progress = 4097;
    final int MSG_Close_Progress = 4098;
    final int MSG_DisplayMessage = 4099;
    final int MSG_ZZCX = 280;
    final int MSG_ZZCX_SUCCESS = 281;
    final int MSG_ZZCX_FAIL = 288;
    final int MSG_FilterByConditions = 289;
    final int MSG_DATETIME_PICKER = 290;
    final int MSG_ZZCX_AUTO_DETECTION = 293;
    final int MSG_DIALOG_CANCEL = 295;
    final int MSG_DATA_NOTIFY = 304;
    final int MSG_ATTACH_TRANSFER_LABLE = 305;
    final int MSG_HAVE_NOT_PASSING_TRAIN = 307;
    final int MSG_QUERY_TRAIN_DETAILS = 326;
    final int MSG_GET_OFFER_AIR_TICKETS = 328;
    final int MSG_GET_OFFER_AIR_TICKETS_OK = 329;
    /**
     * True once the pad header has been made visible for the current layout; addResultLayout
     * resets it on every rebuild.
     */
    boolean zzcxPadHeaderShowed;
    TextView tvFastTip;

    public ZZCXResultActivity() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzcx_result_old);
        // The extras must be read before ini, which builds the title, app state and first query
        // from fz, dz and date.
        setFz(getIntent().getStringExtra("fz"));
        setDz(getIntent().getStringExtra("dz"));
        setDate(getIntent().getLongExtra("date", System.currentTimeMillis()));
        ini();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled picker or transfer screen leaves the day and
        // transfer choice unchanged.
        if (resultCode == -1) {
            if (requestCode == 2305) {
                // The picker hands back its choice through the static DateWidget.calBroSelected
                // rather than the intent; onDateChange with pnl_date then shifts nothing and just
                // relabels and re-queries.
                this.calToday = DateWidget.calBroSelected;
                onDateChange(findViewById(R.id.pnl_date));
            } else if (requestCode == 2306) {
                // The transfer screen returns its choice as a JSON string under "ex"; MSG_TRANSFER
                // then runs searchByTransfer with it.
                setTransferEx(new TransferEx(JSONFactory.safeParseJSONObject(data.getStringExtra("ex"))));
                this.handler.sendEmptyMessage(MSG_TRANSFER);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app flags a reset, results and adapters are dropped so the next refreshData
        // builds fresh ones; the layout is kept because displayModeLastTime is not touched.
        if (getApp().isNeedResetZZCX()) {
            this.cAdapter = null;
            this.pResults = null;
            this.pZZCXAdapter = null;
            if (this.lvResults != null) {
                this.lvResults.setAdapter(null);
            }
            getApp().setNeedResetZZCX(false);
        }
    }

    /**
     * Moves calToday by one day for the previous and next controls (5 is Calendar.DATE) and leaves
     * it alone for any other view. It then refreshes the date and weekday labels and always posts
     * a new MSG_ZZCX query for the current fz and dz.
     */
    public void onDateChange(View view) {
        switch (view.getId()) {
            case R.id.tv_filter_pre:
                getCalToday().add(5, -1);
                break;
            case R.id.tv_filter_next:
                getCalToday().add(5, 1);
                break;
        }
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        if (tvDate != null) {
            tvDate.setText(Common.getCurrentDateTime(this.calToday.getTimeInMillis(), "M月d日"));
        }
        TextView tvTimeRange = (TextView) findViewById(R.id.tv_time_range);
        if (tvTimeRange != null) {
            tvTimeRange.setText(Common.getCurrentDateTime(this.calToday.getTimeInMillis(), "EEEE"));
        }
        this.handler.sendMessage(Common.nMessage(MSG_ZZCX, new String[]{"fz", "dz"}, new String[]{getFz(), getDz()}));
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pnl_date:
            case R.id.tv_date:
            case R.id.btn_copy_date_zz:
            case R.id.lyt_filter_rq:
                this.handler.sendEmptyMessage(MSG_DATETIME_PICKER);
                return;
            // Opens the left-tickets screen for the same route and day (yyyy-MM-dd), with
            // ticketType "0". It does so only when a network is up and both fz and dz are
            // non-empty.
            case R.id.btn_yp:
                if (!Common.isNetworkConnected(this)) {
                    Toast.makeText(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1), 0).show();
                    return;
                }
                String fz = getFz();
                String dz = getDz();
                if (TextUtils.isEmpty(fz) || TextUtils.isEmpty(dz)) {
                    Common.showDialog(getContext(), null, "发站和到站都不能为空", "确定", null, null);
                    return;
                } else {
                    Common.startActivity(this, ActivityLeftTickets.class, new String[]{"fz", "dz", "rq", "ticketType"}, new String[]{fz, dz, Common.getCurrentDateTime(this.calToday.getTimeInMillis(), "yyyy-MM-dd"), "0"});
                    return;
                }
            // Both buttons go through MSG_ZZCX_AUTO_DETECTION, which checks fz and dz against the
            // autocomplete list before querying.
            case R.id.btn_zzcx:
            case R.id.btn_zz:
                this.handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                return;
            case R.id.btn_hc:
                this.handler.sendEmptyMessage(MSG_SELECT_TRANSFER_STATION);
                return;
            case R.id.tv_direct_jp:
                onClick(findViewById(R.id.btn_jp));
                return;
            default:
                return;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View lvTransfer = findViewById(R.id.lv_transfer);
        // Only a back-key press (code 4, action 0 = ACTION_DOWN) while lv_transfer is visible (0)
        // is intercepted; every other event gets the default dispatch.
        if (event.getKeyCode() != 4 || event.getAction() != 0 || lvTransfer == null || lvTransfer.getVisibility() != 0) {
            return super.dispatchKeyEvent(event);
        }
        // Hides the list (8 = GONE) and returns without calling super, so this back press does not
        // close the activity.
        lvTransfer.setVisibility(8);
        return false;
    }


    /**
     * Each tap flips one flag on the shared filterExTMP. If DC or PT is still on, the day is
     * queried again with the new flags. With both off, no query runs: results are cleared and
     * MSG_DATA_NOTIFY shows the empty state with a count of 0.
     */
    public void onFilterClick(View btn) {
        switch (btn.getId()) {
            case R.id.lyt_filter_dc:
                getFilters().getFilterEx().setOnlyDC(!getFilters().getFilterEx().isOnlyDC());
                break;
            case R.id.lyt_filter_jq:
                getFilters().getFilterEx().setOnlyJQ(!getFilters().getFilterEx().isOnlyJQ());
                break;
            case R.id.lyt_filter_pt:
                getFilters().getFilterEx().setOnlyPT(!getFilters().getFilterEx().isOnlyPT());
                break;
            case R.id.lyt_filter_sf:
                getFilters().getFilterEx().setOnlySF(!getFilters().getFilterEx().isOnlySF());
                break;
        }
        // Button colors and checkbox icons are refreshed before any query, so they show the new
        // flags at once.
        setButtonState(getFilters());
        if (getFilters().getFilterEx().isOnlyDC() || getFilters().getFilterEx().isOnlyPT()) {
            this.handler.sendMessage(Common.nMessage(MSG_ZZCX, new String[]{"fz", "dz"}, new String[]{getFz(), getDz()}));
            return;
        }
        this.pResults = null;
        if (this.lvResults != null) {

            this.lvResults.setAdapter(null);
        }
        this.handler.sendEmptyMessage(MSG_DATA_NOTIFY);
    }


    /**
     * Order matters here: filterExTMP and calToday must exist before getFilters is first called,
     * and the default type filter must be applied before onDateChange posts the first query.
     */
    public void ini() {
        setTransferMode(false);
        this.filterExTMP = new FilterExtend();
        this.lytResults = (RelativeLayout) findViewById(R.id.pnl_result);
        this.tvFastTip = (TextView) findViewById(R.id.tv_fast_tip);
        this.tvFastTip.setVisibility(View.GONE);
        this.setCalToday(Calendar.getInstance());
        this.getCalToday().setTimeInMillis(getDate());
        // Stores the route and day in the app object; MSG_ZZCX_SUCCESS writes them again after
        // each successful query.
        getApp().setZZCXfz(getFz());
        getApp().setZZCXdz(getDz());
        getApp().setZZCXrq(Common.getCurrentDateTime(this.calToday.getTimeInMillis(), "yyyy-MM-dd"));
        setTitle(String.format("%s - %s", new Object[]{getFz(), getDz()}));
        setCoreZZCX(new CoreZZCX(this));


        // Default type filter from settings: 0 turns on both DC and PT, 1 only DC, and 2 only PT.
        // Any other value leaves both flags as the new FilterExtend holds them.
        if (getLocalSettings().getDefaultFilterTrainType() == 0) {
            this.getFilters().getFilterEx().setOnlyDC(true);
            this.getFilters().getFilterEx().setOnlyPT(true);
        } else if (getLocalSettings().getDefaultFilterTrainType() == 1) {
            this.getFilters().getFilterEx().setOnlyDC(true);
            this.getFilters().getFilterEx().setOnlyPT(false);
        } else if (getLocalSettings().getDefaultFilterTrainType() == 2) {
            this.getFilters().getFilterEx().setOnlyDC(false);
            this.getFilters().getFilterEx().setOnlyPT(true);
        }
        setButtonState(getFilters());
        // pnl_date is neither the previous nor the next control, so this keeps the day from the
        // intent and starts the first query.
        onDateChange(findViewById(R.id.pnl_date));
    }

    /**
     * Shows only the text between the first "(" and first ")" of subTitle in the header view. For
     * "A - B(共3趟)" that is "共3趟"; for "A - B" both indexes are -1 and equal, so the header text is
     * left as it was.
     */
    public void setTitle(String subTitle) {
        TextView tvHeader = (TextView) findViewById(R.id.iv_back);
        if (tvHeader != null) {
            int start = subTitle.indexOf("(");
            int end = subTitle.indexOf(")");
            if (start != end) {
                tvHeader.setText(subTitle.substring(start + 1, end));
            }
        }
    }

    /**
     * Shows the progress dialog, runs one ZZCXCenter query and hands the outcome back as handler
     * messages. A non-empty list goes out as MSG_ZZCX_SUCCESS carrying the caller's bundle. A null
     * or empty list becomes MSG_ZZCX_FAIL with CoreZZCX's error code. Either way the dialog closes
     * 500 ms later.
     */
    public void myZZCX(String fz, String dz, FilterCondition mFilter, Bundle bundle) {
        handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "请稍后..."));
        new ZZCXCenter(getApp(), getContext(), fz, dz, mFilter, new onZZCXListener() {
            @Override
            public void onZZCXFinish(ArrayList<TrainInfo> list) {
                // pResults is replaced even when the new list is null or empty, so the fail path's
                // refreshData shows the empty state.
                pResults = list;
                if (pResults != null && pResults.size() > 0) {
                    handler.sendMessage(Common.nMessage(MSG_ZZCX_SUCCESS, bundle));


                } else {
                    handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error", getCoreZZCX().getErrCode()));
                }

                handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
            }


            @Override
            public void onError(String msg) {
                handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error", getCoreZZCX().getErrCode()));
                handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
            }
        });
    }

    /**
     * All UI work funnels through here; it is bound to the looper of the thread that constructs
     * the activity, so callbacks and the searchByTransfer worker thread post to it instead of
     * touching views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_FAST_TIP:
                    // Drops any duplicate queued tips; the tip becomes visible only when the
                    // fast-tip setting is on.
                    ZZCXResultActivity.this.handler.removeMessages(MSG_SHOW_FAST_TIP);
                    if (ZZCXResultActivity.this.getLocalSettings().isShowZZCXFastTip()) {
                        ZZCXResultActivity.this.tvFastTip.setVisibility(0);
                        break;
                    }
                    break;
                case MSG_Open_Progress:
                    // The waiting dialog is created once and reused; each open message only
                    // updates its text and shows it if hidden.
                    if (ZZCXResultActivity.this.dlgWaitting == null) {
                        ZZCXResultActivity.this.dlgWaitting = new Dialog(ZZCXResultActivity.this, R.style.dialog_transfer_dim);
                        ZZCXResultActivity.this.dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    String msg4 = msg.getData().getString("msg");
                    // Senders without a "msg" extra, such as searchByTransfer, get the dialog with
                    // its message view hidden.
                    if (msg4 != null && !TextUtils.isEmpty(msg4)) {
                        ((TextView) ZZCXResultActivity.this.dlgWaitting.findViewById(R.id.message)).setText(msg4);
                        ((TextView) ZZCXResultActivity.this.dlgWaitting.findViewById(R.id.message)).setVisibility(0);
                    } else {
                        ((TextView) ZZCXResultActivity.this.dlgWaitting.findViewById(R.id.message)).setVisibility(8);
                    }
                    if (!ZZCXResultActivity.this.dlgWaitting.isShowing()) {
                        ZZCXResultActivity.this.dlgWaitting.show();
                        break;
                    }
                    break;
                case MSG_Close_Progress:
                    // A close that arrives before any dialog was created does nothing.
                    if (ZZCXResultActivity.this.dlgWaitting != null) {
                        ZZCXResultActivity.this.dlgWaitting.cancel();
                        break;
                    }
                    break;
                case MSG_DisplayMessage:
                    String msg5 = msg.getData().getString("msg");
                    SDToast.makeText(ZZCXResultActivity.this, msg5, 0).show();
                    break;
                case MSG_ZZCX:
                    // A plain query always leaves transfer mode and removes the transfer label
                    // first.
                    ZZCXResultActivity.this.setTransferMode(false);
                    ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", false));
                    String FZ = msg.getData().getString("fz");
                    String DZ = msg.getData().getString("dz");
                    // Takes a fresh filter snapshot, whose DATE is calToday as yyyyMMdd.
                    ZZCXResultActivity.this.mFilter = ZZCXResultActivity.this.getFilters();
                    ZZCXResultActivity.this.myZZCX(FZ, DZ, ZZCXResultActivity.this.mFilter, msg.getData());
                    // Reformats the snapshot's yyyyMMdd DATE as yyyy-MM-dd by slicing at 4 and 6,
                    // for the offer-ticket request started alongside the train query.
                    String rq = ZZCXResultActivity.this.mFilter.getDATE().substring(0, 4) + "-" + ZZCXResultActivity.this.mFilter.getDATE().substring(4, 6) + "-" + ZZCXResultActivity.this.mFilter.getDATE().substring(6);
                    ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS, new String[]{"fz", "dz", "rq"}, new String[]{FZ, DZ, rq}));
                    // The route is recorded in the crash report on every query, whatever its
                    // outcome.
                    ZZCXResultActivity.this.getApp().getCrashReport().setFz(FZ);
                    ZZCXResultActivity.this.getApp().getCrashReport().setDz(DZ);
                    break;
                case MSG_ZZCX_SUCCESS:
                    // The "yp" flag comes from the bundle myZZCX was given; when it is true,
                    // refreshData is called with false.
                    boolean computeReuslt = msg.getData().getBoolean("yp", false);
                    ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_DATA_NOTIFY, Common.nBundle("ypSearchMode", Boolean.valueOf(computeReuslt))));
                    // The route and day are committed to the app only after a successful query.
                    ZZCXResultActivity.this.getApp().setZZCXfz(ZZCXResultActivity.this.getFz());
                    ZZCXResultActivity.this.getApp().setZZCXdz(ZZCXResultActivity.this.getDz());
                    ZZCXResultActivity.this.getApp().setZZCXrq(Common.getCurrentDateTime(ZZCXResultActivity.this.calToday.getTimeInMillis(), "yyyy-MM-dd"));
                    break;
                case MSG_ZZCX_FAIL:
                    int errCode = msg.getData().getInt("error");
                    // Code 0 offers to switch to a transfer search. The positive button (-1) opens
                    // the transfer screen, and any other button posts MSG_DIALOG_CANCEL. Other
                    // codes show a toast from getErrorDescription.
                    if (errCode == 0) {
                        Common.showDialog(ZZCXResultActivity.this, "提示", "无直达车次,使用中转查询?", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (whichButton == -1) {
                                    ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_SELECT_TRANSFER_STATION);
                                } else {
                                    ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", ZZCXResultActivity.this.getErrorDescription(errCode)));
                    }
                    // The list is rebuilt even on failure so the empty-result view and a count of
                    // 0 are shown.
                    ZZCXResultActivity.this.refreshData(true);
                    break;
                case MSG_FilterByConditions:
                    ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                    break;
                case MSG_DIALOG_CANCEL:
                    if (ZZCXResultActivity.this.dlgMessage != null) {
                        ZZCXResultActivity.this.dlgMessage.cancel();
                        break;
                    }
                    break;
                case MSG_DATA_NOTIFY:
                    // The ypSearchMode flag is inverted here; a message sent without a bundle
                    // leads to refreshData(true).
                    ZZCXResultActivity.this.refreshData(!msg.getData().getBoolean("ypSearchMode", false));
                    // If offer tickets have already arrived, the header is filled now; otherwise
                    // getOfferAirTickets fills it when they come in.
                    if (ZZCXResultActivity.this.getQunarOfferTickets() != null) {
                        ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
                        break;
                    }
                    break;
                case MSG_ATTACH_TRANSFER_LABLE:
                    if (msg.getData().getBoolean("show")) {
                        // The label view is built only once while shown; a second show message
                        // leaves it as it is.
                        if (ZZCXResultActivity.this.lytTransfer == null) {
                            ZZCXResultActivity.this.lytTransfer = View.inflate(ZZCXResultActivity.this.getContext(), R.layout.lyt_transfer, null);
                            // -2 is WRAP_CONTENT; rules 12 and 14 pin the label to the bottom of
                            // pnl_result and center it horizontally.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                            params.addRule(12);
                            params.addRule(14);
                            ((RelativeLayout) ZZCXResultActivity.this.findViewById(R.id.pnl_result)).addView(ZZCXResultActivity.this.lytTransfer, params);
                            ((TextView) ZZCXResultActivity.this.lytTransfer.findViewById(R.id.tv_ct)).setText(String.format("选择中转站(共%d个)", Integer.valueOf(Common.intersections_zzcx.size())));
                            Animation animation = AnimationUtils.loadAnimation(ZZCXResultActivity.this, R.anim.translate_bottom_in);
                            ZZCXResultActivity.this.lytTransfer.startAnimation(animation);
                            break;
                        }
                    } else if (ZZCXResultActivity.this.lytTransfer != null) {
                        ((RelativeLayout) ZZCXResultActivity.this.findViewById(R.id.pnl_result)).removeView(ZZCXResultActivity.this.lytTransfer);
                        ZZCXResultActivity.this.lytTransfer = null;
                        break;
                    }
                    break;
                case MSG_GET_OFFER_AIR_TICKETS:
                    String fz2 = msg.getData().getString("fz");
                    String dz2 = msg.getData().getString("dz");
                    String rq2 = msg.getData().getString("rq");
                    // City names pass through Common.formatCity before the offer request.
                    ZZCXResultActivity.this.getOfferAirTickets(Common.formatCity(fz2), Common.formatCity(dz2), rq2, 2);
                    break;
                case MSG_GET_OFFER_AIR_TICKETS_OK:
                    // The header is filled only when the server settings enable it; realHeader is
                    // null in pad layout, so makeZZCXHeader does nothing there.
                    if (ZZCXResultActivity.this.getApp().getSVRSettings().isJpZZCX()) {
                        ZZCXResultActivity.this.makeZZCXHeader(ZZCXResultActivity.this.realHeader, ZZCXResultActivity.this.getQunarOfferTickets() != null);
                        break;
                    }
                    break;
                case MSG_HAVE_NOT_PASSING_TRAIN:
                    Common.showDialog(ZZCXResultActivity.this, "提示", "没有可以直接中转的车站!", "知道了", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
                            dialog.dismiss();
                        }
                    });
                    break;
                case MSG_QUERY_TRAIN_DETAILS:
                    String[] dates = null;
                    // The position arrives as a string and becomes the index into pResults;
                    // refreshData derives it from the item id clamped to 0 or more.
                    int pos = Integer.parseInt(msg.getData().getString("pos"));
                    TrainInfo train = ZZCXResultActivity.this.pResults.get(pos);
                    // The app's train map is cleared so that it holds just the selected train,
                    // keyed by fullTrainNo.
                    ZZCXResultActivity.this.getApp().getTrainInfos().clear();
                    ZZCXResultActivity.this.getApp().getTrainInfos().put(train.fullTrainNo, train);
                    String tCode = train.CC;
                    String[] prices = null;
                    // With offers loaded, their dates and prices are copied into two parallel
                    // arrays of equal length; without offers both are passed as null.
                    if (ZZCXResultActivity.this.getQunarOfferTickets() != null) {
                        int size = ZZCXResultActivity.this.getQunarOfferTickets().getQunarTickets().size();
                        dates = new String[size];
                        prices = new String[size];
                        for (int i = 0; i < size; i++) {
                            dates[i] = ((QunarTicket) ZZCXResultActivity.this.getQunarOfferTickets().getQunarTickets().get(i)).getDate();
                            prices[i] = ((QunarTicket) ZZCXResultActivity.this.getQunarOfferTickets().getQunarTickets().get(i)).getPrice();
                        }
                    }
                    // Only the part of CC before the first "/" is passed as traincode, so a CC of
                    // "X/Y" gives "X"; rq is calToday as yyyyMMdd.
                    Common.startActivity(ZZCXResultActivity.this, TrainInfoActivity.class, Common.nBundle(new String[]{"model", "title", "traincode", "fullcode", "rq", "listRQ", "listPrice", "fromZZCX"}, new Object[]{"0", "title", tCode.split("/")[0], train.fullTrainNo, Common.getCurrentDateTime(ZZCXResultActivity.this.calToday.getTimeInMillis(), "yyyyMMdd"), dates, prices, true}));
                    break;
                case MSG_SELECT_TRANSFER_STATION:
                    String FZ2 = ZZCXResultActivity.this.getFz();
                    String DZ2 = ZZCXResultActivity.this.getDz();
                    // The transfer screen gets an empty rq and answers through onActivityResult
                    // with request code 2306.
                    Common.startActivityForResult(ZZCXResultActivity.this.getContext(), TransferActivity.class, Common.nBundle(new String[]{"fz", "dz", "rq"}, new String[]{FZ2, DZ2, ""}), 2306);
                    break;
                case MSG_TRANSFER:
                    // Uses the TransferEx stored by onActivityResult (or a default one from
                    // getTransferEx when none was stored) and a fresh filter snapshot.
                    ZZCXResultActivity.this.searchByTransfer(ZZCXResultActivity.this.getContext(), ZZCXResultActivity.this.getFz(), ZZCXResultActivity.this.getDz(), ZZCXResultActivity.this.getTransferEx(), ZZCXResultActivity.this.getFilters());
                    break;
                case MSG_DATETIME_PICKER:
                    // The picker opens at calToday and answers through onActivityResult with
                    // request code 2305.
                    Common.startActivityForResult(ZZCXResultActivity.this, DateWidget.class, Common.nBundle(DateWidget.KEY_TIME_MILLIS, Long.valueOf(ZZCXResultActivity.this.getCalToday().getTimeInMillis())), 2305);
                    break;
                case MSG_ZZCX_AUTO_DETECTION:
                    // With either name empty nothing happens; if either is missing from the
                    // autocomplete list, a message is shown and no query runs.
                    if (!TextUtils.isEmpty(ZZCXResultActivity.this.getFz()) && !TextUtils.isEmpty(ZZCXResultActivity.this.getDz())) {
                        int nFzIdx = ZZCXResultActivity.this.getApp().getDataCenter().getAutoCompleteHZ().indexOf(ZZCXResultActivity.this.getFz());
                        int nDzIdx = ZZCXResultActivity.this.getApp().getDataCenter().getAutoCompleteHZ().indexOf(ZZCXResultActivity.this.getDz());
                        if (nFzIdx < 0 || nDzIdx < 0) {
                            ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "输入站名错误"));
                            break;
                        } else {
                            ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_ZZCX, new String[]{"fz", "dz"}, new String[]{ZZCXResultActivity.this.getFz(), ZZCXResultActivity.this.getDz()}));
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds or reuses the list layout for the current layout mode, installs a new adapter over
     * pResults and wires item clicks and the fast tip. It then shows the empty view and the count
     * title. With pResults null only those last two steps run, giving a count of 0.
     */
    public void refreshData(boolean isNormalSearchMode) {
        int count = 0;
        if (this.pResults != null) {
            addResultLayout(getLocalSettings());
            // When the list has a footer, pnlQZZZ is removed before the adapter is replaced.
            if (this.lvResults.getFooterViewsCount() > 0) {
                this.lvResults.removeFooterView(this.pnlQZZZ);
            }
            this.pZZCXAdapter = setZZCXAdapter(getLocalSettings());
            this.lvResults.setAdapter(this.pZZCXAdapter);
            this.lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    if (ZZCXResultActivity.this.pResults != null) {
                        // Negative ids are clamped to 0, so such a click opens the first result.
                        ZZCXResultActivity.this.handler.sendMessage(Common.nMessage(MSG_QUERY_TRAIN_DETAILS, "pos", Long.toString(Math.max(0, (int) id))));
                    }
                }
            });
            this.lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    switch (scrollState) {
                        // 0 is idle: the tip is hidden and every fast-tip flag is reset for the
                        // next gesture. 2 is fling, which arms the tip. 1 (touch scroll) changes
                        // nothing.
                        case 0:
                            ZZCXResultActivity.this.handler.removeMessages(MSG_SHOW_FAST_TIP);
                            ZZCXResultActivity.this.tvFastTip.setVisibility(8);
                            ZZCXResultActivity.this.showFastTipMessageSended = false;
                            ZZCXResultActivity.this.scrolled = false;
                            ZZCXResultActivity.this.firstScrollIndexSetted = false;
                            return;
                        case 1:
                        default:
                            return;
                        case 2:
                            ZZCXResultActivity.this.scrolled = true;
                            return;
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // Dividers are 1 pixel for every adapter except the big-font one, which gets none.
            this.lvResults.setDividerHeight(!(this.pZZCXAdapter instanceof ZZCXBigFontAdapter) ? 1 : 0);
            // The fast tip is wired only for these two adapters; no fast-tip callback is set for
            // the pad and classic adapters.
            if ((this.pZZCXAdapter instanceof ZZCXBigFontAdapter) || (this.pZZCXAdapter instanceof ZZCXAdapter)) {
                this.pZZCXAdapter.setOnScrollListener(new BasicAdapter.OnScrollListener() {
                    @Override
                    public void onScroll(int index) {
                        int firstVisible = ZZCXResultActivity.this.lvResults.getFirstVisiblePosition();
                        // Picks the row halfway between firstVisible and index: firstVisible 10
                        // and index 20 give (20-10)/2 + 10 = 15. That row's KD value, passed
                        // through Common.cutTime, becomes the tip text.
                        TrainInfo train = ZZCXResultActivity.this.pResults.get(((index - firstVisible) / 2) + firstVisible);
                        ZZCXResultActivity.this.tvFastTip.setText(Common.cutTime(train.KD));
                        if (ZZCXResultActivity.this.scrolled && !ZZCXResultActivity.this.firstScrollIndexSetted) {
                            ZZCXResultActivity.this.scrollStartIndex = firstVisible;
                            ZZCXResultActivity.this.firstScrollIndexSetted = true;
                        }
                        // The tip is posted once per gesture after moving 7 rows from the start,
                        // so a recorded start of 10 with a firstVisible of 17 or 3 qualifies.
                        if (Math.abs(ZZCXResultActivity.this.scrollStartIndex - firstVisible) >= 7 && ZZCXResultActivity.this.firstScrollIndexSetted && !ZZCXResultActivity.this.showFastTipMessageSended) {
                            ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_SHOW_FAST_TIP);
                            ZZCXResultActivity.this.showFastTipMessageSended = true;
                        }
                    }
                });
            }
            if (isTransferMode()) {
            }
            count = this.pResults.size();
        }
        // count stays 0 when pResults is null, which shows the empty view. The title becomes, for
        // example, "A - B(共5趟)", of which setTitle displays "共5趟".
        findViewById(R.id.tv_result_empty).setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
        setTitle(String.format("%s - %s(共%d趟)", getFz(), getDz(), count));
    }

    /**
     * Runs a two-leg transfer search on a new thread. The first leg goes from FZ to the name for
     * groupIdx.getFzDzIdx(); then, inside its callback, the second goes from the name for
     * getDzFzIdx() to DZ. Both legs' trains are joined into pResults, first leg first, and
     * MSG_DATA_NOTIFY redraws the list.
     */
    public void searchByTransfer(final Context c, final String FZ, final String DZ, final TransferEx groupIdx, final FilterCondition filter) {
        new Thread() {
            @Override
            public void run() {
                ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_Open_Progress);
                // `Looper.prepare` gives this thread a looper before the queries start.
                // `Looper.loop` at the end keeps the thread running so callbacks can be delivered
                // to it, until the last callback quits the looper.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                // CoreZZCX.getZM maps the stored index to the string used as the first leg's end.
                String _DZ = ZZCXResultActivity.this.getCoreZZCX().getZM(groupIdx.getFzDzIdx());
                new ZZCXCenter(ZZCXResultActivity.this.getApp(), c, FZ, _DZ, filter, new onZZCXListener() {
                    @Override
                    public void onZZCXFinish(ArrayList<TrainInfo> list) {
                        String _FZ = ZZCXResultActivity.this.getCoreZZCX().getZM(groupIdx.getDzFzIdx());
                        // The first leg's list is stored before the second query starts; if it is
                        // null, the second callback replaces it with an empty list.
                        ZZCXResultActivity.this.pResults = list;
                        new ZZCXCenter(ZZCXResultActivity.this.getApp(), c, _FZ, DZ, filter, new onZZCXListener() {
                            @Override
                            public void onZZCXFinish(ArrayList<TrainInfo> list2) {
                                if (ZZCXResultActivity.this.pResults == null) {
                                    ZZCXResultActivity.this.pResults = new ArrayList<>();
                                }
                                // A null second-leg list adds nothing, so the first leg's trains
                                // still show.
                                if (list2 != null) {
                                    ZZCXResultActivity.this.pResults.addAll(list2);
                                }
                                ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                                ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_Close_Progress);
                                looper.quit();
                            }

                            @Override
                            public void onError(String msg) {
                                // On a second-leg error pResults keeps the first leg's list, but
                                // no refresh message is posted.
                                ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_Close_Progress);
                                looper.quit();
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        // A first-leg error only closes the dialog and stops the thread; the
                        // second leg never runs.
                        ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_Close_Progress);
                        looper.quit();
                    }
                });
                Looper.loop();
            }
        }.start();
    }

    /**
     * Code 1 maps to the no-station string; 2 and every other code map to the no-result string.
     */
    public String getErrorDescription(int errCode) {
        switch (errCode) {
            case 1:
                return Common.getAppStringById(this, R.string.caution_no_this_station);
            case 2:
                return Common.getAppStringById(this, R.string.caution_no_result);
            default:
                return Common.getAppStringById(this, R.string.caution_no_result);
        }
    }

    /**
     * Builds a new FilterCondition on each call from calToday (yyyyMMdd), the time range for
     * filterTimeOpt, the hide-offline setting and the shared filterExTMP. calToday must be
     * non-null, because the field is read directly.
     */
    public FilterCondition getFilters() {
        int[] times = TimeFilter.getTimeRange(getFilterTimeOpt());
        FilterCondition filters = new FilterCondition();
        filters.setDATE(Common.getCurrentDateTime(this.calToday.getTimeInMillis(), "yyyyMMdd"));
        filters.setTimeFrom(times[0]);
        filters.setTimeTo(times[1]);
        filters.setFilterEx(this.filterExTMP);
        filters.setHideOffline(getLocalSettings().isHideOffline());
        return filters;
    }

    /**
     * Turns each TransferInfo into a map of display strings, and an empty list gives an empty
     * result. "%01d" needs at least one digit, so 0 prints "0". Distances 120 and 80 give dis1
     * "中转前:120公里，", dis2 "中转后:80公里，" and dis3 "200公里 ".
     */
    public ArrayList<HashMap<String, String>> makeTransferData(ArrayList<TransferInfo> list) {
        ArrayList<HashMap<String, String>> alData = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TransferInfo unit = list.get(i);
            HashMap<String, String> unitMap = new HashMap<>();
            unitMap.put("title", getCoreZZCX().getZM(unit.getCHstationIdx()));
            unitMap.put("dis1", "中转前:" + String.format("%01d", Integer.valueOf(unit.getDistance1())) + "公里，");
            unitMap.put("dis2", "中转后:" + String.format("%01d", Integer.valueOf(unit.getDistance2())) + "公里，");
            unitMap.put("dis3", (unit.getDistance1() + unit.getDistance2()) + "公里 ");
            unitMap.put("tc1", unit.getCounter1() + "趟车");
            unitMap.put("tc2", unit.getCounter2() + "趟车");
            alData.add(unitMap);
        }
        return alData;
    }

    /**
     * Requests offer tickets for the two cities. On code 0 the result is stored, and if the list
     * already has a header view (mobile layout) MSG_GET_OFFER_AIR_TICKETS_OK fills it. Other codes
     * leave the stored offers unchanged.
     */
    public void getOfferAirTickets(String startCity, String destCity, String departDate, final int svrIdx) {
        Qunar.getTeJiaJiPiao(this, startCity, destCity, new Qunar.OnResult() {
            @Override
            public void onFinish(int errCode, QunarOfferTickets offerTickets) {
                switch (errCode) {
                    case 0:
                        ZZCXResultActivity.this.setQunarOfferTickets(offerTickets);
                        if (ZZCXResultActivity.this.lvResults != null && ZZCXResultActivity.this.lvResults.getHeaderViewsCount() > 0) {
                            ZZCXResultActivity.this.handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Fills the today and tomorrow slots from the first two offer tickets in order. Each slot's
     * panel is tagged with fz, dz and the ticket date for onHeaderClick, then the route title is
     * set and the header shown. With validResult false the header is hidden instead.
     */
    public void makeZZCXHeader(View header, boolean validResult) {
        // Any exception thrown while filling, such as from a view that findViewById cannot find,
        // ends the update silently and leaves the header's visibility as it was.
        try {
            int[][] viewIds = {new int[]{R.id.price_today, R.id.text_today, R.id.pnl_today}, new int[]{R.id.price_tomorrow, R.id.text_tomorrow, R.id.pnl_tomorrow}};
            if (header != null && validResult) {
                for (int i = 0; i < viewIds.length; i++) {
                    QunarTicket qt = (QunarTicket) getQunarOfferTickets().getQunarTickets().get(i);
                    ((TextView) this.lvResults.findViewById(viewIds[i][0])).setText("￥" + qt.getPrice());
                    ((TextView) this.lvResults.findViewById(viewIds[i][1])).setText(qt.getDate());
                    View tvRQ = this.lvResults.findViewById(viewIds[i][2]);
                    tvRQ.setTag(R.id.tag_fz, getFz());
                    tvRQ.setTag(R.id.tag_dz, getDz());
                    tvRQ.setTag(R.id.tag_rq, qt.getDate());

                }
                ((TextView) this.lvResults.findViewById(R.id.text_title)).setText(String.format("%s" + " - " + "%s", new Object[]{Common.formatCity(getFz()), Common.formatCity(getDz())}));
                header.setVisibility(View.VISIBLE);
            } else if (header != null) {
                header.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the route and date that makeZZCXHeader tagged on the clicked panel, so it relies on
     * that method having run for this panel.
     */
    public void onHeaderClick(View v) {
        String fz = v.getTag(R.id.tag_fz).toString();
        String dz = v.getTag(R.id.tag_dz).toString();
        String rq = v.getTag(R.id.tag_rq).toString();
        Common.startActivity(this, JiPiaoActivity.class, new String[]{"startCity", "destCity", "rq"}, new String[]{fz, dz, rq});
    }

    /**
     * A click anywhere else in the ticket area acts as a click on the today slot.
     */
    public void onOtherTicketAreaClick(View v) {
        onHeaderClick(findViewById(R.id.pnl_today));
    }

    /**
     * Created on first use if ini's setCoreZZCX has not yet run.
     */
    public CoreZZCX getCoreZZCX() {
        if (this.coreZZCX == null) {
            this.coreZZCX = new CoreZZCX(this);
        }
        return this.coreZZCX;
    }

    public void setCoreZZCX(CoreZZCX coreZZCX) {
        this.coreZZCX = coreZZCX;
    }


    /**
     * Lazily creates a Calendar for the current time; getFilters and the labels in onDateChange
     * read the field directly and do not get this fallback.
     */
    public Calendar getCalToday() {
        if (this.calToday == null) {
            this.calToday = Calendar.getInstance();
        }
        return this.calToday;
    }

    public void setCalToday(Calendar calToday) {
        this.calToday = calToday;
    }


    public int getFilterTimeOpt() {
        return this.filterTimeOpt;
    }

    public void setFilterTimeOpt(int filterTimeOpt) {
        this.filterTimeOpt = filterTimeOpt;
    }

    public QunarOfferTickets getQunarOfferTickets() {
        return this.qunarOfferTickets;
    }

    public void setQunarOfferTickets(QunarOfferTickets qunarOfferTickets) {
        this.qunarOfferTickets = qunarOfferTickets;
    }

    public boolean isTransferMode() {
        return this.transferMode;
    }

    public void setTransferMode(boolean transferMode) {
        this.transferMode = transferMode;
    }

    public String getFz() {
        return this.fz;
    }

    public void setFz(String fz) {
        this.fz = fz;
    }

    public String getDz() {
        return this.dz;
    }

    public void setDz(String dz) {
        this.dz = dz;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Falls back to a default TransferEx when no transfer screen result has been stored.
     */
    public TransferEx getTransferEx() {
        if (this.transferEx == null) {
            this.transferEx = new TransferEx();
        }
        return this.transferEx;
    }

    public void setTransferEx(TransferEx transferEx) {
        this.transferEx = transferEx;
    }

    /**
     * Always returns true, so setZZCXAdapter shows the pad header once per layout build.
     */
    private boolean showZZCXPadHeader() {
        this.lytHeader.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Walks the view tree depth first: each TextView gets txtSize in sp (unit 2) and white text
     * (-1 is Color.WHITE). An exception in one view is printed and the walk moves on to its
     * siblings.
     */
    public void setZZCXPadHeaderSize(View root, int txtSize) {
        try {
            if (root instanceof ViewGroup) {
                ViewGroup pnl = (ViewGroup) root;
                for (int i = 0; i < pnl.getChildCount(); i++) {
                    setZZCXPadHeaderSize(pnl.getChildAt(i), txtSize);
                }
            } else if (root instanceof TextView) {
                ((TextView) root).setTextSize(2, txtSize);
                ((TextView) root).setTextColor(-1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds the result layout only when the layout mode has changed since the last build; mode
     * 0 selects the pad layout.
     */
    private void addResultLayout(LocalSettings model) {
        if (this.displayModeLastTime != model.getMobileLayoutMode()) {
            addResultLayout(model.getMobileLayoutMode() == 0);
            this.displayModeLastTime = model.getMobileLayoutMode();
        }
    }

    /**
     * Empties pnl_result and resets the header state before inflating either the pad part or the
     * mobile part, so lvResults and the header always refer to the new views.
     */
    private void addResultLayout(boolean needpad) {
        this.lytResults.removeAllViews();
        this.zzcxPadHeaderShowed = false;
        this.realHeader = null;
        this.lytHeader = null;
        if (needpad) {
            this.lytResults.addView(View.inflate(getContext(), R.layout.part_zzcx_result_pad, null));
            // In pad mode the header is part of the inflated layout rather than a list header, so
            // realHeader stays null.
            this.lytHeader = findViewById(R.id.pnl_zzcx_pad_header);
            this.lvResults = (ListView) findViewById(R.id.lv_results);
            if (this.lvResults instanceof HVListView) {
                HVListView hvLV = (HVListView) this.lvResults;
                // The head row is handed to HVListView through its mListHead field.
                hvLV.mListHead = (LinearLayout) findViewById(R.id.head);
                return;
            }
            return;
        }
        this.lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_mobile, null));
        // Layout mode 3 uses the white header layout; every other mobile mode uses the old one.
        this.lytHeader = (LinearLayout) View.inflate(this, getLocalSettings().getMobileLayoutMode() == 3 ? R.layout.header_offer_tickets_white_2 : R.layout.header_offer_tickets_old, null);
        this.lvResults = (ListView) findViewById(R.id.lv_results);
        // The header is added here, before refreshData sets the adapter.
        this.lvResults.addHeaderView(this.lytHeader);
        this.realHeader = this.lytHeader.findViewById(R.id.pnl_zzcx_header);
        // Hidden until offer tickets arrive and makeZZCXHeader shows it.
        this.realHeader.setVisibility(View.GONE);
    }

    /**
     * Maps the layout mode to an adapter: 0 gives the pad adapter (also showing and sizing the pad
     * header), 1 the classic adapter and 2 ZZCXAdapter. Any other value gives the big-font adapter
     * with the color-separation setting.
     */
    private BasicAdapter setZZCXAdapter(LocalSettings model) {
        if (model.getMobileLayoutMode() == 0) {
            if (!this.zzcxPadHeaderShowed) {
                this.zzcxPadHeaderShowed = showZZCXPadHeader();
            }
            // The pad header is resized only when the font size has changed since the last resize.
            if (this.fontSizeLastTime != model.getFontSize()) {
                setZZCXPadHeaderSize(this.lytHeader, model.getFontSize());
                this.fontSizeLastTime = model.getFontSize();
            }
            return new ZZCXPadAdapter(getBaseContext(), this.pResults, FFlag.ZZCX, model.getFontSize());
        } else if (model.getMobileLayoutMode() == 1) {
            return new ZZCXClassicAdapter(getBaseContext(), this.pResults, FFlag.ZZCX);
        } else {
            if (model.getMobileLayoutMode() == 2) {
                return new ZZCXAdapter(getBaseContext(), this.pResults, FFlag.ZZCX, model.getFontSize());
            }
            return new ZZCXBigFontAdapter(getBaseContext(), this.pResults, FFlag.ZZCX, model.getFontSize(), getLocalSettings().isDzColorSeparation());
        }
    }

    /**
     * Colors and checkbox icons for the four filter labels follow the DC, PT, SF and JQ flags of
     * the given filter.
     */
    private void setButtonState(FilterCondition filter) {
        ((TextView) findViewById(R.id.tv_filter_dc)).setTextColor(filter.getFilterEx().isOnlyDC() ? -11826216 : -10066330);
        ((TextView) findViewById(R.id.tv_filter_pt)).setTextColor(filter.getFilterEx().isOnlyPT() ? -11826216 : -10066330);
        ((TextView) findViewById(R.id.tv_filter_sf)).setTextColor(filter.getFilterEx().isOnlySF() ? -11826216 : -10066330);
        ((TextView) findViewById(R.id.tv_filter_jq)).setTextColor(filter.getFilterEx().isOnlyJQ() ? -11826216 : -10066330);
        ((TextView) findViewById(R.id.tv_filter_dc)).setCompoundDrawablesWithIntrinsicBounds(null, filter.getFilterEx().isOnlyDC() ? Common.getAppDrawableById(getContext(), R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected), null, null);
        ((TextView) findViewById(R.id.tv_filter_pt)).setCompoundDrawablesWithIntrinsicBounds(null, filter.getFilterEx().isOnlyPT() ? Common.getAppDrawableById(getContext(), R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected), null, null);
        ((TextView) findViewById(R.id.tv_filter_sf)).setCompoundDrawablesWithIntrinsicBounds(null, filter.getFilterEx().isOnlySF() ? Common.getAppDrawableById(getContext(), R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected), null, null);
        ((TextView) findViewById(R.id.tv_filter_jq)).setCompoundDrawablesWithIntrinsicBounds(null, filter.getFilterEx().isOnlyJQ() ? Common.getAppDrawableById(getContext(), R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected), null, null);
    }
}
