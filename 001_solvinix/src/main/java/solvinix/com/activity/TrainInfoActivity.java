/*
 * Shows one train's detail screen: it reads a train key, a date and a mode from the launching
 * intent, takes the matching TrainInfo from the application's cache, and fills a two-page header
 * with a detail page and a run-calendar page. In mode 0 it then loads the stop list. The query
 * callback converts the stops into listData and posts MSG_QUERY_TRAIN_OK with the origin and
 * destination row indexes, and the handler then builds the list adapter. Shared state (listData,
 * trainCCItems, mRq and its year/month/day split, jjkxrq) is written during loading and read later
 * by clicks, the copy action and the map and routing screens. Header page, display mode, slider
 * tip and clipboard consent are saved in local settings or preferences, so they carry over to the
 * next visit.
 */
package solvinix.com.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.CycleWheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.activity.l12306.ActivityLeftTickets;
import solvinix.com.adapter.BaseCCCXAdapter;
import solvinix.com.adapter.CCCXAdapter;
import solvinix.com.adapter.CCCXClassicAdapter;
import solvinix.com.adapter.CustomPagerAdapter;
import solvinix.com.inter.IOnQueryEvent;
import solvinix.com.inter.OnBaseListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.CCInfo;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.JiaoLu;
import solvinix.com.pojo.MapTrain;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.TrainRunStateUntils;
import solvinix.com.utils.h12306.core.CCCXFactory;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.view.KCalendar;

/**
 * Acts as the View.OnClickListener whose onClick dispatches on view id; other handlers such as
 * onCloseClick, onHeaderClick and onOtherTicketAreaClick take a View so they can be bound as click
 * callbacks.
 */
public class TrainInfoActivity extends BaseActivity implements View.OnClickListener {
    public TrainInfoActivity() {
    }
    TextView tvJiPiao = null;

    /**
     * Request code matched in onActivityResult; only a RESULT_OK reply with this code leads to the
     * left-ticket screen.
     */
    final int RCODE_SELECT_DATE = 1001;

    /**
     * Message codes for the handler below; each handleMessage case matches one of these, so the
     * values must stay distinct from each other and from MSG_COPY (288).
     */
    final int MSG_Open_Progress = 1793;//开启忙碌进度条
    /**
     * Evaluates to 1794, one above the open code 1793, so the two progress messages never collide.
     */
    final int MSG_Close_Progress = 1795 - 1;//关闭忙碌进度条
    final int MSG_DATE_CHANGED = 260;
    final int MSG_QUERY_TRAIN_OK = 261;
    final int MSG_QUERY_NO_THIS_TRAIN = 262;
    final int MSG_DisplayMessage = 263;
    final int MSG_GET_TRAIN = 273;
    final int MSG_GET_TRAIN_OK = 274;
    final int MSG_ANIMATION_JIPIAO = 276;
    final int MSG_SHOW_AD = 277;
    final int MSG_GET_LEFT_TICKET = 278;
    final int MSG_SHOW_AD_JUWO = 279;
    final int MSG_CLOSE_SLIDER_TIP = 280;
    final int MSG_ADD_SCHEDULE_VIEW = 281;
    final int MSG_DATE_SELECTED = 289;

    /**
     * Guards updateCCCXAdapterItemHcInfo so per-stop info is computed once per loaded list; once
     * it is true, later mode switches reuse the values already stored on each CCInfo.
     */
    boolean hcInfoLoaded;
    private TextView tvHc;
    private TextView tvState;
    String title;
    String trainCode;
    KCalendar kCalendar = null;
    String fullTrainCode;
    ViewPager viewPager;
    List<View> pageList;
    BaseCCCXAdapter ccAdapter;
    /**
     * Parsed from the "model" extra; only the value 0 fills the detail page, shows the booking
     * panel and starts the stop query.
     */
    int model;
    /**
     * Either 0 or 1, toggled by lyt_qhxs and saved back to local settings so the next visit opens
     * in the same mode.
     */
    int ccAdapterDisplayMode;
    /**
     * Rows built by conver2CCinfo; row tags read in mOnItemClickListener index into this list, and
     * the map screen receives it whole.
     */
    ArrayList<CCInfo> listData;
    private ListView lvCC;
    /**
     * Date held as a yyyyMMdd integer; onCreate splits it with /10000 for the year, (%10000)/100
     * for the month and %100 for the day, and stays 0 when no "rq" extra is given.
     */
    int mRq;
    TextView tvTitleSub;
    boolean fromZZCX;

    private TextView siteName1, siteName2, sitePrice1, sitePrice2;

    View pbBusy = null;
    ArrayList<CCItem> trainCCItems;

    TrainInfo trainInfo;
    String[] listRQ;
    String[] listPrice;



    /**
     * Holds trainInfo.oriEx1; setMoreinfo parses its toString() as an int to choose the run-state
     * text, so it must be non-null and numeric.
     */
    Object runflag;
    /**
     * Chosen travel date for the left-ticket query; getBookTicketDate falls back to the current
     * time when nothing has been selected.
     */
    Date bookTicketDate;
    /**
     * Zero means unset; getKXRQ and getTrainInformations use any positive value in place of mRq.
     */
    int jjkxrq = 0;//节假日开行日期
    /**
     * When non-null, a finished stop query schedules the price-label animation 500 ms later.
     */
    String mJPPrice;
    /**
     * Booking panel, hidden at start and shown only in mode 0.
     */
    View lytBook;


    /**
     * Reading the extras must come before iniViewPager, because the KCalendar built there takes
     * mYear, mMonth and mDay and the train's FZ. When the cached train is missing, the activity
     * finishes before any view is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_traininfo);
        this.setTitle("车次详情");

        title = this.getIntent().getStringExtra("title");
        trainCode = this.getIntent().getStringExtra("traincode");
        fullTrainCode = this.getIntent().getStringExtra("fullcode");
        // The "model" extra must be a numeric string; Integer.parseInt throws
        // NumberFormatException on null or non-digits, which aborts onCreate.
        model = Integer.parseInt(this.getIntent().getStringExtra("model"));
        setFromZZCX(this.getIntent().getBooleanExtra("fromZZCX", false));

        // Looks up the application's cached TrainInfo by the full code; a missing entry ends the
        // screen at once, so every later step may assume a non-null trainInfo.
        setTrainInfo(getApp().getTrainInfos().get(fullTrainCode));
        if (getTrainInfo() == null) {
            this.finish();
            return;
        }

        // Ex1 is copied into oriEx1 only while oriEx1 is null, so the first value seen on this
        // cached object is kept for later openings even if Ex1 changes.
        if (getTrainInfo().oriEx1 == null)
            getTrainInfo().oriEx1 = getTrainInfo().Ex1;
        this.setRunflag(getTrainInfo().oriEx1);


        // The date is optional; without it mRq and the year/month/day fields stay 0, and the
        // calendar and title get zeros.
        String strRQ = this.getIntent().getStringExtra("rq");
        if (strRQ != null) {
            mRq = Integer.parseInt(strRQ);
            mYear = mRq / 10000;
            mMonth = (mRq % 10000) / 100;
            mDay = (mRq % 10000) % 100;
        }


        // Must run after the date split and before setMoreinfo, which needs pageList and kCalendar
        // to exist.
        iniViewPager();

        listRQ = this.getIntent().getStringArrayExtra("listRQ");
        listPrice = this.getIntent().getStringArrayExtra("listPrice");
        lvCC = (ListView) findViewById(R.id.CCCX_SCR2_list);
        tvTitleSub = (TextView) findViewById(R.id.title1);
        pbBusy = (View) findViewById(R.id.pb_loading);
        lytBook = (View) findViewById(R.id.pnl_book);
        lytBook.setVisibility(View.GONE);

        ivChaZuo = findViewById(R.id.iv_chazuo);
        ivChaZuo.setVisibility(View.GONE);

        // Only mode 0 fills the title and the detail page and starts the stop query; other modes
        // show the header pages without list data.
        if (model == 0) {
            String strTitle = makeTitleString();
            tvTitleSub.setText(strTitle);
            setMoreinfo(getTrainInfo(), getRunflag(), pageList.get(0));

            lytBook.setVisibility(View.VISIBLE);
            // Sent rather than called, so the query starts after onCreate returns and the first
            // layout can happen before the adapter is built.
            handler.sendEmptyMessage(MSG_GET_TRAIN);
        }

        // In big-font layout the column header is hidden, rows have no dividers, and pnl_ex
        // follows the saved display mode (visible only for mode 0).
        if (isBigFontMode()) {
            findViewById(R.id.pnl_cc_header).setVisibility(View.GONE);
            lvCC.setBackgroundColor(0xffeeeeee);
            lvCC.setDividerHeight(0);
            findViewById(R.id.pnl_ex).setVisibility(getLocalSettings().getCcxqCCdisplayMode() == 0 ? View.VISIBLE : View.GONE);
        } else {
            // The filler footer exists only outside big-font mode; yhListView later resizes its
            // inner tv_filler, and prepareAdapter calls it only in this mode.
            vfooterFill = View.inflate(this, R.layout.footer_fill_cc, null);
            lvCC.addFooterView(vfooterFill, null, false);
        }

        // Picks page 0 for saved header mode 0 and page 1 for any other value, after iniViewPager
        // has already set the raw saved mode.
        viewPager.setCurrentItem(getLocalSettings().getTrainInfoHeaderMode() == 0 ? 0 : 1);
        pageList.get(0).findViewById(R.id.pnl_slider_tip).setVisibility(getLocalSettings().isShowTrainInfoSliderTip() ? View.VISIBLE : View.GONE);
        // Same check as isBigFontMode; swaps the toggle icon for the big-font layout.
        if (getLocalSettings().getMobileLayoutMode() == 3) {
            TextView tvQhxs = (TextView) findViewById(R.id.tv_qhxs);
            tvQhxs.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_qh_1, 0, 0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The picker returns a "yyyy-MM-dd" string, which becomes the booking date before the handler
     * opens the left-ticket screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RCODE_SELECT_DATE && resultCode == RESULT_OK) {
            setBookTicketDate(new Date(DateUtils.getDateLng(data.getStringExtra("date"), "yyyy-MM-dd")));
            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
        }
    }

    /**
     * Both branches build the same " <code> SFZ—ZDZ" string with a leading space; the DDJ lookup
     * only decides whether tv_dandang shows the looked-up name followed by 担当 or stays cleared.
     */
    private String makeTitleString() {
        TextView tvDandang = (TextView) findViewById(R.id.tv_dandang);
        tvDandang.setText("");


        String str;

        if (!
                TextUtils.isEmpty(getTrainInfo().DDJ)
                        && getApp().getDataCenter().getDDJ().containsKey(getTrainInfo().DDJ)) {
            str = " " + Common.removeLastZM(trainCode) + " " + getTrainInfo().SFZ + "—" + getTrainInfo().ZDZ;
            tvDandang.setText(
                    getApp().getDataCenter().getDDJ().get(getTrainInfo().DDJ)
                            + "担当");
        } else {
            str = " " + Common.removeLastZM(trainCode) + " " + getTrainInfo().SFZ + "—" + getTrainInfo().ZDZ;
        }


        return str;
    }

    /**
     * Fills the four-line schedule title: train code, FZ, the month text, and the fixed 运行图 label.
     */
    private void setScheduleText(TextView tv, String trainCode, String fz, String date) {
        tv.setText(trainCode + "\n" + fz + "\n" + date + "\n" + "运行图");
    }


    /**
     * Starts a new thread that builds a CCCXFactory for the code after removeLastZM. The callback
     * fills trainCCItems and listData itself and hands all view work to the handler through
     * messages.
     */
    private void getTrainInformations(final String trainCode, final String fz, final String dz, final int rq) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                CCCXFactory factory = new CCCXFactory(Common.removeLastZM(trainCode), 0, getContext(), new IOnQueryEvent() {
                    @Override
                    public void onCompleted(ArrayList<TrainInfo> trainInfos, ArrayList<ArrayList<CCItem>> arrayList) {
                        // Picks the result whose CC equals fullTrainCode; arrayList holds the stop
                        // lists in the same order as trainInfos, so one index serves both.
                        if (trainInfos.size() > 0) {
                            int i = 0;
                            for (i = 0; i < trainInfos.size(); i++) {
                                if (trainInfos.get(i).CC.equals(fullTrainCode)) {
                                    break;
                                }
                            }
                            // no exact match: fall back to the first result
                            if (i >= trainInfos.size()) {
                                i = 0;
                            }

                            setTrainCCItems(arrayList.get(i));

                            int noticeStart = trainInfos.get(i).noticeStart;
                            int noticeEnd = trainInfos.get(i).noticeEnd;

                            ArrayList<NoticeBlock> notices = null;
                            // 99999 marks a train with no notice range; notices then stays null
                            // and updateStationInfos returns the list unchanged.
                            if (noticeStart != 99999) {
                                notices = Common.getNotice(getContext(), noticeStart, noticeEnd);
                            }

                            // A positive jjkxrq replaces the requested date when notices are
                            // matched to stops.
                            int rqN = jjkxrq == 0 ? rq : jjkxrq;
                            setTrainCCItems(updateStationInfos(notices, getTrainCCItems(), rqN));

                            // listData is assigned before the message is sent, so the handler's
                            // prepareAdapter reads the finished list.
                            listData = conver2CCinfo(getTrainCCItems(), fullTrainCode, true);

                            // Either index may be -1 when fz or dz is not among the kept rows; the
                            // values go into the message as strings and are parsed back in the
                            // handler.
                            int[] regions = getRegion(listData, fz, dz);
                            handler.sendMessage(Common.nMessage(MSG_QUERY_TRAIN_OK, new String[]{"start", "end"}, new String[]{"" + regions[0], "" + regions[1]}));
                            return;
                        }
                        // An empty result list closes the progress bar and shows a no-such-train
                        // toast.
                        handler.sendEmptyMessage(MSG_QUERY_NO_THIS_TRAIN);
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * Compares every row with both names and keeps the last match for each; for rows A, B, A and
     * fz A the start is 2, and a name that is absent gives -1.
     */
    private int[] getRegion(ArrayList<CCInfo> list, String fz, String dz) {
        int start = -1;
        int end = -1;
        for (int i = 0; i < list.size(); i++) {
            String zm = list.get(i).getZm();
            if (zm.equals(fz)) {
                start = i;
            }
            if (zm.equals(dz)) {
                end = i;
            }
        }
        return new int[]{start, end};
    }

    /**
     * Turns raw stops into display rows, skipping items marked findQ, and derives each row's speed
     * from the previous kept row. Ext1 is a 1-based index into the "/"-split full code, clamped at
     * 0; for "X1/X2" and Ext1 2 the row gets trains[1]. The first kept row, or any row whose
     * predecessor had no LC, gets "-".
     */
    public ArrayList<CCInfo> conver2CCinfo(ArrayList<CCItem> ccItems, String fullTrainCode, boolean split) {

        String[] trains = fullTrainCode.split("/");

        ArrayList<CCInfo> result = new ArrayList<>();

        CCInfo preInfo = new CCInfo();

        int count = ccItems.size();
        for (int i = 0; i < count; i++) {
            CCItem item = ccItems.get(i);
            if (item.findQ) {
                continue;
            }
            CCInfo ccInfo = new CCInfo();
            ccInfo.setZm(item.ZM);
            ccInfo.setDd(Common.toTime(item.DD));
            ccInfo.setKd(Common.toTime(item.KD));
            ccInfo.setLc(String.valueOf(item.LC));
            ccInfo.setDay(String.valueOf(item.TS));
            ccInfo.setCc(Common.removeLastZM(trains[Math.max(((Integer) item.Ext1 - 1), 0)]));
            String speed = "-";
            if (i > 0 && preInfo.getLc() != null) {
                // Difference of the two LC values, both parsed from the strings set just above.
                int lingcheng = Integer.parseInt(ccInfo.getLc()) - Integer.parseInt(preInfo.getLc());
                // Day offsets come from the day labels via Descri2intday, so a stop labelled 次日
                // after one labelled 当天 gives 1.
                int day = Descri2intday(ccInfo.getDay()) - Descri2intday(preInfo.getDay());
                if (day > 0) {
                    // When this stop's KD as an HHmm number is below its DD, one day is taken off
                    // the gap; for DD 23:58 and KD 00:04, 4 < 2358, so the arrival counts on the
                    // earlier day.
                    if (Integer.parseInt(ccInfo.getKd().replace(":", "")) < Integer.parseInt(ccInfo.getDd().replace(":", ""))) {
                        day = day - 1;
                    }
                }
                // Distance per minute times 60; a 120 difference over 90 minutes gives 120 / 90.0
                // * 60 = 80. A zero-minute gap gives Infinity (or NaN when the distance is also
                // 0), which intValue turns into Integer.MAX_VALUE (or 0).
                int sudu = (int) ((Double.valueOf((lingcheng / pHowmanyMM(preInfo.getKd(), ccInfo.getDd(), day)) * 60)).intValue());
                speed = String.valueOf(sudu);
            }
            ccInfo.setSpeed(speed);
            ccInfo.setCctkWz(item.cctkWz);

            preInfo = ccInfo;
            result.add(ccInfo);
        }
        return result;
    }

    /**
     * 当天 gives 0 and 次日 gives 1; any other label is read from its first character only, minus one,
     * so a label starting with 3 gives 2 and labels must begin with a single digit.
     */
    private static int Descri2intday(String day) {
        if (day.equals("当天")) {
            return 0;
        }
        if (day.equals("次日")) {
            return 1;
        }
        String strday = String.valueOf(day.charAt(0));
        return Integer.parseInt(strday) - 1;
    }

    /**
     * Expects "HH:mm" strings (hours at 0–1, minutes at 3–4) and places both times on one fixed
     * day, moving the second forward by jtday days. The long millisecond difference is divided by
     * 60000 with integer division before it becomes a double, so the result is whole minutes;
     * 08:10 to 10:40 with jtday 0 gives 150, and 23:30 to 00:30 with jtday 1 gives 60.
     */
    private static double pHowmanyMM(String dateOne, String dateTwo, int jtday) {

        double minutes;
        int dateOneH = Integer.parseInt(dateOne.substring(0, 2));
        int dateOneM = Integer.parseInt(dateOne.substring(3, 5));
        int dateTwoH = Integer.parseInt(dateTwo.substring(0, 2));
        int dateTwoM = Integer.parseInt(dateTwo.substring(3, 5));

        // The deprecated Date constructor adds 1900 to the year and takes a zero-based month, but
        // only the difference between d1 and d2 is used, so the base date does not affect the
        // result.
        Date d1 = new Date(2010, 6, 1, dateOneH, dateOneM);
        Date d2 = new Date(2010, 6, 1 + jtday, dateTwoH, dateTwoM);
        long diff = d2.getTime() - d1.getTime();
        minutes = diff / (60 * 1000);

        return minutes;
    }

    /**
     * Big-font layout (mode 3) gets CCCXAdapter; otherwise CCCXClassicAdapter, whose multi-code
     * flag is set only when the setting is on and fullTrainCode contains "/". The region is set
     * before changeCCDisplayMode, and the display mode must be stored first because
     * changeCCDisplayMode reads it back.
     */
    public void prepareAdapter(ArrayList<CCInfo> data, int fz, int dz) {

        setCcAdapterDisplayMode(getLocalSettings().getCcxqCCdisplayMode());

        if (getLocalSettings().getMobileLayoutMode() == 3) {
            ccAdapter = new CCCXAdapter(getContext(), data, getLocalSettings().isDzColorSeparation());
        } else {
            ccAdapter = new CCCXClassicAdapter(getContext(), data, getLocalSettings(), getLocalSettings().isShowTrainInfoMulitCC() ? fullTrainCode.contains("/") : false);
        }

        ccAdapter.setRegion(fz, dz);
        changeCCDisplayMode(getCcAdapterDisplayMode());

        lvCC.setAdapter(ccAdapter);
        lvCC.setOnItemClickListener(mOnItemClickListener);
        lvCC.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Detects when the list reaches its top or bottom edge; both branches currently
                // take no action.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = lvCC.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        //滑动到顶部
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = lvCC.getChildAt(lvCC.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == lvCC.getHeight()) {
                        //滑动到底部
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // vfooterFill exists only outside big-font mode, so the filler adjustment is limited to
        // that mode and to API 21 and above.
        if (!isBigFontMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                yhListView(lvCC, ccAdapter, vfooterFill);
            }
        }
    }

    /**
     * Sizes the filler footer so the list's last visible row lines up with the bottom edge. It
     * takes (list height minus footer height) modulo one row's height, and applies that remainder
     * only when the rows overflow the list and the remainder is at least 16 px short of a full
     * row. For list 1000, footer 40 and row 100, 960 % 100 = 60 and 100 − 60 = 40 > 15, so
     * tv_filler gets height 60.
     */
    public void yhListView(ListView listView, BaseAdapter baseAdapter, View footerView) {
        int listHeight = listView.getHeight();

        int itemHeight = getListViewItemHeight(listView, baseAdapter);

        if (itemHeight <= -1) {
            return;
        }
        int listHeightNoFooterFill = listHeight - footerView.getHeight();
        int h = listHeightNoFooterFill % itemHeight;
        if (listView.getCount() * itemHeight > listHeight) {
            if (itemHeight - h > 15) {
                LinearLayout.LayoutParams lytParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lytParam.height = h;
                vfooterFill.findViewById(R.id.tv_filler).setLayoutParams(lytParam);
            }
        }
    }

    /**
     * Builds row 0 from the adapter with no recycled view and measures it with (0, 0), which is
     * MeasureSpec.UNSPECIFIED for both sides. A null row returns -1, which yhListView treats as
     * unknown.
     */
    public int getListViewItemHeight(ListView lv, BaseAdapter adapter) {

        int totalHeight = 0;
        {
            View listItem = adapter.getView(0, null, lv);
            if (listItem != null) {
                listItem.measure(0, 0);
                totalHeight = listItem.getMeasuredHeight();
            } else {
                return -1;
            }
        }

        return totalHeight;
    }

    //////////////////////////////////////////////////////////////////////////

    public void onCloseClick(View v) {
        finish();
    }

    /**
     * The row index comes from the tag on BJ_CCCX_Scr2_zx rather than the click position, so it
     * indexes listData directly; the tag must hold an Integer, because unboxing a null tag throws.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView tv = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_zx);
            int pos = (int) tv.getTag();
            CCInfo ccinfo = listData.get(pos);
            gotoWhere(ccinfo.getZm(), 0, true, ccinfo);
        }
    };

    /**
     * Passes a null CCInfo, so callers must use a from/normal pair that takes the second branch,
     * as the pnl_czcc click (13, true) does; the first branch dereferences ccInfo.
     */
    private void gotoWhere(String zm, int from, boolean normal) {
        gotoWhere(zm, from, normal, null);
    }

    /**
     * @param zm 站名
     */
    private void gotoWhere(String zm, int from, boolean normal, CCInfo ccInfo) {
        // True for (0, true) and (1, false); a row click (0, true) opens CCCZActivity with the
        // row's ad flag, while (13, true) opens BaiKeActivity, which needs a network connection.
        boolean oldModel = ((from == 0 && normal) || (from == 1 && !normal)) ? true : false;
        if (oldModel) {
            String[] keys = {"station", "showVideoAd"};
            Common.startActivity(getContext(), CCCZActivity.class, Common.nBundle(keys, new Object[]{zm, ccInfo.isAd()}));
        } else {
            // Without a network only a toast is shown; an exception from starting the activity is
            // swallowed, so nothing else happens in that case.
            if (Common.isNetworkConnected(this)) {
                try {
                    Common.startActivity(getContext(), BaiKeActivity.class, Common.nBundle("zm", zm));
                } catch (Exception er) {

                }
            } else {
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network_v1)));
            }
        }
    }

    /**
     * Returns `days` consecutive calendar days starting at ksrq, stepping with Calendar so month
     * ends roll over; days 3 gives ksrq, ksrq+1 and ksrq+2, and 0 gives an empty list.
     */
    private ArrayList<Date> getDateList(Date ksrq, int days) {
        ArrayList<Date> result = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(ksrq);
        for (int i = 0; i < days; i++) {
            result.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * Re-formats a yyyyMMdd string into the 年/月/日 form with no zero padding on month and day.
     */
    private String formatKsrq(String d) {
        long l = DateUtils.getDateLng(d, "yyyyMMdd");
        String s = DateUtils.getCurrentDateTime(l, "yyyy年M月d日");
        return s;
    }

    /**
     * Builds the run-state map from the train's basic schedule, its notices and yxts, gives it to
     * the calendar, then fills the detail page. The state text depends on the run flag: 2 looks
     * for the next run date at or after mRq, 0 reports a stop on mRq, and any other value means
     * running, which hides the state line. The elapsed time of the map build is logged.
     */
    private void setMoreinfo(TrainInfo trainInfo, Object object, View view) {
        long se = System.currentTimeMillis();

        ArrayList<NoticeBlock> notices = null;
        if (trainInfo.noticeStart != 99999) {
            notices = Common.getNotice(getContext(), trainInfo.noticeStart, trainInfo.noticeEnd);
        }
        TrainRunStateUntils trainRunState = new TrainRunStateUntils();
        ArrayList<TrainRunStateUntils.RunState> combinedRunStates = trainRunState.getTrainStateMap(trainInfo.getBasicYunXingInfo(), notices, trainInfo.yxts);
        long msla = System.currentTimeMillis() - se;
        LogPrinter.v("fuck", "绘制运行图耗时：" + msla);


        kCalendar.setTrainStateMap(combinedRunStates);
        kCalendar.refreshView();

        String txts = "";
        // object is the run flag; its toString() must parse as an int.
        int flag = Integer.parseInt(object.toString());

        switch (flag) {
            case 2:
                boolean canUseRunflag = false;
                int kaixingDate = 0;
                // First state in the list, dated at or after mRq, that is marked as running; null
                // when none.
                TrainRunStateUntils.RunState runState = this.findFirstRunState(combinedRunStates, mRq);
                if (runState != null) {
                    kaixingDate = runState.getDate();
                    getApp();
                    OverflowTrainSettings overflowSettings = SmApplication.getOverflowTrainSettings();
                    if (!overflowSettings.isEnable()) {
                        canUseRunflag = true;
                    } else {
                        // only show the run date when it lies within the configured number of days from today
                        if (Common.daysBetween(Integer.parseInt(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd")), kaixingDate) <= overflowSettings.getDays()) {
                            canUseRunflag = true;
                        }
                    }
                }
                // runState is read only when canUseRunflag is true, which needs a non-null state;
                // the date must also not be later than the basic schedule's jsrq, otherwise the
                // suspended text is shown.
                if (canUseRunflag && kaixingDate <= trainInfo.getBasicYunXingInfo().getJsrq()) {
                    String ksrq = String.valueOf(runState.getDate());
                    txts = formatKsrq(ksrq) + "开行";
                } else {
                    txts = "目前停运\n近期暂无开行计划";
                }
                break;

            case 0:
                String ksrq = String.valueOf(mRq);
                txts = formatKsrq(ksrq) + "停开";
                break;

            default:
                txts = "开行";
                break;
        }

        tvHc = (TextView) view.findViewById(R.id.zzcx_moreinfo_xh);
        tvState = (TextView) view.findViewById(R.id.zzcx_more_state);
        // The plain 开行 text means a normal run, so the state line is hidden rather than showing
        // that word.
        if ("开行".equals(txts)) {
            tvState.setVisibility(View.GONE);
        } else {
            tvState.setText(txts);
            tvState.setVisibility(View.VISIBLE);
        }

        TextView tv = (TextView) view.findViewById(R.id.zzcx_moreinfo_fz);
        tv.setText(formatLongStr(trainInfo.FZ, trainInfo.KD));

        tv = (TextView) view.findViewById(R.id.zzcx_moreinfo_dz);
        tv.setText(formatLongStr(trainInfo.DZ, trainInfo.DD1));

        tv = (TextView) view.findViewById(R.id.zzcx_moreinfo_lc);
        tv.setText("里程：" + trainInfo.LC + "公里");

        tv = (TextView) view.findViewById(R.id.zzcx_moreinfo_ls);
        tv.setText(Common.time2humanTime_short(trainInfo.LS));

        // The dash default stays when the train has 99999 for both bounds, when the lookup returns
        // empty, or when it throws (which is logged). If only one bound is 99999 the lookup is
        // still attempted.
        TextView tvCace = (TextView) view.findViewById(R.id.zzcx_moreinfo_cace);
        tvCace.setText("餐车：—");
        try {
            int caceStart = trainInfo.caceStart;
            int caceEnd = trainInfo.caceEnd;
            if (caceStart == 99999 && caceEnd == 99999) {
                //没有餐车信息
                LogPrinter.v("fuck", "没有餐车信息：caceStart:" + caceStart + ",caseEnd:" + caceEnd);
            } else {
                String caceInfo = getApp().getDataCenter().getCaceInfo(mRq, caceStart, caceEnd);
                tvCace.setText(String.format("餐车：%s", TextUtils.isEmpty(caceInfo) ? "—" : formatCaceInfo(caceInfo) + "车厢"));
                // The label shows the number after formatCaceInfo, but the raw string is stored
                // for the copy text; "07" shows as 7车厢 and copies as 07.
                setCace(TextUtils.isEmpty(caceInfo) ? "—" : caceInfo);
            }
        } catch (Exception er) {
            LogPrinter.v("fuck", "获取餐车时出错,trainInfo.caceStart:" + trainInfo.caceStart + ",trainInfo.caceEnd:" + trainInfo.caceEnd);
            er.printStackTrace();
        }



        //设置基础票价
        PJInfo pjInfo = trainInfo.PJ;

        siteName1 = (TextView) view.findViewById(R.id.zzcx_moreinfo_sitename_1);
        siteName2 = (TextView) view.findViewById(R.id.zzcx_moreinfo_sitename_2);
        sitePrice1 = (TextView) view.findViewById(R.id.zzcx_moreinfo_siteprice_1);
        sitePrice2 = (TextView) view.findViewById(R.id.zzcx_moreinfo_siteprice_2);

        // When both YZ and RZ are "—", the two slots show ED and YD under 二等/一等; otherwise they
        // show YZ and RZ, even if one of those is a dash.
        if (pjInfo.YZ.equals("—") && pjInfo.RZ.equals("—")) {
            siteName1.setText("二等：");
            sitePrice1.setText(pjInfo.ED);
            siteName2.setText("一等：");
            sitePrice2.setText(pjInfo.YD);
        } else {
            siteName1.setText("硬座：");
            sitePrice1.setText(pjInfo.YZ);
            siteName2.setText("软座：");
            sitePrice2.setText(pjInfo.RZ);
        }

        //设置卧铺票价
        String strYW = pjInfo.YWs + "/" + pjInfo.YWz + "/" + pjInfo.YWx;
        tv = (TextView) view.findViewById(R.id.zzcx_moreinfo_z_yw);
        tv.setText(strYW.equals("—/—/—") ? "—" : strYW);


        strYW = pjInfo.RWs + "/" + pjInfo.RWx;
        tv = (TextView) view.findViewById(R.id.zzcx_moreinfo_z_rw);
        tv.setText(strYW.equals("—/—") ? "—" : strYW);

        // Uses the origin block's ccwz and zmwz with the run date from getKXRQ; the result is also
        // kept through setHc for the copy text.
        String strHC = getHcInfo(trainInfo.fzCCTKBlock.getCcwz(), trainInfo.fzCCTKBlock.getZmwz(), getKXRQ(mRq, jjkxrq), trainInfo.hcStart, trainInfo.hcEnd);
        tvHc.setText(strHC);
        setHc(strHC);
    }

    /**
     * Removes full-width spaces first. Names of more than three characters on screens of 480 px or
     * less get the time appended without parentheses, so a four-character name with 08:00 becomes
     * the name followed directly by 08:00. Shorter names, or any name on a wider screen, get
     * "(08:00)".
     */
    private String formatLongStr(String str, String timeStr) {
        String str1 = str.replace("　", "");
        if (str1.length() > 3) {
            if (Common.screenWidth > 480) {
                str1 += ("(" + timeStr + ")");
            } else {
                str1 += timeStr;
            }
        } else {
            str1 += ("(" + timeStr + ")");
        }
        return str1;
    }
    //////////////////////////////////////////////////////////////////////////

    public void onBackClick(View v) {
        finish();
    }

    /**
     * One line per field; hc and cace are left out when empty or "—", each price only when it is
     * not a dash, and the whole price block when PJ is null. trim() removes the final newline.
     */
    private String makeCopyinfo(TrainInfo train, String hc, String cace) {
        StringBuilder sb = new StringBuilder();
        sb.append("车次：" + train.CC + "\n");
        sb.append("发站：" + train.FZ + "(" + train.KD + ")\n");
        sb.append("到站：" + train.DZ + "(" + train.DD1 + ")\n");

        if (!TextUtils.isEmpty(hc) && !"—".equals(hc))
            sb.append("候车：" + hc + "\n");

        if (!TextUtils.isEmpty(cace) && !"—".equals(cace))
            sb.append("餐车：" + cace + "\n");

        sb.append("里程：" + train.LC + "公里\n");
        PJInfo pjInfo = train.PJ;
        if (pjInfo != null) {
            String yz = pjInfo.YZ;
            String rz = pjInfo.RZ;
            String yd = pjInfo.YD;
            String ed = pjInfo.ED;
            String ywPrice = pjInfo.YWs + "/" + pjInfo.YWz + "/" + pjInfo.YWx;
            String rwPrice = pjInfo.RWs + "/" + pjInfo.RWx;
            if (!yz.equals("—")) {
                sb.append("硬座：" + yz + "\n");
            }
            if (!rz.equals("—")) {
                sb.append("软座：" + rz + "\n");
            }

            if (!ed.equals("—")) {
                sb.append("二等：" + ed + "\n");
            }

            if (!yd.equals("—")) {
                sb.append("一等：" + yd + "\n");
            }
            if (!ywPrice.equals("—/—/—")) {
                sb.append("硬卧：" + ywPrice + "\n");
            }
            if (!rwPrice.equals("—/—")) {
                sb.append("软卧：" + rwPrice + "\n");
            }
        }

        sb.append("历时：" + Common.time2humanTime_short(train.LS) + "\n");

        return sb.toString().trim();
    }

    /**
     * Dispatches on view id; several branches need a network connection and show a toast or a
     * message when it is missing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_details:

                // Requires a network; the date picker is built only when connected, and the
                // analytics events are recorded first.
                if (Common.isNetworkConnected(this)) {
                    MobclickAgent.onEvent(getContext(), "ticket_fromTrainInfo");
                    MobclickAgent.onEvent(getContext(), "ticket_fromTrainInfo", "1");//统计指令
                    View customView = View.inflate(getContext(), R.layout.dlg_date, null);

                    lstDate = (CycleWheelView) customView.findViewById(R.id.lv_date);
                    // The wheel starts one day before now and covers yushouNet + 1 days, so
                    // yushouNet 15 gives 16 labels. The default selection is the day gap from that
                    // start to the query date; when a year is known, the exact matching label
                    // index replaces it if one exists, so a query for today selects index 1.
                    int preDays = 1;
                    Date today = new Date(System.currentTimeMillis() - (preDays * 86400000));
                    // Subtracting 1900 and 1 converts the stored year and month into the offsets
                    // the deprecated Date constructor expects.
                    int offSet = Common.getGapCount(today, new Date(mYear - 1900, mMonth - 1, mDay));
                    int yushouNet = getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet();
                    ArrayList<Date> dates = getDateList(today, yushouNet + preDays);
                    lstDate.setLabels(dates);

                    if (mYear > 0) {
                        String queryDate = String.format("%d-%02d-%02d", mYear, mMonth, mDay);
                        int index = getTodayIndex(lstDate.getLabels(), queryDate);
                        offSet = index >= 0 ? index : offSet;
                    }
                    lstDate.setSelection(offSet);
                    lstDate.setAlphaGradual(0.6f);
                    lstDate.setDivider(0, 0);
                    lstDate.setSolid(0, 0);
                    lstDate.setLabelColor(0xffcccccc);
                    lstDate.setLabelSelectColor(0xff333333);

                    // Confirming the dialog posts MSG_DATE_SELECTED to the handler, which reads
                    // the wheel's selected label; cancelling posts nothing.
                    Common.showDialog(getContext(),
                            String.format("%s 乘车日期", Common.removeLastZM(trainCode)),
                            customView, "确定",
                            Common.nMessage(MSG_DATE_SELECTED), "取消", null, true, null, handler);

                } else {
                    Toast.makeText(this, Common.getAppStringById(this, R.string.caution_no_network_v1), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lyt_zwd:
                if (Common.isNetworkConnected(this)) {
                    Common.startActivity(this, ZWDActivity.class, Common.nBundle("cc", Common.removeLastZM(trainCode)));
                } else {
                    Toast.makeText(this, Common.getAppStringById(this, R.string.caution_no_network_v1), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pnl_czcc:

                // The station name is the row text with whitespace trimmed and any "←" removed;
                // from 13 makes gotoWhere open the encyclopedia page.
                String cz = ((TextView) view.findViewById(R.id.BJ_CCCX_Scr2_cz)).getText().toString().trim().replace("←", "");

                gotoWhere(cz, 13, true);

                break;
            case R.id.pnl_slider_tip:
                handler.sendEmptyMessage(MSG_CLOSE_SLIDER_TIP);
                break;
            case R.id.iv_chazuo:
                String[] keys = new String[]{
                        "title",
                        "url",
                        "fixTitle"
                };
                Object[] values = new Object[]{
                        "座位插座",
                        "http://api.timetable.example:8083/czfb.html",
                        false
                };
                Common.startActivity(getContext(), IEBrowserActivity.class, Common.nBundle(keys, values));
                break;

            // Consent is stored in preferences. The dialog's button value -1 is
            // DialogInterface.BUTTON_POSITIVE, so only agreeing saves consent and copies; the
            // dialog is dismissed for either answer.
            case R.id.btn_copy:
                if (hasClipboardPermission()) {
                    handler.sendEmptyMessage(MSG_COPY);
                } else {
                    Common.showDialog(getContext(), "提示", String.format("复制%s车次信息，是否同意使用剪切板？", getTrainInfo().CC), "同意", "拒绝", (dialogInterface, i) -> {
                        if (i == -1) {
                            setClipboardPermission(true);
                            handler.sendEmptyMessage(MSG_COPY);
                        }
                        dialogInterface.dismiss();
                    });
                }
                break;

            // In big-font mode only pnl_ex and the saved mode flip, and the method returns;
            // otherwise the adapter switches between modes 0 and 1, refreshes, and the mode is
            // saved. Before the list has loaded, ccAdapter is null and nothing changes.
            case R.id.lyt_qhxs:
                if (getTrainInfo() != null) {
                    if (isBigFontMode()) {
                        final int fk = 0;
                        if (getLocalSettings().getCcxqCCdisplayMode() == fk) {
                            findViewById(R.id.pnl_ex).setVisibility(View.GONE);
                            getLocalSettings().setCcxqCCdisplayMode(1);
                        } else {
                            findViewById(R.id.pnl_ex).setVisibility(View.VISIBLE);
                            getLocalSettings().setCcxqCCdisplayMode(0);
                        }
                        getLocalSettings().saveAll(getContext());

                        return;
                    }
                    if (ccAdapter == null) {
                        break;
                    }
                    setCcAdapterDisplayMode(getCcAdapterDisplayMode() == 0 ? 1 : 0);
                    changeCCDisplayMode(getCcAdapterDisplayMode());
                    ccAdapter.notifyDataSetChanged();

                    getLocalSettings().setCcxqCCdisplayMode(getCcAdapterDisplayMode());
                    getLocalSettings().saveAll(TrainInfoActivity.this);
                }
                break;

            // The map needs the adapter's region, so it does nothing until the list has loaded;
            // the application's map-train list is cleared and gets this single train.
            case R.id.lyt_xlmap:
                if (Common.isNetworkConnected(this)) {
                    if (ccAdapter != null) {
                        int[] regions = ccAdapter.getRegion();
                        getApp().getMapTrains().clear();
                        getApp().getMapTrains().add(new MapTrain(trainCode, listData, regions[0], regions[1]));
                        Common.startActivity(getContext(), MapActivity.class, Common.nBundle("title", String.format("%s线路图", trainCode)));
                    }
                } else
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network_v1)));
                break;
            // With the ad setting on, routing opens without a network check; otherwise it needs a
            // network and the routing setting enabled.
            case R.id.lyt_jiaolu:
                if (getTrainInfo() != null) {
                    if (getApp().getSVRSettings().getJiaoLuSettings().isAdEnable()) {
                        showJiaoLu(Common.removeLastZM(trainCode));
                    } else {
                        if (Common.isNetworkConnected(this)) {
                            if (getApp().getSVRSettings().getJiaoLuSettings().isEnable()) {
                                showJiaoLu(Common.removeLastZM(trainCode));
                            }

                        } else {
                            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network_v1)));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Formats each date as yyyy-MM-dd and compares it with the given string; returns the first
     * matching index, or -1.
     */
    public int getTodayIndex(List<Date> dates, String date) {
        for (int i = 0; i < dates.size(); i++) {
            String iDate = DateUtils.getCurrentDateTime(dates.get(i).getTime(), "yyyy-MM-dd");
            if (iDate.equals(date)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills every row's hc info from its own cctkWz and the run date from getKXRQ, then sets the
     * flag so later calls skip the loop.
     */
    public void updateCCCXAdapterItemHcInfo() {
        if (!isHcInfoLoaded()) {
            LogPrinter.v("fuck", "need load hcinfo");
            for (int i = 0; i < listData.size(); i++) {
                listData.get(i).setHcInfo(getHcInfo(listData.get(i).getCctkWz(), getKXRQ(mRq, jjkxrq), getTrainInfo().hcStart, getTrainInfo().hcEnd));
            }
            setHcInfoLoaded(true);
        }
    }


    /**
     * Applies notice blocks to the stops they name, but only when the date at that stop falls
     * inside the block's range. Items are keyed by Ext2 cast to Short and looked up by getZmhz;
     * blocks with no matching stop are skipped, and duplicate keys keep the last item. With null
     * notices the list comes back untouched.
     */
    public ArrayList<CCItem> updateStationInfos(ArrayList<NoticeBlock> ccnotices, ArrayList<CCItem> trainCCItems, int rq) {
        if (ccnotices != null) {

            HashMap<Short, CCItem> map = new HashMap<>();

            int count = trainCCItems.size();
            for (int i = 0; i < count; i++) {
                CCItem item = trainCCItems.get(i);
                map.put((Short) item.Ext2, item);
            }

            for (int i = 0; i < ccnotices.size(); i++) {
                NoticeBlock block = ccnotices.get(i);
                CCItem item = map.get(block.getZmhz());
                if (item == null) {
                    continue;
                }
                // Shifts rq forward by the stop's TS days, so a stop reached on a later day is
                // checked against that later date.
                int modifiedRq = DateUtils.dayOfTomorrow(rq, (int) item.TS);
                if (modifiedRq >= block.getKsrq() && modifiedRq <= block.getJsrq()) {

                    byte command = block.getCommand();

                    // Items already marked findQ take no further blocks, and findR items ignore
                    // command 50.
                    if (item.findQ || (item.findR && command == 50)) {
                        continue;
                    }

                    // Only the first command-52 block for an item changes its times: the first
                    // stop gets the block's kd for both, the last stop its dd for both, and middle
                    // stops dd and kd. findP then blocks later 52 blocks.
                    if (command == 52 && !item.findP) {
                        if (item.number == 0) {
                            item.DD = block.getKd();
                            item.KD = block.getKd();
                        } else if (item.number == count - 1) {
                            item.DD = block.getDd();
                            item.KD = block.getDd();
                        } else {
                            item.DD = block.getDd();
                            item.KD = block.getKd();
                        }
                    }
                    if (command == 52) {
                        item.findP = true;
                    } else if (command == 50) {
                        // When FZ differs from SFZ and TS is positive, the date is moved back by
                        // TS days before confirmFindQ decides findQ; conver2CCinfo later drops
                        // findQ items.
                        int rqi = rq;
                        if (!getTrainInfo().FZ.equals(trainInfo.SFZ) && item.TS > 0) {
                            rqi = DateUtils.dayOfTomorrow(rq, -1 * (int) item.TS);
                        }
                        item.findQ = ZZCXCenter.confirmFindQ(block, rqi, item.TS);
                    } else if (command == 51) {
                        item.findR = true;
                    }
                    // Writes back at item.number, so number must be the item's index in this list.
                    trainCCItems.set(item.number, item);
                }
            }
        }
        return trainCCItems;
    }

    /**
     * Builds the detail page and the schedule page, and creates the calendar from the train and
     * the date fields. The calendar goes into pnl_calendar at once when page 1 is the saved page,
     * otherwise one second later through MSG_ADD_SCHEDULE_VIEW. year % 2000 keeps the last two
     * digits for years 2000–2099.
     */
    private void iniViewPager() {
        pageList = new ArrayList<>();
        pageList.add(View.inflate(getContext(), R.layout.pager_traininfo_xq, null));
        pageList.add(View.inflate(getContext(), R.layout.pager_traininfo_schedule, null));

        kCalendar = new KCalendar(getContext(), getTrainInfo(), mYear, mMonth, mDay);

        kCalendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            public void onCalendarDateChanged(int nYear, int nMonth) {
                handler.sendEmptyMessage(MSG_DATE_CHANGED);

            }
        });
        setScheduleText((TextView) pageList.get(1).findViewById(R.id.tv_tk_title), trainCode, getTrainInfo().FZ, String.format("%d年%d月", mYear % 2000, mMonth));


        if (getLocalSettings().getTrainInfoHeaderMode() == 0) {
            handler.sendEmptyMessageDelayed(MSG_ADD_SCHEDULE_VIEW, 1000);
        } else {
            ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).removeAllViews();
            ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).addView(kCalendar);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager2);
        viewPager.setAdapter(new CustomPagerAdapter(this, pageList));
        viewPager.setCurrentItem(getLocalSettings().getTrainInfoHeaderMode());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            // Called on every scroll frame, so the saved header mode follows the position and
            // saveAll runs repeatedly; reaching position 1 while the tip is shown closes it for
            // good.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 1 && getLocalSettings().isShowTrainInfoSliderTip()) {
                    handler.sendEmptyMessage(MSG_CLOSE_SLIDER_TIP);
                }
                getLocalSettings().setTrainInfoHeaderMode(position == 0 ? 0 : 1);
                getLocalSettings().saveAll(getContext());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Falls back to 10 px when the paging touch slop cannot be read.
        try {
            mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        } catch (Exception err) {
            mTouchSlop = 10;
        }
        // Records whether a move stayed within the slop and was at least as horizontal as vertical
        // (0) or not (-1); returning false leaves every event to the pager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            int touchFlag = 0;
            float x = 0, y = 0;



            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchFlag = 0;
                        x = motionEvent.getX();
                        y = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float difX = Math.abs(motionEvent.getX() - x);
                        float difY = Math.abs(motionEvent.getY() - y);
                        if (difX < mTouchSlop && difX >= difY) {
                            touchFlag = 0;
                        } else {
                            touchFlag = -1;
                        }
                        break;
                }
                return false;
            }
        });
    }

    int mTouchSlop;

    /**
     * Big-font layout loads per-stop hc info in every mode. The classic layout loads it only for
     * mode 1 and switches the two header panels. The casts rely on prepareAdapter choosing
     * CCCXClassicAdapter whenever the layout is not mode 3.
     */
    private void changeCCDisplayMode(int ccDisplayMode) {
        if (isBigFontMode()) {
            updateCCCXAdapterItemHcInfo();
        } else {
            if (getCcAdapterDisplayMode() == 1) {
                updateCCCXAdapterItemHcInfo();
            }

            ((CCCXClassicAdapter) ccAdapter).setMode(ccDisplayMode);
            findViewById(R.id.pnl_mode_0).setVisibility(((CCCXClassicAdapter) ccAdapter).getMode() == 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.pnl_mode_1).setVisibility(((CCCXClassicAdapter) ccAdapter).getMode() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns "—" when the lookup yields an empty string or throws; the stack trace is printed and
     * the result is trimmed.
     */
    public String getHcInfo(int ccwz, int zmwz, int rq, int hcStart, int hcEnd) {
        String hc = "—";
        try {
            String txtHC = getApp().getDataCenter().getHCInfo(ccwz, zmwz, rq, hcStart, hcEnd);
            hc = !TextUtils.isEmpty(txtHC) ? txtHC : hc;
        } catch (Exception err) {
            err.printStackTrace();
        }

        return hc.trim();
    }

    /**
     * Builds a CCTKBlock from the CCTK entry at cctkIndex and delegates with its ccwz and zmwz.
     */
    public String getHcInfo(int cctkIndex, int rq, int hcStart, int hcEnd) {
        CCTKBlock block = new CCTKBlock(getDataCenter().getCCTK().get(cctkIndex));
        return getHcInfo(block.getCcwz(), block.getZmwz(), rq, hcStart, hcEnd);
    }

    /**
     * The view must carry the tag_fz, tag_dz and tag_rq tags; toString() on a missing tag throws
     * before the flight screen opens.
     */
    public void onHeaderClick(View v) {
        String fz = v.getTag(R.id.tag_fz).toString();
        String dz = v.getTag(R.id.tag_dz).toString();
        String rq = v.getTag(R.id.tag_rq).toString();

        String[] keys = new String[]{
                "startCity",
                "destCity",
                "rq"
        };
        String[] values = new String[]{
                fz, dz, rq
        };
        Common.startActivity(this, JiPiaoActivity.class, keys, values);
    }

    public void onOtherTicketAreaClick(View v) {
        onHeaderClick(findViewById(R.id.pnl_today));
    }

    int mYear;
    int mMonth;
    int mDay;

    CycleWheelView lstDate = null;


    /**
     * Created empty on first access, so callers never get null.
     */
    public ArrayList<CCItem> getTrainCCItems() {
        if (trainCCItems == null) {
            trainCCItems = new ArrayList<>();
        }
        return trainCCItems;
    }
 
    public void setTrainCCItems(ArrayList<CCItem> trainCCItems) {
        this.trainCCItems = trainCCItems;
    }

    public TrainInfo getTrainInfo() {
        return trainInfo;
    }

    public void setTrainInfo(TrainInfo trainInfo) {
        this.trainInfo = trainInfo;
    }

    View ivChaZuo;

    public boolean isHcInfoLoaded() {
        return hcInfoLoaded;
    }

    public void setHcInfoLoaded(boolean hcInfoLoaded) {
        this.hcInfoLoaded = hcInfoLoaded;
    }

    public int getCcAdapterDisplayMode() {
        return ccAdapterDisplayMode;
    }

    public void setCcAdapterDisplayMode(int ccAdapterDisplayMode) {
        this.ccAdapterDisplayMode = ccAdapterDisplayMode;
    }

    public boolean isFromZZCX() {
        return fromZZCX;
    }

    public void setFromZZCX(boolean fromZZCX) {
        this.fromZZCX = fromZZCX;
    }

    View vfooterFill;

    public String getHc() {
        return hc;
    }

    public void setHc(String hc) {
        this.hc = hc;
    }

    String hc;

    public String getCace() {
        return cace;
    }

    public void setCace(String cace) {
        this.cace = cace;
    }

    String cace;

    public boolean isBigFontMode() {
        return getLocalSettings().getMobileLayoutMode() == 3;
    }

    /**
     * Defaults to the current time on first access, so MSG_GET_LEFT_TICKET always has a date.
     */
    public Date getBookTicketDate() {
        if (bookTicketDate == null) {
            bookTicketDate = new Date();
        }
        return bookTicketDate;
    }

    public void setBookTicketDate(Date bookTicketDate) {
        this.bookTicketDate = bookTicketDate;
    }

    final int MSG_COPY = 288;
    /**
     * Created while the activity is constructed, which the framework does on the main thread, so
     * Looper.myLooper() is the main looper and every case below may touch views.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_Open_Progress:
                    pbBusy.setVisibility(View.VISIBLE);
                    break;
                case MSG_Close_Progress:
                    pbBusy.setVisibility(View.GONE);
                    break;
                // Shows the back-to-today panel and retitles the schedule with the calendar's
                // displayed year and month, falling back to the stored date while there is no
                // calendar.
                case MSG_DATE_CHANGED:
                    int year = mYear;
                    int month = mMonth;
                    if (kCalendar != null) {
                        year = kCalendar.getCalendarYear();
                        month = kCalendar.getCalendarMonth();
                        pageList.get(1).findViewById(R.id.pnl_backto_texture).setVisibility(View.VISIBLE);
                    }
                    String title = String.format("%d年%d月", year % 2000, month);
                    setScheduleText((TextView) findViewById(R.id.tv_tk_title), trainCode, getTrainInfo().FZ, title);
                    break;
                case MSG_GET_TRAIN://根据车次的事件发起数据请求

                    getTrainInformations(trainCode, getTrainInfo().FZ, getTrainInfo().DZ, mRq);

                    break;
                case MSG_ADD_SCHEDULE_VIEW:
                    ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).removeAllViews();
                    ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).addView(kCalendar);
                    break;
                // Parses back the region indexes sent by the query callback, builds the adapter,
                // and hides the progress bar.
                case MSG_QUERY_TRAIN_OK:

                    prepareAdapter(listData, Integer.parseInt(msg.getData().getString("start")), Integer.parseInt(msg.getData().getString("end")));

                    pbBusy.setVisibility(View.GONE);

                    //启动闪动价表动画
                    if (mJPPrice != null) {
                        handler.sendEmptyMessageDelayed(MSG_ANIMATION_JIPIAO, 500);
                    }

                    break;

                case MSG_QUERY_NO_THIS_TRAIN:
                    handler.sendEmptyMessage(MSG_Close_Progress);
                    Toast.makeText(getContext(), "没有查询到此车次~", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_DisplayMessage:
                    String errorMsg = msg.getData().getString("msg");
                    Toast.makeText(TrainInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ANIMATION_JIPIAO:
                    tvJiPiao.setVisibility(View.VISIBLE);
                    tvJiPiao.startAnimation(AnimationUtils.loadAnimation(TrainInfoActivity.this, R.anim.push_left_in));
                    break;
                case MSG_SHOW_AD:
                    showAd();
                    break;
                case MSG_GET_LEFT_TICKET:
                    Date date = getBookTicketDate();
                    // A negative gap from now to the chosen date shows an error toast; otherwise
                    // the left-ticket screen opens with the train's FZ, DZ, the formatted date and
                    // ticket type "0".
                    int gapCount = Common.getGapCount(new Date(), date);
                    if (gapCount >= 0) {
                        String[] keys = new String[]{"fz", "dz", "rq", "ticketType", "train", "fullTrainCode"};
                        Common.startActivity(getContext(), ActivityLeftTickets.class, keys, new String[]{getTrainInfo().FZ, getTrainInfo().DZ, DateUtils.getCurrentDateTime(date.getTime(), "yyyy-MM-dd"), "0", Common.removeLastZM(getTrainInfo().CC), getTrainInfo().fullTrainNo});
                    } else {
                        Toast.makeText(getContext(), "日期选择错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CLOSE_SLIDER_TIP:
                    getLocalSettings().setShowTrainInfoSliderTip(false);
                    getLocalSettings().saveAll(getContext());
                    pageList.get(0).findViewById(R.id.pnl_slider_tip).setVisibility(View.GONE);
                    break;
                // Takes the date currently centred on the wheel, then reuses the left-ticket path.
                case MSG_DATE_SELECTED:
                    setBookTicketDate(lstDate.getSelectLabel());
                    handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
                    break;
                // Copies nothing when the train is missing; the toast reports whether the
                // clipboard write succeeded.
                case MSG_COPY:
                    if (getTrainInfo() == null) {
                        break;
                    }
                    String trainCode_ = Common.removeLastZM(getTrainInfo().CC);

                    String copyInfo = makeCopyinfo(getTrainInfo(), getHc(), getCace());
                    boolean copyRt = Common.snapToClipboard(getContext(), copyInfo);
                    Toast.makeText(getContext(), copyRt ? trainCode_ + ", 信息已复制到剪切板" : "复制信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Searches the routing tables in order: each table's trains are split on "#", and each group
     * is expanded by flipTrains. The first table holding the code wins. Every group of that table
     * is then expanded, the first code of each is queried through queryCC, and the annotated list
     * is passed to JiaoLuActivity with the train's index in it.
     */
    public void showJiaoLu(String trainCode) {
        int jlbIndex = 0;
        boolean findTrain = false;
        for (int i = 0; i < getApp().getDataCenter().getJiaoLu().size(); i++) {
            String[] trainsArr = getApp().getDataCenter().getJiaoLu().get(i).getTrains().split("#");
            for (int j = 0; j < trainsArr.length; j++) {
                ArrayList<String> list = flipTrains(trainsArr[j]);
                if (list.contains(trainCode)) {
                    findTrain = true;
                    jlbIndex = i;
                    break;
                }
            }

            if (findTrain) break;
        }
        if (findTrain) {
            final JiaoLu jiaolu = getApp().getDataCenter().getJiaoLu().get(jlbIndex);
            ArrayList<String> listTrain = trainsTofullString(jiaolu.getTrains());
            queryCC(listTrain, new OnBaseListener() {

                @Override
                public void finish(Object o) {
                    String ddj = getApp().getDataCenter().getDDJ().get(getTrainInfo().DDJ);
                    String type = jiaolu.getTrainType();
                    ArrayList<String> listTrain = trainsTofullString(jiaolu.getTrains());
                    int index = indexOfTrains(listTrain, trainCode);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("list", (ArrayList<String>) o);
                    bundle.putInt("index", index);
                    bundle.putString("train", trainCode);
                    bundle.putString("ddj", ddj);
                    bundle.putString("cx", type);
                    Common.startActivity(getContext(), JiaoLuActivity.class, bundle);
                }
            });
        } else {
            Common.showToast(getContext(), String.format("没有查询到 %s 的交路图", trainCode));
        }
    }

    /**
     * The first entry is a full code and later entries are suffixes that replace its tail. For
     * "K1234/35/6", "35" gives "K12"+"35" = "K1235" and "6" gives "K123"+"6" = "K1236". A suffix
     * as long as or longer than the first code, or equally short, fails the 1..firstLength−1 range
     * and is logged and skipped.
     */
    private ArrayList<String> flipTrains(String key) {
        ArrayList<String> listAll = new ArrayList<>();
        String[] list = key.split("/");
        String first = "";
        int firstLength = 0;
        for (int i = 0; i < list.length; i++) {
            if (i == 0) {
                first = list[0];
                firstLength = first.length();
                listAll.add(first);
            } else {

                int space = first.length() - list[i].length();

                if (!(space > 0 && space <= firstLength - 1)) {
                    LogPrinter.v("fuck", "jlb 数据有错误，请注意！！！" + first);
                } else {
                    String s = first.substring(0, space) + list[i];
                    listAll.add(s);
                }

            }
        }
        return listAll;
    }

    /**
     * Expands each "#" group and rejoins it with "/", so the result has one string per group in
     * the original order.
     */
    private ArrayList<String> trainsTofullString(String trains) {
        String[] s = trains.split("#");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < s.length; i++) {
            s[i] = listToString(flipTrains(s[i]), '/');
            list.add(s[i]);
        }
        return list;
    }

    ///////////////////////////////////////////////


    public String listToString(List list, char separator) {
        // Joins the elements with the separator between them only; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * A whole-entry match returns that entry's index. A match on one code inside a group gives
     * that group's entry index, and later entries keep overwriting it, so the last
     * match wins. -1 means not found.
     */
    private int indexOfTrains(ArrayList<String> list, String train) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(train)) {
                index = i;
                break;
            } else {
                String[] trains = list.get(i).split("/");
                for (int j = 0; j < trains.length; j++) {
                    if (trains[j].equals(train)) {
                        index = i;
                        break;
                    }
                }
            }

        }
        return index;
    }

    public void queryCC(final ArrayList<String> trainList, OnBaseListener onBaseListener) {
        // A single thread walks the list and queries the first code of each non-empty entry. A
        // result rewrites that entry in place as "entry(FZ KD - ZDZ DD1)". finish is called from
        // this thread when the loop reaches the last index; an empty list never calls it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < trainList.size(); i++) {
                    String trains = trainList.get(i);
                    final int index = i;
                    if (!TextUtils.isEmpty(trains)) {
                        CCCXFactory ccTrain = new CCCXFactory(trains.split("/")[0], 0, getContext(), new IOnQueryEvent() {
                            @Override
                            public void onCompleted(ArrayList<TrainInfo> trainInfos, ArrayList<ArrayList<CCItem>> arrayList) {
                                if (trainInfos != null && trainInfos.size() > 0) {
                                    TrainInfo train = trainInfos.get(0);
                                    trainList.set(index, String.format("%s(%s %s - %s %s)",
                                            trainList.get(index), train.FZ, train.KD, train.ZDZ, train.DD1));
                                }
                            }
                        });
                    }
                    if (i == trainList.size() - 1) {
                        onBaseListener.finish(trainList);
                    }
                }
            }
        };
        thread.start();
    }

    public Object getRunflag() {
        return runflag;
    }

    public void setRunflag(Object runflag) {
        this.runflag = runflag;
    }

    /**
     * 根据传入的日期，遍历出运行图中最近的开行日期
     */
    public TrainRunStateUntils.RunState findFirstRunState(ArrayList<TrainRunStateUntils.RunState> runStates, int twentyInt) {
        TrainRunStateUntils.RunState runFirstStampState = null;
        // Returns the first element in list order that is dated on or after the given day and
        // marked running, or null when none qualifies.
        for (TrainRunStateUntils.RunState rs : runStates) {
            if (rs.getDate() >= twentyInt && rs.isRun()) {
                runFirstStampState = rs;
                break;
            }
        }
        return runFirstStampState;
    }

    /**
     * Integer parsing strips leading zeros, so "07" becomes "7"; a non-numeric value is logged and
     * returned unchanged.
     */
    public String formatCaceInfo(String caceInfo) {
        try {
            return String.valueOf(Integer.parseInt(caceInfo));
        } catch (Exception er) {
            LogPrinter.v("fuck", "将餐车编号转换为int型出错，caceInfo:" + caceInfo);
        }
        return caceInfo;
    }

    /**
     * Consent is read from the "permission_clipboard" preference and defaults to false until the
     * user agrees once.
     */
    public boolean hasClipboardPermission() {
        return SharedPreferencesUtils.dbGetBoolean(getContext(), "permission_clipboard", false);
    }

    public void setClipboardPermission(boolean v) {
        SharedPreferencesUtils.dbSetValue(getContext(), "permission_clipboard", v);
    }

    private void showAd() {

    }

    /**
     * A positive jjkxrq wins; with jjkxrq 0 the requested mRq is used.
     */
    public int getKXRQ(int mRq, int jjkxrq) {
        if (jjkxrq > 0)
            return jjkxrq;
        return mRq;
    }

}
