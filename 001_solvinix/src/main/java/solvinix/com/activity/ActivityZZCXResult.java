/*
 * Shows the direct trains between two stations on a chosen day, lets the user re-run the search
 * through a transfer station, and shows a strip of discounted air fares above the results. Clicks
 * and background callbacks post messages to one main-thread Handler, which does most of the work.
 * That Handler starts queries through myZZCX or searchByTransfer, opens and closes the waiting
 * dialog, and finally calls refreshData, which builds the list layout and adapter for the current
 * display mode. Query results live in pResults, which both the adapters and the detail lookup
 * index into. Filter state lives in filterExTMP, which every FilterCondition from getFilters
 * shares by reference. ini has to run first, because it sets calToday and filterExTMP before the
 * first query is posted.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.HVListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import solvinix.com.R;
import solvinix.com.adapter.BasicAdapter;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.TransferAdapter;
import solvinix.com.adapter.ZZCXAdapter;
import solvinix.com.adapter.ZZCXBigFontAdapter;
import solvinix.com.adapter.ZZCXClassicAdapter;
import solvinix.com.adapter.ZZCXPadAdapter;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.FilterOrder;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.QunarTicket;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.TransferInfoOld;
import solvinix.com.utils.Common;
import solvinix.com.utils.Qunar;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.h12306.H12306;
import solvinix.com.utils.h12306.core.CoreZZCX;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.view.SDToast;

/**
 * getApp(), getLocalSettings() and getContext() are not declared here, so they come from
 * BaseActivity or its parents. Implementing OnClickListener lets onClick serve the date, fare,
 * transfer, ticket, query and filter buttons from a single switch.
 */
public class ActivityZZCXResult extends BaseActivity implements OnClickListener {
    // 日期
    final int RCODE_DATEPICKER = 2305;
    // 中转站选择请求码
    final int RCODE_TRANSFER = RCODE_DATEPICKER + 1;
    // 消息
    final int MSG_Open_Progress = 0x1001;
    /**
     * Each message code is a final int with a constant initializer, which makes it a constant
     * expression the handler's switch can use as a case label. If two codes ever became equal,
     * that switch would no longer compile. The progress codes here come out as 0x1001, 0x1002 and
     * 0x1003.
     */
    final int MSG_Close_Progress = MSG_Open_Progress + 1;
    final int MSG_DisplayMessage = MSG_Close_Progress + 1;
    // 消息
    final int MSG_ZZCX = 0x0118;
    final int MSG_ZZCX_SUCCESS = MSG_ZZCX + 1;
    /**
     * The fail code skips ahead by 7: 0x0118 + 1 = 0x0119, then + 7 = 0x0120. That is one below
     * MSG_FilterByConditions (0x0121), so the two chains stay distinct.
     */
    final int MSG_ZZCX_FAIL = MSG_ZZCX_SUCCESS + 7;
    // 消息
    final int MSG_FilterByConditions = 0x0121;
    // 消息
    final int MSG_DATETIME_PICKER = MSG_FilterByConditions + 1;
    // 检查站名后查询
    final int MSG_ZZCX_AUTO_DETECTION = MSG_DATETIME_PICKER + 3;
    // 消息
    final int MSG_DIALOG_CANCEL = MSG_ZZCX_AUTO_DETECTION + 2;
    // 中转查询
    final int MSG_ZZCX_TRANSFER = MSG_DIALOG_CANCEL + 1;

    // 消息
    final int MSG_DATA_NOTIFY = MSG_ZZCX_TRANSFER + 8;
    // 消息
    final int MSG_ATTACH_TRANSFER_LABLE = MSG_DATA_NOTIFY + 1;
    // 消息
    final int MSG_HAVE_NOT_PASSING_TRAIN = MSG_ATTACH_TRANSFER_LABLE + 2;
    // 消息
    final int MSG_QUERY_TRAIN_DETAILS = MSG_HAVE_NOT_PASSING_TRAIN + 19;
    // 消息
    final int MSG_GET_OFFER_AIR_TICKETS = MSG_QUERY_TRAIN_DETAILS + 2;
    /**
     * Followed through the offsets, the chain after 0x0121 runs 0x0122, 0x0125, 0x0127, 0x0128,
     * 0x0130, 0x0131, 0x0133, 0x0146, 0x0148 and 0x0149. All of these stay below MSG_INI_ACTIVITY
     * at 0x150, so no code repeats.
     */
    final int MSG_GET_OFFER_AIR_TICKETS_OK = MSG_GET_OFFER_AIR_TICKETS + 1;
    // 消息
    final int MSG_INI_ACTIVITY = 0x150;
    // 快速提示
    final int MSG_SHOW_FAST_TIP = MSG_INI_ACTIVITY + 1;
    // 选择中转站
    final int MSG_SELECT_TRANSFER_STATION = MSG_SHOW_FAST_TIP + 1;
    // 按指定中转站查询
    final int MSG_TRANSFER = MSG_SELECT_TRANSFER_STATION + 1;

    /**
     * 日期
     */
    Calendar calToday = null;
    /**
     * 结果
     */
    ArrayList<TrainInfo> pResults = null;
    CityAdapter cAdapter = null;
    /**
     * 列表视图
     */
    ListView lvResults = null;
    /**
     * 等待框
     */
    Dialog dlgWaitting = null;
    /**
     * 过滤对话框
     */
    NormalDialog dlgFilter = null;
    /**
     * 消息对话框
     */
    Dialog dlgMessage = null;
    /**
     * 条件
     */
    FilterCondition mFilter = null;
    // 条件增加内容
    FilterExtend filterExTMP = null;
    // 时段
    int filterTimeOpt;

    // 是否中转模式
    boolean transferMode = false;
    /**
     * Set in onCreate from the "fz" extra; every query, the title and the ticket screens read it
     * through getFz().
     */
    String fz; // 发站
    String dz; // 到站
    /**
     * Epoch milliseconds from the "date" extra, defaulting to the current time. ini copies it into
     * calToday, and from then on calToday is the day the queries use.
     */
    long date; // 日期

    /**
     * Stays null until a fare lookup finishes with state 0. Once set, MSG_DATA_NOTIFY also fills
     * the fare header, and the detail screen receives the fare dates and prices.
     */
    QunarOfferTickets qunarOfferTickets = null;
    View lytTransfer = null; // 中转模式打开窗口

    /**
     * Container that addResultLayout(boolean) empties and refills whenever the display mode
     * changes.
     */
    RelativeLayout lytResults = null;
    /**
     * In pad mode this is the column-header panel from the inflated layout. In the other modes it
     * is a separately inflated fare header added to the list as a header view.
     */
    LinearLayout lytHeader = null;

    View pnlQZZZ;

    /**
     * Created in ini and recreated lazily by the getter if missing. It supplies the error code
     * after a failed query, and the station names and distances used by the transfer search.
     */
    CoreZZCX coreZZCX;
    H12306 h12306;

    /**
     * Shows the departure time of the middle visible row during a long fling; it is hidden again
     * when scrolling stops.
     */
    TextView tvFastTip;
    /**
     * Rebuilt on every refreshData from the current settings. onResume drops it when the app flags
     * a settings change.
     */
    BasicAdapter pZZCXAdapter;

    // 上次ZZCX字体大小
    int fontSizeLastTime;
    // 快速提示的消息是否发送了
    boolean showFastTipMessageSended;
    // 第一次滚动的时候，开始记录index
    int scrollStartIndex;

    /**
     * True once scrollStartIndex has been captured for the current fling; the idle state clears
     * it.
     */
    boolean firstScrollIndexSetted;
    /**
     * Set when the list starts flinging and cleared when it goes idle. The scroll start index is
     * captured only while this is true, so a drag alone never shows the fast tip.
     */
    boolean scrolled;
    // 上次的显示模式
    int displayModeLastTime = -1;

    /**
     * The layout must be set before ini, which looks views up by id. fz, dz and date are read from
     * the launching intent first, because ini uses them for the title, the app state and the
     * calendar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zzcx_result);
        // 获取参数 发站与到站
        setFz(this.getIntent().getStringExtra("fz"));
        setDz(this.getIntent().getStringExtra("dz"));
        setDate(this.getIntent().getLongExtra("date", System.currentTimeMillis()));

        ini();
    }

    /**
     * Only RESULT_OK is handled, so cancelling either picker leaves the date and the results as
     * they were. The date picker's choice is read from the static DateWidget.calBroSelected, not
     * from data. Passing the pnl_date view makes onDateChange skip the day shift and only relabel
     * and re-query.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 日期
            if (requestCode == RCODE_DATEPICKER) {
                calToday = DateWidget.calBroSelected;
                onDateChange(findViewById(R.id.pnl_date));
            }
            // 中转
            else if (requestCode == RCODE_TRANSFER) {
                // The transfer screen returns the chosen station name under "zm". MSG_TRANSFER
                // passes it on as the middle stop of searchByTransfer.
                String transferZM = data.getStringExtra("zm");
                handler.sendMessage(Common.nMessage(MSG_TRANSFER, "zm", transferZM));
            }
        }
    }

    /**
     * When the app flags a settings change, the cached results and adapters are dropped and the
     * list is emptied. The flag is then cleared so this happens once per change. No new query is
     * posted from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 发生更改
        if (getApp().isNeedResetZZCX()) {
            cAdapter = null;
            pResults = null;
            pZZCXAdapter = null;
            if (lvResults != null)
                lvResults.setAdapter(null);
            getApp().setNeedResetZZCX(false);
        }
    }

    /**
     * Serves the previous and next arrows, and is also called with pnl_date by ini and
     * onActivityResult. The arrows shift calToday by one day, and Calendar.add carries over month
     * and year, so the last day of a month plus one becomes the first of the next. Any other view
     * leaves the date unchanged. In every case the date and weekday labels are rewritten and a
     * fresh direct query for the current stations is posted.
     */
    public void onDateChange(View view) {
        switch (view.getId()) {
            case R.id.tv_filter_pre:
                getCalToday().add(Calendar.DAY_OF_MONTH, -1);
                break;
            case R.id.tv_filter_next:
                getCalToday().add(Calendar.DAY_OF_MONTH, 1);
                break;
        }

        // 日期
        TextView tvZZCXDate = (TextView) findViewById(R.id.tv_date);
        if (tvZZCXDate != null) {
            tvZZCXDate.setText(Common.getCurrentDateTime(calToday.getTimeInMillis(), "M月d日"));
        }

        // 星期
        TextView tvTime = (TextView) findViewById(R.id.tv_time_range);
        if (tvTime != null) {
            tvTime.setText(Common.getCurrentDateTime(calToday.getTimeInMillis(), "EEEE"));
        }

        // 重新查询
        handler.sendMessage(Common.nMessage(MSG_ZZCX, new String[]{"fz", "dz"}, new String[]{getFz(), getDz()}));
    }

    public void onBackClick(View view) {
        this.finish();
    }

    /**
     * Most cases post a handler message instead of acting directly, so the work runs on the main
     * thread in the order the messages were posted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 日期选择
            case R.id.btn_copy_date_zz:
            case R.id.pnl_date:
            case R.id.tv_date:
            case R.id.lyt_filter_rq: {
                handler.sendEmptyMessage(MSG_DATETIME_PICKER);
            }
            break;
            // 机票
            case R.id.tv_direct_jp:
                // Re-dispatches through this same method with the btn_jp view, so both buttons
                // take one path.
                onClick(findViewById(R.id.btn_jp));
                break;
            // 左右换乘
            case R.id.btn_qzzz: {
                // No "transfer" extra is set here, so MSG_ZZCX_TRANSFER reads null and passes a
                // null middle station to searchByTransfer.
                handler.sendMessage(Common.nMessage(MSG_ZZCX_TRANSFER));
            }
            break;
            // 选择中转站
            case R.id.btn_hc: {
                handler.sendEmptyMessage(MSG_SELECT_TRANSFER_STATION);
            }
            break;
            //余票查询
            case R.id.btn_yp: {
                // Opens the left-ticket screen only when a network is connected and both station
                // names are non-empty. rq is calToday as yyyy-MM-dd and ticketType is fixed at
                // "0"; each other case shows a dialog or a toast instead.
                if (Common.isNetworkConnected(this)) {
                    String fz = getFz();
                    String dz = getDz();
                    if (TextUtils.isEmpty(fz) == false && TextUtils.isEmpty(dz) == false) {
                        String[] keys = new String[]{"fz", "dz", "rq", "ticketType"};
                        String rq = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd");
                        String[] values = new String[]{fz, dz, rq, "0"};
                        Common.startActivity(this, ActivityLeftTickets.class, keys, values);
                    } else
                        Common.showDialog(getContext(), null, "发站和到站都不能为空", "确定", null, null);
                } else
                    Toast.makeText(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1), Toast.LENGTH_SHORT).show();

            }
            break;
            // 直达车次
            case R.id.btn_zz:
            case R.id.btn_zzcx:
                // Goes through station-name validation before any query is posted.
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                break;
            // 过滤条件
            case R.id.btn_filter_zzcx:
                // The dialog is seeded from filterExTMP, the live filter state that every
                // getFilters call shares.
                showFilterDialog(filterExTMP, FFlag.ZZCX);
                break;
        }
    }

    /**
     * When the transfer-station grid is open, Back closes it and returns without calling super,
     * which consumes the press so the activity does not finish. Only ACTION_DOWN is checked.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            View view = findViewById(R.id.lv_transfer);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Order matters here. filterExTMP is created before getFilters is called, because each
     * FilterCondition takes its FilterEx from it. calToday is set from date before the app state
     * and the queries format it. The closing onDateChange call with pnl_date posts the first
     * query.
     */
    public void ini() {
        setTransferMode(false);

        filterExTMP = new FilterExtend();

        lytResults = (RelativeLayout) findViewById(R.id.pnl_result);

        tvFastTip = (TextView) findViewById(R.id.tv_fast_tip);
        tvFastTip.setVisibility(View.GONE);

        setCalToday(Calendar.getInstance());
        getCalToday().setTimeInMillis(getDate());

        getApp().setZZCXfz(getFz());
        getApp().setZZCXdz(getDz());
        getApp().setZZCXrq(Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd"));

        // The title has no parentheses yet, so setTitle leaves the back label unchanged; the train
        // count appears once refreshData runs.
        setTitle(String.format("%s - %s", getFz(), getDz()));

        setCoreZZCX(new CoreZZCX(this));

        // 默认T+C
        if (getLocalSettings().getDefaultFilterTrainType() == 0) {
            getFilters().FilterEx.OnlyDC = true;
            getFilters().FilterEx.OnlyPT = true;
        }
        // 默认D+C
        else if (getLocalSettings().getDefaultFilterTrainType() == 1) {
            getFilters().FilterEx.OnlyDC = true;
            getFilters().FilterEx.OnlyPT = false;
        }
        // 默认T+K
        else if (getLocalSettings().getDefaultFilterTrainType() == 2) {
            getFilters().FilterEx.OnlyDC = false;
            getFilters().FilterEx.OnlyPT = true;
        }
        setButtonState(getFilters());
        onDateChange(findViewById(R.id.pnl_date));
    }

    /**
     * Overloads setTitle for a String and does not override Activity.setTitle(CharSequence). It
     * puts only the text between the first "(" and the first ")" on the back label. For "A -
     * B(共12趟)" the label becomes "共12趟". With no parentheses both indexes are -1, so the label is
     * left alone.
     */
    public void setTitle(String title) {
        TextView tvBack = (TextView) findViewById(R.id.iv_back);
        if (tvBack != null) {
            int pStart = title.indexOf("(");
            int pEnd = title.indexOf(")");
            if (pStart != pEnd)
                tvBack.setText(title.substring(pStart + 1, pEnd));
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so the no-argument Handler
     * binds to the main looper. Messages sent from background query threads are handled here on
     * the UI thread, in the order they were sent. A message sent from inside a case runs only
     * after the current case returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 直达车次ok
                case MSG_ZZCX_SUCCESS: {
                    // The "yp" flag travels in the bundle that myZZCX received, and is forwarded
                    // to MSG_DATA_NOTIFY as ypSearchMode.
                    boolean ypSearchMode = msg.getData().getBoolean("yp", false);
                    handler.sendMessage(Common.nMessage(MSG_DATA_NOTIFY, Common.nBundle("ypSearchMode", ypSearchMode)));

                    // The app-wide current stations and date are updated only after a non-empty
                    // result.
                    getApp().setZZCXfz(getFz());
                    getApp().setZZCXdz(getDz());
                    getApp().setZZCXrq(Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd"));
                }
                break;

                // 直达车次查询
                case MSG_ZZCX: {
                    // A direct query clears transfer mode and removes the transfer label before it
                    // runs.
                    setTransferMode(false);

                    handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", false));
                    String fz = msg.getData().getString("fz");
                    String dz = msg.getData().getString("dz");

                    // mFilter keeps the condition for this query, with DATE as yyyyMMdd from
                    // calToday. The fare date is rebuilt by cutting DATE at 4 and 6, which turns
                    // yyyyMMdd into yyyy-MM-dd. The fare lookup is posted right after the train
                    // query is started.
                    mFilter = getFilters();
                    // 直达车次查询
                    myZZCX(fz, dz, mFilter, msg.getData());

                    // 今天
                    String qnRQ = mFilter.DATE.substring(0, 4) + "-" + mFilter.DATE.substring(4, 6) + "-" + mFilter.DATE.substring(6);
                    // 查询机票
                    handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS, new String[]{"fz", "dz", "rq"}, new String[]{fz, dz, qnRQ}));

                    // The crash report carries the last queried stations.
                    getApp().getCrashReport().setFz(fz);
                    getApp().getCrashReport().setDz(dz);
                }
                break;

                // ZZCX失败
                case MSG_ZZCX_FAIL: {
                    // 失败码
                    int errorCode = msg.getData().getInt("error");
                    // Code 0 (no result) offers a transfer search: the positive button opens
                    // station selection and any other button cancels dlgMessage. Every other code
                    // shows getErrorDescription's text as a toast. refreshData runs afterwards in
                    // all cases, so the list and count show whatever pResults holds, including an
                    // empty or null list.
                    if (errorCode == 0) {
                        Common.showDialog(ActivityZZCXResult.this, "提示", "无直达车次,使用中转查询?", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    handler.sendEmptyMessage(MSG_SELECT_TRANSFER_STATION);
                                }
                                // END
                                else {
                                    handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
                                }
                                dialog.dismiss();

                            }
                        });
                    } else {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", getErrorDescription(errorCode)));
                    }

                    // 当前能查询到的车票
                    refreshData(true);
                }
                break;

                // 按条件过滤后重新查询
                case MSG_FilterByConditions: {
                    // Re-applying filters goes through station validation, then MSG_ZZCX.
                    handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                }
                break;

                case MSG_DATETIME_PICKER: {
                    // The picker is seeded with calToday's milliseconds. Its answer comes back
                    // through onActivityResult with RCODE_DATEPICKER.
                    Bundle mBundle = Common.nBundle(DateWidget.KEY_TIME_MILLIS, Long.valueOf(getCalToday().getTimeInMillis()));
                    Common.startActivityForResult(ActivityZZCXResult.this, DateWidget.class, mBundle, RCODE_DATEPICKER);
                }
                break;

                case MSG_ZZCX_AUTO_DETECTION: {
                    // Empty station names end the case silently. Both names must appear in the
                    // app's autocomplete station list; an unknown name shows a toast instead of
                    // running a query.
                    if (TextUtils.isEmpty(getFz()) || TextUtils.isEmpty(getDz()))
                        break;
                    // 发站
                    int idxFZ = getApp().getDataCenter().getAutoCompleteHZ().indexOf(getFz());
                    int idxDZ = getApp().getDataCenter().getAutoCompleteHZ().indexOf(getDz());
                    if (idxFZ < 0 || idxDZ < 0) {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "输入站名错误"));
                        break;
                    }

                    handler.sendMessage(Common.nMessage(MSG_ZZCX, new String[]{"fz", "dz"}, new String[]{getFz(), getDz()}));
                }
                break;

                // 中转查询
                case MSG_ZZCX_TRANSFER: {
                    // assign is null when this comes from btn_qzzz, and is the tapped station name
                    // when it comes from the transfer grid.
                    setTransferMode(true);
                    String assign = msg.getData().getString("transfer");
                    searchByTransfer(getContext(), getFz(), getDz(), assign, getFilters());
                }
                break;
                // 对话框放弃了，比如中转查询
                case MSG_DIALOG_CANCEL: {
                    if (dlgMessage != null) {
                        dlgMessage.cancel();
                    }
                }
                break;
                // 提示消息
                case MSG_DisplayMessage: {
                    String toastStr = msg.getData().getString("msg");
                    // Shown through SDToast for the short duration; "msg" carries the text.
                    Toast toast = SDToast.makeText(ActivityZZCXResult.this, toastStr, Toast.LENGTH_SHORT);
                    toast.show();

                }
                break;

                // 快速提示
                case MSG_SHOW_FAST_TIP: {
                    // Removes any queued copies first. The tip is shown only when the setting
                    // allows, and the scroll listener hides it when the list goes idle.
                    handler.removeMessages(MSG_SHOW_FAST_TIP);
                    if (getLocalSettings().isShowZZCXFastTip()) {
                        tvFastTip.setVisibility(View.VISIBLE);
                    }
                }
                break;

                case MSG_SELECT_TRANSFER_STATION: {
                    // rq is sent as an empty string. The chosen station returns through
                    // onActivityResult with RCODE_TRANSFER.
                    String transferFz = getFz();
                    String transferDz = getDz();
                    String transferRq = "";

                    Common.startActivityForResult(getContext(), ActivityTransfer.class,
                            Common.nBundle(new String[]{"fz", "dz", "rq"},
                                    new String[]{transferFz, transferDz, transferRq}), RCODE_TRANSFER);
                }

                break;

                // 按选中的中转站查询
                case MSG_TRANSFER: {
                    // Unlike MSG_ZZCX_TRANSFER, this path does not change transferMode before
                    // searching.
                    String transferZM = msg.getData().getString("zm");
                    searchByTransfer(getContext(), getFz(), getDz(), transferZM, getFilters());
                }
                break;

                // 加载中...
                case MSG_Open_Progress: {
                    // The waiting dialog is created once and reused. A missing or empty "msg"
                    // hides the message view instead of showing a blank line. show is skipped
                    // while the dialog is already visible, so repeated open requests don't stack
                    // dialogs.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(ActivityZZCXResult.this, R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    String strMessage = msg.getData().getString("msg");
                    if (strMessage != null && TextUtils.isEmpty(strMessage) == false) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    } else
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);

                    if (!dlgWaitting.isShowing()) {
                        dlgWaitting.show();
                    }
                }
                break;
                // 处理完成
                case MSG_Close_Progress: {
                    // cancel is called only if the dialog was ever created.
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                }
                break;

                // 没有中转站
                case MSG_HAVE_NOT_PASSING_TRAIN: {
                    // Posted when the transfer search finds no usable station; dismissing this
                    // dialog also cancels dlgMessage.
                    Common.showDialog(ActivityZZCXResult.this, "提示", "没有可以直接中转的车站!", "知道了", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
                                    // END
                                    dialog.dismiss();
                                }
                            });
                }
                break;
                // 当前页面数据已经准备就绪
                case MSG_DATA_NOTIFY: {
                    // A message without a bundle, as searchByTransfer sends, reads ypSearchMode as
                    // false and so calls refreshData(true). The header is filled only if fares are
                    // already stored; otherwise getOfferAirTickets posts
                    // MSG_GET_OFFER_AIR_TICKETS_OK when they arrive.
                    refreshData(!msg.getData().getBoolean("ypSearchMode", false));

                    if (getQunarOfferTickets() != null)
                        handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
                }
                break;

                case MSG_ATTACH_TRANSFER_LABLE: {
                    // A true "show" adds the label only once. While lytTransfer is non-null, later
                    // requests are ignored, so the count text reflects Common.intersections_zzcx
                    // as it was when the label was added. A false "show" removes and nulls the
                    // label, so the next request inflates a new one.
                    boolean isShow = msg.getData().getBoolean("show");
                    if (isShow) {
                        if (lytTransfer == null) {
                            lytTransfer = View.inflate(getContext(), R.layout.lyt_transfer, null);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            RelativeLayout pnlResult = (RelativeLayout) findViewById(R.id.pnl_result);
                            pnlResult.addView(lytTransfer, layoutParams);
                            ((TextView) lytTransfer.findViewById(R.id.tv_ct)).setText(String.format("选择中转站(共%d个)", Common.intersections_zzcx.size()));

                            Animation anim = AnimationUtils.loadAnimation(ActivityZZCXResult.this, R.anim.translate_bottom_in);
                            lytTransfer.startAnimation(anim);
                        }
                    } else {
                        if (lytTransfer != null) {
                            RelativeLayout pnlResult = (RelativeLayout) findViewById(R.id.pnl_result);
                            pnlResult.removeView(lytTransfer);
                            lytTransfer = null;
                        }
                    }
                }
                break;

                // 特价机票...
                case MSG_GET_OFFER_AIR_TICKETS: {
                    // Station names are normalized through Common.formatCity, and a window of 2
                    // days is passed.
                    String jpFZ = msg.getData().getString("fz");
                    String jpDZ = msg.getData().getString("dz");
                    String jpRQ = msg.getData().getString("rq");
                    getOfferAirTickets(Common.formatCity(jpFZ), Common.formatCity(jpDZ), jpRQ, 2);
                }
                break;
                // 特价机票获取成功
                case MSG_GET_OFFER_AIR_TICKETS_OK: {
                    // The server setting gates the header. In pad mode realHeader is null, so
                    // makeZZCXHeader does nothing.
                    if (getApp().getSVRSettings().isJpZZCX()) {
                        makeZZCXHeader(realHeader, getQunarOfferTickets() != null);
                    }
                }
                break;
                // 车次详情
                case MSG_QUERY_TRAIN_DETAILS: {
                    // pos is the row index string from the list click. The chosen train replaces
                    // the whole app-wide train-info map, keyed by fullTrainNo, so the detail
                    // screen finds exactly that one entry. When fares exist, their dates and
                    // prices are copied into two parallel arrays of equal length; otherwise both
                    // arrays stay null.
                    int mPos = Integer.parseInt(msg.getData().getString("pos"));
                    TrainInfo tmp = pResults.get(mPos);
                    getApp().getTrainInfos().clear();
                    getApp().getTrainInfos().put(tmp.fullTrainNo, tmp);

                    String cc = tmp.CC;

                    // 附加qunar价格
                    String[] listRQ = null;
                    String[] listPrice = null;
                    if (getQunarOfferTickets() != null) {
                        int aSize = getQunarOfferTickets().getQunarTickets().size();
                        listRQ = new String[aSize];
                        listPrice = new String[aSize];
                        for (int i = 0; i < aSize; i++) {
                            listRQ[i] = getQunarOfferTickets().getQunarTickets().get(i).getDate();
                            listPrice[i] = getQunarOfferTickets().getQunarTickets().get(i).getPrice();
                        }
                    }

                    // traincode is the part of CC before the first "/", so "G1/G2" becomes "G1".
                    // rq is calToday as yyyyMMdd and fromZZCX is true.
                    String[] keys = new String[]{"model", "title", "traincode", "fullcode", "rq", "listRQ", "listPrice", "fromZZCX"};
                    Object[] values = new Object[]{"0", "title", cc.split("/")[0], tmp.fullTrainNo, Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd"), listRQ, listPrice,
                            true};

                    Bundle bundle = Common.nBundle(keys, values);
                    Common.startActivity(ActivityZZCXResult.this, ActivityTrainInfo.class, bundle);
                }
                break;
            }
        }
    };

    /**
     * 直达车次查询.
     */
    public void myZZCX(String fz, String dz, FilterCondition filter, final Bundle bundle) {
        // Progress opens before the query starts. A non-empty list goes to MSG_ZZCX_SUCCESS with
        // the caller's bundle. An empty or null list, or an error, goes to MSG_ZZCX_FAIL with the
        // code read from coreZZCX, not from this listener. In both cases progress closes 500 ms
        // after the result message is queued.
        handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "请稍后..."));
        new ZZCXCenter(getContext(), fz, dz, filter, new onZZCXListener() {
            @Override
            public void onZZCXFinish(ArrayList<TrainInfo> list) {
                // pResults is replaced before any message is sent, because the adapters built
                // later and the detail lookup both index into it.
                pResults = list;
                if (pResults != null && pResults.size() > 0) {
                    handler.sendMessage(Common.nMessage(MSG_ZZCX_SUCCESS, bundle));
                } else {
                    handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error", getCoreZZCX().getErrCode()));
                }
                handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
            }

            @Override
            public void onError(String info) {
                handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error", getCoreZZCX().getErrCode()));
                handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
            }
        });
    }

    /**
     * 获取错误消息.
     */
    public String getErrorDescription(int eCode) {
        // Code 1 maps to the no-station text; 0 and every other code map to the no-result text.
        String eMsg = "";
        switch (eCode) {
            default:
                eMsg = Common.getAppStringById(this, R.string.caution_no_result);
                break;
            case 0:
                eMsg = Common.getAppStringById(this, R.string.caution_no_result);
                break;
            case 1:
                eMsg = Common.getAppStringById(this, R.string.caution_no_this_station);
                break;
        }
        return eMsg;
    }

    /**
     * 过滤对话框.
     *
     * @param filterEx
     * @param fFlag
     */
    public void showFilterDialog(FilterExtend filterEx, final FFlag fFlag) {
        // A new dialog is inflated on each call and seeded from filterEx. A null OrderBy leaves
        // the sort radio unchecked. The time radio is chosen by indexing
        // TimeFilter.TIME_FILTER_IDS with filterTimeOpt, so the option must stay within that
        // array.
        dlgFilter = new NormalDialog(this, R.style.dialog);
        final View dfViewGroup = View.inflate(getContext(), R.layout.dlg_filter, null);
        dlgFilter.setContentView(dfViewGroup);
        ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC)).setChecked(filterEx.OnlyDC);
        ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT)).setChecked(filterEx.OnlyPT);
        ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlySF)).setChecked(filterEx.OnlySF);
        ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ)).setChecked(filterEx.OnlyJQ);
        if (filterEx.OrderBy != null) {
            ((RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_orderContent))
                    .check(filterEx.OrderBy == FilterOrder.OrderByCFSJ ? R.id.dlg_filter_orderBy1 : R.id.dlg_filter_orderBy2);
        }

        ((RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_time)).check(TimeFilter.TIME_FILTER_IDS[getFilterTimeOpt()]);

        dfViewGroup.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgFilter.cancel();
            }
        });

        dfViewGroup.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 解析条件
                filterExTMP = new FilterExtend();
                // OK replaces filterExTMP with a new object instead of editing the old one.
                // FilterConditions built earlier keep the old flags, while later getFilters calls
                // see the new ones.
                filterExTMP.OnlyDC = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC)).isChecked();
                filterExTMP.OnlyPT = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT)).isChecked();
                filterExTMP.OnlySF = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlySF)).isChecked();
                filterExTMP.OnlyJQ = ((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ)).isChecked();
                int checkId = ((RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_orderContent)).getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, and in that case
                // OrderBy stays null.
                if (checkId > 0) {
                    filterExTMP.OrderBy = checkId == R.id.dlg_filter_orderBy1 ? FilterOrder.OrderByCFSJ : FilterOrder.OrderByYXSJ;
                }

                // 时间范围
                int timeFilterId = ((RadioGroup) dfViewGroup.findViewById(R.id.dlg_filter_time)).getCheckedRadioButtonId();
                // The four period radios map to options 1 to 4 and the all-day radio maps to 0. A
                // -1 matches no case and leaves the option unchanged.
                switch (timeFilterId) {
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
                    case R.id.dlg_filter_time_all:
                        setFilterTimeOpt(0);
                        break;
                }
                // 刷新查询
                handler.sendMessage(Common.nMessage(MSG_FilterByConditions, "model", fFlag.name()));
                // The refresh goes through MSG_FilterByConditions and the station check before the
                // query is re-run.
                dlgFilter.dismiss();
            }
        });

        dlgFilter.show();
    }

    /**
     * 获取所有条件.
     */
    public FilterCondition getFilters() {
        // TimeFilter.getTimeRange turns the option into a [from, to] pair. DATE comes from
        // calToday as yyyyMMdd, so calToday must already be set. A new object is returned on each
        // call, but FilterEx is the shared filterExTMP.
        int[] timeRange = TimeFilter.getTimeRange(getFilterTimeOpt());

        FilterCondition filter = new FilterCondition();

        filter.DATE = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd");
        filter.TimeFrom = timeRange[0];
        filter.TimeTo = timeRange[1];

        filter.FilterEx = filterExTMP;

        // hideOffline is read from the local settings each time, so a change there affects the
        // next query.
        filter.hideOffline = getLocalSettings().isHideOffline();

        return filter;
    }

    /**
     * 刷新ListView的数据.
     *
     * @param success
     */
    public void refreshData(boolean success) {
        // When pResults is null the list is not touched at all, so the count stays 0 and the empty
        // view is shown.
        int sCount = 0;
        if (pResults != null) {
            // Rebuilds the layout only when the display mode has changed. This must come before
            // setAdapter, because mobile mode adds the header view to the newly inflated ListView
            // before any adapter is assigned.
            addResultLayout(getLocalSettings());

            if (lvResults.getFooterViewsCount() > 0) {
                lvResults.removeFooterView(pnlQZZZ);
            }

            // A new adapter is built on every refresh, so font and mode settings take effect here.
            pZZCXAdapter = setZZCXAdapter(getLocalSettings());
            lvResults.setAdapter(pZZCXAdapter);
            // 监听事件，查询车次信息
            lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (pResults == null)
                        return;

                    // arg3 is the row id. For header rows a ListView reports -1, and that is
                    // clamped to 0. The index travels as a string and MSG_QUERY_TRAIN_DETAILS
                    // parses it back with Integer.parseInt.
                    int posNew = Math.max(0, (int) arg3);
                    handler.sendMessage(Common.nMessage(MSG_QUERY_TRAIN_DETAILS, "pos", Long.toString(posNew)));
                }
            });

            // 快速提示
            lvResults.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A fling marks the list as scrolled. Idle hides the tip and resets every
                    // flag, so the next fling measures from its own start. A touch drag alone
                    // leaves scrolled false.
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_FLING: {
                            scrolled = true;
                        }
                        break;
                        case OnScrollListener.SCROLL_STATE_IDLE: {
                            handler.removeMessages(MSG_SHOW_FAST_TIP);

                            tvFastTip.setVisibility(View.GONE);
                            showFastTipMessageSended = false;
                            firstScrollIndexSetted = false;
                            scrolled = false;
                        }
                        break;
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // 不同模式下的分割
            lvResults.setDividerHeight(pZZCXAdapter instanceof ZZCXBigFontAdapter ? 0 : 1);

            // 快速提示
            if (pZZCXAdapter instanceof ZZCXBigFontAdapter || pZZCXAdapter instanceof ZZCXAdapter)
                pZZCXAdapter.setOnScrollListener(new BasicAdapter.OnScrollListener() {
                    @Override
                    public void onScroll(int index) {
                        // Only the big-font and standard adapters get this listener. index is the
                        // position the adapter reports, and the tip shows the KD time of the row
                        // halfway between that position and the first visible row. For example,
                        // first = 10 and index = 20 give cz = 5 and mid = 15.
                        int first = lvResults.getFirstVisiblePosition();
                        int last = index;

                        int cz = (last - first) / 2;
                        int mid = first + cz;
                        tvFastTip.setText(Common.cutTime(pResults.get(mid).KD));

                        if (scrolled && firstScrollIndexSetted == false) {
                            scrollStartIndex = first;
                            firstScrollIndexSetted = true;
                        }

                        // With a threshold of 7 rows, a fling that started at row 10 shows the tip
                        // once the first visible row reaches 17 or drops to 3. The flag stops this
                        // message from being re-sent until the list goes idle.
                        if (Math.abs(scrollStartIndex - first) >= 7 && firstScrollIndexSetted && showFastTipMessageSended == false) {
                            handler.sendEmptyMessage(MSG_SHOW_FAST_TIP);
                            showFastTipMessageSended = true;
                        }
                    }
                });

            isTransferMode();
            sCount = pResults.size();
        }
        // The title becomes "fz - dz(共N趟)", so setTitle puts "共N趟" on the back label.
        findViewById(R.id.tv_result_empty).setVisibility(sCount > 0 ? View.GONE : View.VISIBLE);

        setTitle(String.format("%s - %s(共%d趟)", getFz(), getDz(), sCount));
    }

    /**
     * 经指定中转站查询.
     *
     * @param context
     * @param faZhan
     * @param daoZhan
     * @param assign
     * @param filterCondition
     */
    public void searchByTransfer(final Context context, final String faZhan, final String daoZhan, final String assign, final FilterCondition filterCondition) {
        // The query runs on a new thread with its own Looper, because ZZCXCenter delivers its
        // callbacks on the calling thread. Looper.loop() blocks until the last callback quits
        // that Looper.
        new Thread() {
            public void run() {
                // Posted from the background thread; the handler shows the dialog on the main
                // thread.
                handler.sendEmptyMessage(MSG_Open_Progress);
                // 第一趟车
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                new ZZCXCenter(context, faZhan, assign, filterCondition, new onZZCXListener() {
                    @Override
                    public void onZZCXFinish(ArrayList<TrainInfo> list) {
                        // The first leg (fz to assign) fills pResults, using an empty list when
                        // none came back. The second leg (assign to dz) starts only inside that
                        // callback and appends its trains. The list therefore holds first-leg
                        // trains followed by second-leg trains; for example, 5 and 3 give 8 rows.
                        pResults = list != null ? list : new ArrayList<TrainInfo>();
                        new ZZCXCenter(context, assign, daoZhan, filterCondition, new onZZCXListener() {
                            @Override
                            public void onZZCXFinish(ArrayList<TrainInfo> list) {
                                if (list != null)
                                    pResults.addAll(list);
                                // The notify is sent without a bundle, which leads to
                                // refreshData(true). After progress closes, looper.quit lets
                                // Looper.loop return, and the thread ends.
                                handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                                handler.sendEmptyMessage(MSG_Close_Progress);
                                looper.quit();
                            }

                            @Override
                            public void onError(String info) {
                                // A failure on either leg closes progress and quits the looper
                                // without sending MSG_DATA_NOTIFY, so the list is not rebuilt.
                                handler.sendEmptyMessage(MSG_Close_Progress);
                                looper.quit();
                            }
                        });
                    }

                    @Override
                    public void onError(String info) {
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        looper.quit();
                    }
                });
                Looper.loop();

            }
        }.start();
    }

    /**
     * 中转查询，自动选择中转站.
     *
     * @param context
     * @param faZhan
     * @param daoZhan
     * @param assign
     * @param filterCondition
     */
    public void searchByTransfer_old(final Context context, final String faZhan, final String daoZhan, final String assign, final FilterCondition filterCondition) {
        // Gets candidate transfer stations from coreZZCX and keeps only those whose two leg
        // distances are both below 99999. It ranks them by total distance and stores them in the
        // static Common.intersections_zzcx, which the transfer label count and the grid read. The
        // given assign is used as the middle stop, or the nearest candidate when assign is null.
        new Thread() {
            public void run() {
                handler.sendEmptyMessage(MSG_Open_Progress);
                // The set holds station indexes. HashSet iteration order is unspecified, but the
                // sort below fixes the final order.
                HashSet<Short> intersections = getCoreZZCX().searchByTransfer(faZhan, daoZhan);
                int sCounter = intersections.size();
                if (sCounter > 0) {
                    Common.intersections_zzcx = new ArrayList<TransferInfoOld>();
                    Iterator<Short> iterator = intersections.iterator();
                    for (int i = 0; i < sCounter; i++) {
                        TransferInfoOld transferInfo = new TransferInfoOld();
                        transferInfo.CHstationIdx = iterator.next().shortValue();

                        String tmpCHstation = getCoreZZCX().getZM(transferInfo.CHstationIdx);
                        // getMinDistance returns a pair, and its [0] and [1] are stored as the
                        // leg's Distance and Counter.
                        int[] min1 = getCoreZZCX().getMinDistance(faZhan, tmpCHstation);
                        int[] min2 = getCoreZZCX().getMinDistance(tmpCHstation, daoZhan);

                        transferInfo.Distance1 = min1[0];
                        transferInfo.Counter1 = min1[1];

                        transferInfo.Distance2 = min2[0];
                        transferInfo.Counter2 = min2[1];
                        // 两段都可达的中转站才加入
                        if (transferInfo.Distance1 < 99999 && transferInfo.Distance2 < 99999) {
                            Common.intersections_zzcx.add(transferInfo);
                        }

                    }

                    // 排序规则：总里程
                    Collections.sort(Common.intersections_zzcx, new Comparator<TransferInfoOld>() {
                        // Ascending by total distance: 300 + 200 = 500 sorts before 400 + 200 =
                        // 600. Collections.sort is stable, so ties keep their insertion order.
                        public int compare(TransferInfoOld o1, TransferInfoOld o2) {
                            if (o1.Distance1 + o1.Distance2 > o2.Distance1 + o2.Distance2) {
                                return 1;
                            } else if (o1.Distance1 + o1.Distance2 < o2.Distance1 + o2.Distance2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    // 根据中转站查询
                    String dzTmp = assign;
                    // With no assigned station and no candidates, the thread posts the message and
                    // closes progress before any Looper is prepared.
                    if (dzTmp == null && Common.intersections_zzcx.isEmpty()) {
                        handler.sendEmptyMessage(MSG_HAVE_NOT_PASSING_TRAIN);
                        handler.sendEmptyMessage(MSG_Close_Progress);
                        return;
                    }
                    if (dzTmp == null)
                        dzTmp = getCoreZZCX().getZM(Common.intersections_zzcx.get(0).CHstationIdx);
                    final String finalTmpDz = dzTmp;
                    String[] values = new String[]{faZhan, finalTmpDz};

                    // The Looper is prepared only here, after the candidate work, because only the
                    // ZZCXCenter callbacks need it.
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    new ZZCXCenter(context, values[0], finalTmpDz, filterCondition, new onZZCXListener() {
                        @Override
                        public void onZZCXFinish(ArrayList<TrainInfo> list) {
                            pResults = list != null ? list : new ArrayList<TrainInfo>();
                            new ZZCXCenter(context, finalTmpDz, daoZhan, filterCondition, new onZZCXListener() {
                                @Override
                                public void onZZCXFinish(ArrayList<TrainInfo> list) {
                                    if (list != null)
                                        pResults.addAll(list);
                                    handler.sendEmptyMessage(MSG_DATA_NOTIFY);
                                    // 显示“中转”水印
                                    handler.sendMessageDelayed(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", true), 0);
                                    handler.sendEmptyMessage(MSG_Close_Progress);
                                    looper.quit();
                                }

                                @Override
                                public void onError(String info) {
                                    handler.sendEmptyMessage(MSG_Close_Progress);
                                    looper.quit();
                                }

                            });
                        }

                        @Override
                        public void onError(String info) {
                            handler.sendEmptyMessage(MSG_Close_Progress);
                            looper.quit();
                        }
                    });
                    Looper.loop();

                } else {
                    // The set of candidates was empty.
                    handler.sendEmptyMessage(MSG_HAVE_NOT_PASSING_TRAIN);
                }
                // Runs after Looper.loop returns, or after the no-candidate branch, and sends one
                // final close request.
                handler.sendEmptyMessage(MSG_Close_Progress);
            }
        }.start();
    }

    /**
     * 中转车站.
     */
    public void onTransferClick(View view) {
        // Toggles the transfer grid, and rebuilds its adapter from Common.intersections_zzcx each
        // time the grid opens. Picking an item calls this method again to hide the grid, reads the
        // station name from tv_title, and sends MSG_ZZCX_TRANSFER after 300 ms.
        GridView gvTransfer = (GridView) findViewById(R.id.lv_transfer);
        boolean isShown = gvTransfer.getVisibility() == View.GONE ? false
                : true;
        if (!isShown) {
            TransferAdapter transferAdapter = new TransferAdapter(this,
                    makeTransferData(Common.intersections_zzcx),
                    R.layout.item_transfer, new String[]{"title", "dis1",
                    "dis2", "dis3", "tc1", "tc2"}, new int[]{
                    R.id.tv_title, R.id.tv_distance1, R.id.tv_distance2,
                    R.id.tv_distance3, R.id.tv_trainsCount1,
                    R.id.tv_trainsCount2});
            gvTransfer.setAdapter(transferAdapter);
            gvTransfer.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                                        int arg2, long arg3) {
                    onTransferClick(findViewById(R.id.tv_ct));
                    String dzTmp = ((TextView) view.findViewById(R.id.tv_title))
                            .getText().toString();

                    // 根据中转站查询
                    handler.sendMessageDelayed(Common.nMessage(MSG_ZZCX_TRANSFER, "transfer", dzTmp), 300);
                }
            });
            gvTransfer.setVisibility(View.VISIBLE);
        } else {
            // Hiding the grid shows tv_ct again.
            findViewById(R.id.tv_ct).setVisibility(View.VISIBLE);
            gvTransfer.setVisibility(View.GONE);
        }
    }

    /**
     * 生成中转站信息.
     *
     * @param intersections
     * @return
     */
    public ArrayList<HashMap<String, String>> makeTransferData(
            ArrayList<TransferInfoOld> intersections) {
        // Builds one map per station in list order, with keys matching the from array passed to
        // TransferAdapter. "%01d" only sets a minimum width of one, so it prints like plain
        // decimal. Distances 320 and 180 give "中转前:320公里，", "中转后:180公里，" and "500公里 ".
        ArrayList<HashMap<String, String>> alList = new ArrayList<HashMap<String, String>>();

        TransferInfoOld transferInfo;
        int sCounter = intersections.size();
        for (int i = 0; i < sCounter; i++) {
            transferInfo = intersections.get(i);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("title", getCoreZZCX().getZM(transferInfo.CHstationIdx));
            hashMap.put("dis1",
                    "中转前:"
                            + String.format("%01d", transferInfo.Distance1)
                            + "公里，");
            hashMap.put("dis2",
                    "中转后:"
                            + String.format("%01d", transferInfo.Distance2)
                            + "公里，");
            hashMap.put("dis3",
                    (transferInfo.Distance1 + transferInfo.Distance2) + "公里 ");
            hashMap.put("tc1", transferInfo.Counter1 + "趟车");
            hashMap.put("tc2", transferInfo.Counter2 + "趟车");
            alList.add(hashMap);
        }
        return alList;
    }

    /**
     * State 0 means success, and the result is stored. The header fill is posted only when the
     * list already has a header view, as in mobile mode. Otherwise the stored result lets
     * MSG_DATA_NOTIFY post it after the next refresh.
     */
    public void getOfferAirTickets(String fz, String dz, String rq, int days) {
        Qunar.getTeJiaJiPiao(this, fz, dz, new Qunar.OnResult() {
            @Override
            public void onFinish(int state, QunarOfferTickets result) {
                if (state == 0) {
                    setQunarOfferTickets(result);

                    // 有表头时才显示
                    if (lvResults != null && lvResults.getHeaderViewsCount() > 0)
                        handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
                }
            }
        });
    }

    /**
     * Fills the first two fares into the today and tomorrow slots: the price with "￥", the date,
     * and fz, dz and date tags on each panel for onHeaderClick. Views are found through lvResults
     * because the header sits inside the list. Without fares the header is hidden, and any
     * exception is caught and ignored, leaving the header as it stood.
     */
    public void makeZZCXHeader(View realHeader, boolean jpFinded) {
        try {
            if (realHeader != null && jpFinded) {
                int[][] tags = {{R.id.price_today, R.id.text_today, R.id.pnl_today},
                        {R.id.price_tomorrow, R.id.text_tomorrow, R.id.pnl_tomorrow}
                };

                // tags.length is 2, so the first two tickets are read.
                for (int i = 0; i < tags.length; i++) {
                    QunarTicket ticket = getQunarOfferTickets().getQunarTickets().get(i);
                    // 价格
                    ((TextView) lvResults.findViewById(tags[i][0])).setText("￥" + ticket.getPrice());
                    // 日期
                    ((TextView) lvResults.findViewById(tags[i][1])).setText(ticket.getDate());
                    // tag标记
                    {
                        View blockView = lvResults.findViewById(tags[i][2]);
                        blockView.setTag(R.id.tag_fz, getFz());
                        blockView.setTag(R.id.tag_dz, getDz());
                        blockView.setTag(R.id.tag_rq, ticket.getDate());
                    }
                }
                // 路程
                ((TextView) lvResults.findViewById(R.id.text_title))
                        .setText(Common.formatCity(getFz()) + " - " + Common.formatCity(getDz()));
                realHeader.setVisibility(View.VISIBLE);
            } else if (realHeader != null) {
                realHeader.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    // 优惠机票——今天
    public void onHeaderClick(View view) {
        // Reads the tags that makeZZCXHeader set on the panel and opens the air-ticket screen with
        // them as startCity, destCity and rq.
        String fz = view.getTag(R.id.tag_fz).toString();
        String dz = view.getTag(R.id.tag_dz).toString();
        String rq = view.getTag(R.id.tag_rq).toString();
        String[] keys = new String[]{"startCity", "destCity", "rq"};
        Common.startActivity(this, ActivityJiPiao.class, keys,
                new String[]{fz, dz, rq});
    }

    public void onOtherTicketAreaClick(View view){
        // Taps elsewhere in the fare area open today's fare.
        onHeaderClick(findViewById(R.id.pnl_today));
    }

    private boolean showZZCXPadHeader() {
        // Returns true so setZZCXAdapter records the header as shown and skips this next time.
        lytHeader.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Walks the view tree recursively, setting every TextView to the given size in sp and to
     * opaque white. ViewGroups are checked first, so containers are descended into and never
     * resized.
     */
    public void setZZCXPadHeaderSize(View header, int size) {
        try {
            if (header instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) header;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    setZZCXPadHeaderSize(child, size);
                }
            } else if (header instanceof TextView) {
                ((TextView) header).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                ((TextView) header).setTextColor(0xFFFFFFFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addResultLayout resets this flag on every rebuild, so a new pad layout gets its header shown
     * again.
     */
    boolean zzcxPadHeaderShowed = false;
    /**
     * Non-null only in mobile mode; it is the fare panel inside the list header.
     */
    View realHeader = null;

    /**
     * Mode 0 means pad. displayModeLastTime starts at -1, so the first call builds a layout unless
     * the setting itself is -1.
     */
    private void addResultLayout(LocalSettings localSettings) {
        if (displayModeLastTime != localSettings.getMobileLayoutMode()) {
            boolean isPadMode = localSettings.getMobileLayoutMode() == 0;
            addResultLayout(isPadMode);
            displayModeLastTime = localSettings.getMobileLayoutMode();
        }
    }

    private void addResultLayout(boolean padMode) {
        // Dropping all views discards the old ListView, so the cached header references are reset
        // with it.
        lytResults.removeAllViews();
        zzcxPadHeaderShowed = false;
        realHeader = null;
        lytHeader = null;
        if (padMode) {
            View view = View.inflate(getContext(), R.layout.part_zzcx_result_pad, null);
            lytResults.addView(view);

            lytHeader = (LinearLayout) findViewById(R.id.pnl_zzcx_pad_header);

            lvResults = (ListView) findViewById(R.id.lv_results);

            // An HVListView is given the head row from the pad layout.
            if (lvResults instanceof HVListView)
                ((HVListView) lvResults).mListHead = (LinearLayout) findViewById(R.id.head);
        } else {
            View view = View.inflate(ActivityZZCXResult.this, R.layout.part_zzcx_result_mobile, null);
            lytResults.addView(view);

            // 机票
            lytHeader = (LinearLayout) View.inflate(this,
                    getLocalSettings().getMobileLayoutMode() == 3 ? R.layout.header_offer_tickets_white_2
                            : R.layout.header_offer_tickets_old, null);
            // The header is added before setAdapter is called in refreshData, which older ListView
            // versions require. Mode 3 uses the white header layout.
            lvResults = (ListView) findViewById(R.id.lv_results);
            lvResults.addHeaderView(lytHeader);
            realHeader = lytHeader.findViewById(R.id.pnl_zzcx_header);
            // Stays hidden until makeZZCXHeader has fares to show.
            realHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 uses the pad adapter, 1 the classic, 2 the standard, and any other value the big-font
     * adapter.
     */
    private BasicAdapter setZZCXAdapter(LocalSettings localSettings) {
        if (localSettings.getMobileLayoutMode() == 0) {
            if (zzcxPadHeaderShowed == false) {
                zzcxPadHeaderShowed = showZZCXPadHeader();
            }

            // fontSizeLastTime starts at 0, and the header is resized only when the size differs
            // from the last one applied.
            if (fontSizeLastTime != localSettings.getFontSize()) {
                setZZCXPadHeaderSize(lytHeader, localSettings.getFontSize());
                fontSizeLastTime = localSettings.getFontSize();
            }

            return new ZZCXPadAdapter(getBaseContext(), pResults, FFlag.ZZCX, localSettings.getFontSize());
        } else if (localSettings.getMobileLayoutMode() == 1) {
            return new ZZCXClassicAdapter(getBaseContext(), pResults, FFlag.ZZCX);
        } else if (localSettings.getMobileLayoutMode() == 2) {
            return new ZZCXAdapter(getBaseContext(), pResults, FFlag.ZZCX, localSettings.getFontSize());
        } else {
            return new ZZCXBigFontAdapter(getBaseContext(), pResults, FFlag.ZZCX, localSettings.getFontSize(),
                    getLocalSettings().isDzColorSeparation());

        }
    }

    /**
     * Toggles one flag on filterExTMP, which works because every getFilters result shares it.
     * Example: with DC and PT both on, tapping DC turns DC off; PT is still on, so a re-query is
     * posted. If both DC and PT end up off, pResults is cleared and MSG_DATA_NOTIFY runs
     * refreshData with a null list, which shows the empty view and a count of 0.
     */
    public void onFilterClick(View view) {
        switch (view.getId()) {
            case R.id.lyt_filter_dc:
                getFilters().FilterEx.OnlyDC = !getFilters().FilterEx.OnlyDC;
                break;
            case R.id.lyt_filter_pt:
                getFilters().FilterEx.OnlyPT = !getFilters().FilterEx.OnlyPT;
                break;
            case R.id.lyt_filter_sf:
                getFilters().FilterEx.OnlySF = !getFilters().FilterEx.OnlySF;
                break;
            case R.id.lyt_filter_jq:
                getFilters().FilterEx.OnlyJQ = !getFilters().FilterEx.OnlyJQ;
                break;
        }

        // Recolors the four labels and swaps their checkbox icons to match the new flags.
        setButtonState(getFilters());

        if (getFilters().FilterEx.OnlyDC || getFilters().FilterEx.OnlyPT) {
            // 过滤
            handler.sendMessage(Common.nMessage(MSG_ZZCX, new String[]{"fz", "dz"}, new String[]{getFz(), getDz()}));
        } else {
            pResults = null;
            if (lvResults != null)
                lvResults.setAdapter(null);
            handler.sendEmptyMessage(MSG_DATA_NOTIFY);
        }

    }

    /**
     * 设置按钮状态.
     *
     * @param filterCondition
     */
    private void setButtonState(FilterCondition filterCondition) {
        ((TextView) findViewById(R.id.tv_filter_dc)).setTextColor(filterCondition.FilterEx.OnlyDC ? 0xFF4B8BD8 : 0xFF666666);
        ((TextView) findViewById(R.id.tv_filter_pt)).setTextColor(filterCondition.FilterEx.OnlyPT ? 0xFF4B8BD8 : 0xFF666666);
        ((TextView) findViewById(R.id.tv_filter_sf)).setTextColor(filterCondition.FilterEx.OnlySF ? 0xFF4B8BD8 : 0xFF666666);
        ((TextView) findViewById(R.id.tv_filter_jq)).setTextColor(filterCondition.FilterEx.OnlyJQ ? 0xFF4B8BD8 : 0xFF666666);

        ((TextView) findViewById(R.id.tv_filter_dc)).setCompoundDrawablesWithIntrinsicBounds(
                null,
                filterCondition.FilterEx.OnlyDC ? Common.getAppDrawableById(getContext(),
                        R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected),
                null,
                null);

        ((TextView) findViewById(R.id.tv_filter_pt)).setCompoundDrawablesWithIntrinsicBounds(
                null,
                filterCondition.FilterEx.OnlyPT ? Common.getAppDrawableById(getContext(),
                        R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected),
                null,
                null);

        ((TextView) findViewById(R.id.tv_filter_sf)).setCompoundDrawablesWithIntrinsicBounds(
                null,
                filterCondition.FilterEx.OnlySF ? Common.getAppDrawableById(getContext(),
                        R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected),
                null,
                null);

        ((TextView) findViewById(R.id.tv_filter_jq)).setCompoundDrawablesWithIntrinsicBounds(
                null,
                filterCondition.FilterEx.OnlyJQ ? Common.getAppDrawableById(getContext(),
                        R.drawable.checkbox_selected) : Common.getAppDrawableById(getContext(), R.drawable.checkbox_unselected),
                null,
                null);
    }

    /**
     * @return the coreZZCX
     */
    public CoreZZCX getCoreZZCX() {
        // Lazily creates the core when it is missing, so background threads calling this always
        // get an instance.
        if (coreZZCX == null)
            coreZZCX = new CoreZZCX(this);
        return coreZZCX;
    }

    /**
     * @param coreZZCX the coreZZCX to set
     */
    public void setCoreZZCX(CoreZZCX coreZZCX) {
        this.coreZZCX = coreZZCX;
    }

    /**
     * @return the calToday
     */
    public Calendar getCalToday() {
        // Lazy creation here covers getter callers only. Other code reads the calToday field
        // directly and relies on ini having set it.
        if (calToday == null)
            calToday = Calendar.getInstance();
        return calToday;
    }

    /**
     * @param calToday the calToday to set
     */
    public void setCalToday(Calendar calToday) {
        this.calToday = calToday;
    }

    /**
     * @return the filterTimeOpt
     */
    public int getFilterTimeOpt() {
        // 0 means all day and 1 to 4 are the dialog's periods; the value also indexes
        // TimeFilter.TIME_FILTER_IDS.
        return filterTimeOpt;
    }

    /**
     * @param filterTimeOpt the filterTimeOpt to set
     */
    public void setFilterTimeOpt(int filterTimeOpt) {
        this.filterTimeOpt = filterTimeOpt;
    }

    /**
     * @return the qunarOfferTickets
     */
    public QunarOfferTickets getQunarOfferTickets() {
        return qunarOfferTickets;
    }

    /**
     * @param qunarOfferTickets the qunarOfferTickets to set
     */
    public void setQunarOfferTickets(QunarOfferTickets qunarOfferTickets) {
        this.qunarOfferTickets = qunarOfferTickets;
    }

    /**
     * @return the transferMode
     */
    public boolean isTransferMode() {
        return transferMode;
    }

    /**
     * @param transferMode the transferMode to set
     */
    public void setTransferMode(boolean transferMode) {
        this.transferMode = transferMode;
    }

    /**
     * @return the fz
     */
    public String getFz() {
        return fz;
    }

    /**
     * @param fz the fz to set
     */
    public void setFz(String fz) {
        this.fz = fz;
    }

    /**
     * @return the dz
     */
    public String getDz() {
        return dz;
    }

    /**
     * @param dz the dz to set
     */
    public void setDz(String dz) {
        this.dz = dz;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(long date) {
        this.date = date;
    }

}
