/*
 * Shows the details of one train: a two-page header pager (summary and run calendar), a list of
 * stops with per-leg speeds, and buttons that open other screens. onCreate takes the train from
 * the application's cached TrainInfo map under the "fullcode" extra and closes at once when it is
 * missing. In model 0 it fills the summary and posts MSG_GET_TRAIN. The handler then starts a
 * worker thread that queries the stops, applies notices, converts them with conver2CCinfo and
 * posts MSG_QUERY_TRAIN_OK back, where prepareAdapter binds the list. The UI-thread handler is the
 * shared channel: the worker thread, click handlers, the pager touch listener and dialogs all post
 * message codes to it, and several view choices are read from and saved to local settings.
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

import com.sm.utils.AdSettingManager;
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
import solvinix.com.adapter.BaseCCCXAdapter;
import solvinix.com.adapter.CCCXAdapter;
import solvinix.com.adapter.CCCXClassicAdapter;
import solvinix.com.adapter.CustomPagerAdapter;
import solvinix.com.inter.IOnQueryEvent;
import solvinix.com.inter.OnBaseListener;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.CCAdapterInfo;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.JiaoLu;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.JiFenManager;
import solvinix.com.utils.TrainRunStateUntils;
import solvinix.com.utils.h12306.core.CCCXFactory;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.view.KCalendar;

public class ActivityTrainInfo extends BaseActivity implements View.OnClickListener {

    /**
     * trainCode is the "traincode" extra and goes through Common.removeLastZM before display or
     * queries. fullTrainCode is the key into the application's TrainInfo map and may hold several
     * codes joined by "/". hc and cace keep the 候车 and 餐车 texts last shown by setMoreinfo so that
     * MSG_COPY can reuse them.
     */
    String trainCode, title, fullTrainCode, hc, cace;
    private TextView siteName1, siteName2, sitePrice1, sitePrice2, tvState, tvHc;
    String mJPPrice;
    /**
     * mRq is the query date as a yyyyMMdd integer from the "rq" extra. mYear, mMonth (1-based) and
     * mDay are split out of it by division and remainder. All four stay 0 when the extra is
     * absent, which the date dialog checks through mYear > 0.
     */
    int mDay, mYear, mMonth, mRq;
    /**
     * Overrides mRq in getKXRQ and in the stop query whenever it is above 0; at 0, mRq is used.
     */
    int jjkxrq = 0;
    /**
     * Built in prepareAdapter: a CCCXAdapter in big-font mode and a CCCXClassicAdapter otherwise.
     * It stays null until the stop query finishes, so click handlers check it first.
     */
    BaseCCCXAdapter ccAdapter;
    /**
     * Written on the query worker thread before MSG_QUERY_TRAIN_OK is posted, then read on the UI
     * thread. Row tags in the list index into it.
     */
    ArrayList<CCAdapterInfo> listData;
    private ListView lvCC;
    CycleWheelView lstDate;

    View lytBook, pbBusy, ivChaZuo;
    /**
     * Comes from the required "model" extra; only 0 fills the summary and starts the stop query.
     */
    int model;

    ArrayList<CCItem> trainCCItems;
    /**
     * Becomes true once the per-stop 候车 texts have been looked up, so updateCCCXAdapterItemHcInfo
     * runs its lookups at most once.
     */
    boolean hcInfoLoaded;

    TrainInfo trainInfo;

    /**
     * ccAdapterDisplayMode mirrors the saved stop-list mode (0 or 1). mTouchSlop is the pager's
     * touch threshold in pixels.
     */
    int ccAdapterDisplayMode, mTouchSlop;
    boolean fromZZCX;
    TextView tvTitleSub;
    /**
     * getBookTicketDate defaults it to the current time. It is set by the date dialog or by a
     * returned date before MSG_GET_LEFT_TICKET is posted.
     */
    Date bookTicketDate;
    ViewPager viewPager;
    /**
     * Holds the two pager pages in a fixed order: index 0 is the summary page and index 1 the
     * schedule page with the calendar. Code throughout reaches views by these indices.
     */
    List<View> pageList;
    KCalendar kCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traininfo);
        setTitle("车次详情");

        title = getIntent().getStringExtra("title");
        this.trainCode = getIntent().getStringExtra("traincode");
        fullTrainCode = getIntent().getStringExtra("fullcode");

        // Integer.parseInt throws on a missing "model" extra, so every caller must supply it as a
        // numeric string.
        model = Integer.parseInt(getIntent().getStringExtra("model"));
        setFromZZCX(getIntent().getBooleanExtra("fromZZCX", false));

        // The train must already be cached in the application's map under the full code; a miss
        // leads to finish() below.
        setTrainInfo(getApp().getTrainInfos().get(fullTrainCode));

        if (getTrainInfo() != null) {
            // 保留Ex1的原始值
            if (getTrainInfo().oriEx1==null) {
                getTrainInfo().oriEx1 =  getTrainInfo().Ex1;
            }
            setRunflag(getTrainInfo().oriEx1);

            String rq = getIntent().getStringExtra("rq");
            // Dividing by 10000 gives the year, the next two digits give the month and the last
            // two the day.
            if (rq != null) {
                mRq = Integer.parseInt(rq);
                mYear = mRq / 10000;
                mMonth = (mRq % 10000) / 100;
                mDay = (mRq % 10000) % 100;
            }

            // Must run after the date fields are set, because the KCalendar and the schedule title
            // are built from mYear, mMonth and mDay. It must also run before setMoreinfo, which
            // needs kCalendar and pageList.
            iniViewPager();

            listRQ = getIntent().getStringArrayExtra("listRQ");
            listPrice = getIntent().getStringArrayExtra("listPrice");

            lvCC = (ListView) findViewById(R.id.CCCX_SCR2_list);
            tvTitleSub = (TextView) findViewById(R.id.title1);

            pbBusy = findViewById(R.id.pb_loading);
            lytBook = findViewById(R.id.pnl_book);
            // The booking panel and the socket icon start hidden; only model 0 shows the panel
            // below.
            lytBook.setVisibility(View.GONE);
            ivChaZuo = findViewById(R.id.iv_chazuo);
            ivChaZuo.setVisibility(View.GONE);

            if (model == 0) {
                tvTitleSub.setText(makeTitleString());

                // The summary is drawn into page 0 at once from the cached TrainInfo, while the
                // stop list waits for the query that MSG_GET_TRAIN starts.
                setMoreinfo(getTrainInfo(), getRunflag(), pageList.get(0));

                lytBook.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MSG_GET_TRAIN);
            }

            //  广告可显示、积分不足且有网络时显示广告
            AdSettingManager adSettingManager = new AdSettingManager();
            if (adSettingManager.isAdCanDisplay(getContext(), 2, getApp().getSVRSettings().getAdTrainInfoSettings(), System.currentTimeMillis(), true).isEnable()
                    && JiFenManager.getPoints(getContext()).getPoints() < JiFenManager.LV_0
                    && Common.isNetworkConnected(getContext())) {
                handler.sendEmptyMessage(MSG_SHOW_AD);
            }

            // Big-font mode hides the column header, flattens the list and shows pnl_ex only in
            // stop-list mode 0. The other layout adds the filler footer that yhListView resizes,
            // so vfooterFill exists only outside big-font mode.
            if (isBigFontMode()) {
                findViewById(R.id.pnl_cc_header).setVisibility(View.GONE);
                lvCC.setBackgroundColor(0xffeeeeee);
                lvCC.setDividerHeight(0);
                findViewById(R.id.pnl_ex).setVisibility(getLocalSettings().getCcxqCCdisplayMode() == 0 ? View.VISIBLE : View.GONE);
            } else {
                vfooterFill = View.inflate(this, R.layout.footer_fill_cc, null);
                lvCC.addFooterView(vfooterFill, null, false);
            }

            // The saved header mode picks the starting page: 0 opens the summary and any other
            // value opens the schedule page.
            viewPager.setCurrentItem(getLocalSettings().getTrainInfoHeaderMode() == 0 ? 0 : 1);
            pageList.get(0).findViewById(R.id.pnl_slider_tip).setVisibility(getLocalSettings().isShowTrainInfoSliderTip() ? View.VISIBLE : View.GONE);

            // Same test as isBigFontMode; it swaps the top icon of the mode toggle.
            if (getLocalSettings().getMobileLayoutMode() == 3) {
                ((TextView) findViewById(R.id.tv_qhxs)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_qh_1, 0, 0);
            }
        } else {
            // Without a cached train no views are set up, so the activity closes before any lookup
            // that would need the train.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned "date" extra is parsed as yyyy-MM-dd and stored as the booking date, then
        // the handler opens the left-ticket screen.
        if (requestCode == RCODE_SELECT_DATE && resultCode == RESULT_OK) {
            setBookTicketDate(new Date(Common.getDateLng(data.getStringExtra("date"), "yyyy-MM-dd")));
            handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
        }
    }

    private void showAd() {

    }

    private String makeTitleString() {
        String title;
        // The title always reads the shortened code, SFZ, a dash and ZDZ. Only when DDJ is
        // non-empty and known to the data center is tv_dandang also filled, with the mapped name
        // followed by 担当; otherwise that label is left untouched.
        if (!TextUtils.isEmpty(getTrainInfo().DDJ) && getApp().getDataCenter().getDDJ().containsKey(getTrainInfo().DDJ)) {
            title = " " + Common.removeLastZM(trainCode) + " " + getTrainInfo().SFZ + "—" + getTrainInfo().ZDZ;
            ((TextView) findViewById(R.id.tv_dandang)).setText(getApp().getDataCenter().getDDJ().get(getTrainInfo().DDJ) + "担当");
        } else {
            title = " " + Common.removeLastZM(trainCode) + " " + getTrainInfo().SFZ + "—" + getTrainInfo().ZDZ;
        }
        return title;
    }

    private void setScheduleText(TextView textView, String trainNo, String station, String month) {
        // Stacks the code, the station, the month label and 运行图 on four lines for the schedule
        // page header.
        textView.setText(trainNo + "\n" + station + "\n" + month + "\n" + "运行图");
    }

    /**
     * Runs the stop query on a new thread and reports back only through handler messages, so the
     * callback touches no views. Among the returned trains it picks the one whose CC equals
     * fullTrainCode, falling back to index 0 when none matches. It then applies notices for the
     * effective date (jjkxrq when set, else rq), converts the stops and finds the rows of
     * regionStart and regionEnd.
     */
    private void getTrainInformations(final String TrainNo, final String regionStart, final String regionEnd, final int rq) {
        new Thread() {
            public void run() {
                new CCCXFactory(Common.removeLastZM(TrainNo), 0, getContext(), new IOnQueryEvent() {
                    public void onCompleted(ArrayList<TrainInfo> cclist, ArrayList<ArrayList<CCItem>> details) {
                        if (cclist.size() > 0) {
                            int InfoIdx = 0;
                            for (int i = 0; i < cclist.size(); i++) {
                                TrainInfo sInfo = cclist.get(i);
                                if (sInfo.CC.equals(fullTrainCode)) {
                                    InfoIdx = i;
                                    break;
                                }
                            }
                            setTrainCCItems(details.get(InfoIdx));
                            int noticeStart = cclist.get(InfoIdx).noticeStart;
                            int noticeEnd = cclist.get(InfoIdx).noticeEnd;

                            ArrayList<NoticeBlock> notices = null;
                            // With noticeStart at 99999 no notices are loaded, notices stays null
                            // and updateStationInfos returns the stops unchanged.
                            if (noticeStart != 99999) {
                                notices = Common.getNotice(getContext(), noticeStart, noticeEnd);
                            }

                            int newRq = jjkxrq == 0 ? rq : jjkxrq;
                            setTrainCCItems(updateStationInfos(notices, getTrainCCItems(), newRq));

                            listData = conver2CCinfo(getTrainCCItems(), fullTrainCode, true);

                            int[] region = getRegion(listData, regionStart, regionEnd);

                            // The region indices travel as strings in the message bundle and are
                            // parsed back in MSG_QUERY_TRAIN_OK. A station that was not found
                            // travels as -1.
                            handler.sendMessage(Common.nMessage(MSG_QUERY_TRAIN_OK, new String[]{"start", "end"}, new String[]{"" + region[0], "" + region[1]}));
                        } else {
                            // An empty result list ends in a toast, and the progress bar is hidden
                            // through MSG_Close_Progress.
                            handler.sendEmptyMessage(MSG_QUERY_NO_THIS_TRAIN);
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Returns the row indices of the start and end station names. Each match overwrites the last,
     * so a name listed twice yields its last row, and a missing name yields -1. For example, rows
     * A, B, C, B with start B and end D give {3, -1}.
     */
    private int[] getRegion(ArrayList<CCAdapterInfo> list, String start, String end) {
        int mStart = -1, mEnd = -1;
        for (int i = 0; i < list.size(); i++) {
            String zm = list.get(i).getZm();
            if (zm.equals(start)) {
                mStart = i;
            }
            if (zm.equals(end)) {
                mEnd = i;
            }
        }
        return new int[]{mStart, mEnd};
    }

    /**
     * Turns raw stops into display rows and skips every stop flagged findQ. A row's train code
     * comes from the 1-based Ext1 position within fullTrainCode split on "/", clamped at 0: with
     * "A1/A2", an Ext1 of 2 gives A2, and 0 or 1 gives A1. Speed is distance over time since the
     * previous kept row.
     */
    public ArrayList<CCAdapterInfo> conver2CCinfo(ArrayList<CCItem> xCCinfo, String fullTrainCode, boolean needFindHcInfo) {

        String[] trainParts = fullTrainCode.split("/");
        CCAdapterInfo ccAdapterInfo;

        ArrayList<CCAdapterInfo> sTmp = new ArrayList<CCAdapterInfo>();
        CCAdapterInfo Pre = new CCAdapterInfo();

        int s = xCCinfo.size();
        for (int i = 0; i < s; i++) {
            CCItem mCCItem = xCCinfo.get(i);
            if (mCCItem.findQ) {
                continue;
            }

            ccAdapterInfo = new CCAdapterInfo();
            ccAdapterInfo.setZm(mCCItem.ZM);
            ccAdapterInfo.setDd(Common.toTime(mCCItem.DD));
            ccAdapterInfo.setKd(Common.toTime(mCCItem.KD));
            ccAdapterInfo.setLc(String.valueOf(mCCItem.LC));
            ccAdapterInfo.setDay(String.valueOf(mCCItem.TS));
            ccAdapterInfo.setCc(Common.removeLastZM(trainParts[Math.max(((Integer)mCCItem.Ext1).intValue() - 1, 0)]));

            String sd = "-";
            // Pre starts as an empty row whose Lc is null. So the first kept row, and any row kept
            // when all earlier ones were skipped, shows "-" as its speed.
            if (i > 0 && Pre.getLc() != null) {
                int lc = Integer.parseInt(ccAdapterInfo.getLc()) - Integer.parseInt(Pre.getLc());
                int dpass = Descri2intday(ccAdapterInfo.getDay()) - Descri2intday(Pre.getDay());
                // When the day count rose and this stop's departure clock time is numerically
                // earlier than its arrival, one day is taken off the gap. The leg is then timed
                // from the previous row's departure to this row's arrival.
                if (dpass > 0 && Integer.parseInt(ccAdapterInfo.getKd().replace(":", "")) < Integer.parseInt(ccAdapterInfo.getDd().replace(":", ""))) {
                    dpass--;
                }
                double minutes = pHowmanyMM(Pre.getKd(), ccAdapterInfo.getDd(), dpass);
                // lc is an int but minutes is a double, so fractions survive and the product is
                // cut to whole km/h: 120 km in 60 minutes gives 2.0 * 60 = 120. A zero-minute leg
                // gives an infinite or NaN double, whose intValue is Integer.MAX_VALUE or 0.
                double speed = (lc / minutes) * 60;
                sd = String.valueOf(Double.valueOf(speed).intValue());
            }
            ccAdapterInfo.setSpeed(sd);
            ccAdapterInfo.setCctkWz(mCCItem.cctkWz);
            sTmp.add(ccAdapterInfo);
            Pre = ccAdapterInfo;
        }
        return sTmp;
    }

    /**
     * Maps a day label to a 0-based day offset: 当天 (same day) gives 0 and 次日 (next day) gives 1.
     * Any other label uses its first character as a digit minus one, so a label starting with 3
     * gives 2. A non-digit first character makes parseInt throw.
     */
    private static int Descri2intday(String ms) {
        if (ms.equals("当天")) {
            return 0;
        } else if (ms.equals("次日")) {
            return 1;
        } else {
            return Integer.parseInt(String.valueOf(ms.charAt(0))) - 1;
        }
    }

    /**
     * Returns the minutes from kd on the first day to dd on day dayCount, reading fixed HH:mm
     * positions from both strings. Both Dates share one fixed calendar date, so only the clock
     * values and the day offset matter: kd 23:30, dd 00:45 and dayCount 1 give 75. The long
     * division cuts to whole minutes before the value becomes a double.
     */
    private static double pHowmanyMM(String kd, String dd, int dayCount) {
        int hh1 = Integer.parseInt(kd.substring(0, 2));
        int mm1 = Integer.parseInt(kd.substring(3, 5));
        int hh2 = Integer.parseInt(dd.substring(0, 2));
        int mm2 = Integer.parseInt(dd.substring(3, 5));
        Date dd1 = new Date(2010, 6, 1, hh1, mm1);
        Date dd2 = new Date(2010, 6, dayCount + 1, hh2, mm2);
        return (dd2.getTime() - dd1.getTime()) / 1000 / 60;
    }

    /**
     * Binds the stop list: it chooses the adapter by layout mode, marks the start and end rows,
     * and applies the saved display mode, which may trigger the 候车 lookups. It also installs the
     * click and scroll listeners. MSG_QUERY_TRAIN_OK calls it on the UI thread once listData is
     * ready.
     */
    public void prepareAdapter(ArrayList<CCAdapterInfo> data, int regionStart, int regionEnd) {
        int ccDispMode = getLocalSettings().getCcxqCCdisplayMode();
        setCcAdapterDisplayMode(ccDispMode);

        boolean isBigFontMode = getLocalSettings().getMobileLayoutMode() == 3;
        if (isBigFontMode) {
            ccAdapter = new CCCXAdapter(getContext(), data, getLocalSettings().isDzColorSeparation());
        } else {
            // The classic adapter gets the multi-code flag only when the setting is on and
            // fullTrainCode contains "/".
            ccAdapter = new CCCXClassicAdapter(getContext(), data, getLocalSettings(), getLocalSettings().isShowTrainInfoMulitCC() ? fullTrainCode.contains("/") : false);
        }
        ccAdapter.setRegion(regionStart, regionEnd);
        changeCCDisplayMode(getCcAdapterDisplayMode());

        lvCC.setAdapter(ccAdapter);
        lvCC.setOnItemClickListener(mOnItemClickListener);
        lvCC.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // iv_juwo is shown once the list is back at its very top, with the first child
                // flush with the top edge. It is hidden when the last child's bottom meets the
                // list's bottom, and any other scroll position leaves it as it is.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = lvCC.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        findViewById(R.id.iv_juwo).setVisibility(View.VISIBLE);
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = lvCC.getChildAt(lvCC.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == lvCC.getHeight()) {
                        findViewById(R.id.iv_juwo).setVisibility(View.GONE);
                    }
                }
            }
        });

        // Only the classic layout has the filler footer, so the resize is skipped in big-font
        // mode, where vfooterFill was never created.
        if (!isBigFontMode() && Build.VERSION.SDK_INT >= 21) {
            yhListView(lvCC, ccAdapter, vfooterFill);
        }
    }

    /**
     * Pads the footer filler by the remainder of (list height minus footer height) divided by one
     * row height. It does so only when the rows overflow the list and that remainder is more than
     * 15 pixels short of a full row. For example, a list of 1000 px, footer 0 and row 120 px give
     * 1000 % 120 = 40, and 120 - 40 = 80 > 15, so the filler becomes 40 px.
     */
    public void yhListView(ListView listView, BaseAdapter adapter, View footerView) {
        int listviewHeight = listView.getHeight();
        int itemHeight = getListViewItemHeight(listView, adapter);
        // A height of -1 means getView returned no row, and the filler is left as it is.
        if (itemHeight <= -1) {
            return;
        }
        int footerHeight = (listviewHeight - footerView.getHeight()) % itemHeight;
        if (listView.getCount() * itemHeight > listviewHeight && itemHeight - footerHeight > 15) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.height = footerHeight;
            vfooterFill.findViewById(R.id.tv_filler).setLayoutParams(lp);
        }
    }

    /**
     * Measures the first adapter row with unspecified constraints (measure spec 0) and returns its
     * height. It returns -1 only when getView returns null. Position 0 is always requested, so the
     * adapter needs at least one row.
     */
    public int getListViewItemHeight(ListView listView, BaseAdapter adapter) {
        int itemHeight = -1;
        //通过Adapter获得展开的View
        View listItem = adapter.getView(0, null, listView);
        if (listItem != null) {
            //求出子Item的宽高
            listItem.measure(0, 0);
            //获得子Item高度
            itemHeight = listItem.getMeasuredHeight();
        }
        return itemHeight;
    }

    public void onCloseClick(View view) {
        finish();
    }

    /**
     * Picks between ActivityCCCZ and ActivityBaiKe. ActivityCCCZ opens for area 0 with the flag
     * set, or area 1 with it clear; every other pair goes to ActivityBaiKe, which also needs a
     * network. The row click passes (0, true) and so always opens ActivityCCCZ, while pnl_czcc
     * passes (13, true) and so always takes the ActivityBaiKe path.
     */
    private void gotoWhere(String zm, int area, boolean isShowCZCXWhenTrainInfoCCListClick) {
        boolean jumpToCZCX = false;
        if (area == 0 && isShowCZCXWhenTrainInfoCCListClick) {
            jumpToCZCX = true;
        } else if (area == 1 && !isShowCZCXWhenTrainInfoCCListClick) {
            jumpToCZCX = true;
        }

        if (jumpToCZCX) {
            Common.startActivity(getContext(), ActivityCCCZ.class, new String[]{"station"}, new String[]{zm});
        } else {
            if (Common.isNetworkConnected(this)) {
                try {
                    // Any exception from starting the activity is swallowed, so a failed launch
                    // leaves the user here with no message.
                    Common.startActivity(getContext(), ActivityBaiKe.class, Common.nBundle("zm", zm));
                } catch (Exception e) {

                }
            } else {
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network_v1)));
            }
        }
    }

    /**
     * Returns afterDays consecutive calendar days starting at start, each at start's time of day.
     * A count of zero or less gives an empty list.
     */
    private ArrayList<Date> getDateList(Date start, int afterDays) {
        ArrayList<Date> dates = new ArrayList<Date>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(start);

        for (int i = 0; i < afterDays; i++) {
            dates.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return dates;
    }

    private String formatKsrq(String ksrq) {
        // Reads a yyyyMMdd string and rewrites it in the 年月日 form, with no leading zeros on month
        // and day.
        return Common.getCurrentDateTime(Common.getDateLng(ksrq, "yyyyMMdd"),"yyyy年M月d日");
    }

    /**
     * Fills the summary page viewGroup from trainInfo and refreshes the run calendar. Notices feed
     * TrainRunStateUntils, whose per-date run states go to kCalendar and decide the status line.
     * runFlag must print as an integer: 2 looks ahead for the next running date, 0 reports a stop
     * on mRq, and 1 or any other value hides the status line. It also stores the 候车 and 餐车 texts
     * in hc and cace.
     */
    private void setMoreinfo(final TrainInfo trainInfo, Object runFlag, View viewGroup) {
        long stratTime = System.currentTimeMillis();
        ArrayList<NoticeBlock> notices = null;
        if (trainInfo.noticeStart != 99999) {
            notices = Common.getNotice(getContext(), trainInfo.noticeStart, trainInfo.noticeEnd);
        }

        TrainRunStateUntils trainRunStateUntils = new TrainRunStateUntils();
        ArrayList<TrainRunStateUntils.RunState> trainStateMap = trainRunStateUntils.getTrainStateMap(trainInfo.getBasicYunXingInfo(), notices, trainInfo.yxts);

        LogPrint.v("fuck", "耗时：" + (System.currentTimeMillis() - stratTime));

        kCalendar.setTrainStateMap(trainStateMap);
        kCalendar.refreshView();


        String c = "";
        int run = Integer.parseInt(runFlag.toString());
        switch (run) {
            case 2: {
                // The first running state on or after mRq is shown as its start date, except in
                // two cases. If the overflow setting is on and that date lies more than the
                // configured days after today, or if it falls after the basic info's end date, the
                // 目前停运 text is shown instead. The same text appears when no running state exists.
                TrainRunStateUntils.RunState runState = findFirstRunState(trainStateMap, mRq);
                if (runState != null) {
                    int kxrq = runState.getDate();
                    OverflowTrainSettings overflowTrainSettings = SmApplication.getOverflowTrainSettings();
                    if (overflowTrainSettings.isEnable() && Common.daysBetween(Integer.parseInt(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd")), kxrq) > overflowTrainSettings.getDays()) {
                        c = "目前停运\n近期暂无开行计划";
                    } else if (kxrq > trainInfo.getBasicYunXingInfo().getJsrq()) {
                        c = "目前停运\n近期暂无开行计划";
                    } else {
                        c = formatKsrq(String.valueOf(runState.getDate())) + "开行";
                    }
                } else {
                    c = "目前停运\n近期暂无开行计划";
                }
                break;
            }
            case 0: {
                c = formatKsrq(String.valueOf(mRq)) + "停开";
                break;
            }
            case 1:
            default: {
                c = "开行";
            }
        }

        PJInfo PJ;

        tvHc = (TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_xh);
        tvState = (TextView) viewGroup.findViewById(R.id.zzcx_more_state);

        // The literal 开行 is the only state that hides tvState; every stop text and every
        // future-date text is shown.
        if ("开行".equals(c)) {
            tvState.setVisibility(View.GONE);
        } else {
            tvState.setText(c);
            tvState.setVisibility(View.VISIBLE);
        }

        ((TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_fz)).setText(formatLongStr(trainInfo.FZ, trainInfo.KD));
        ((TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_dz)).setText(formatLongStr(trainInfo.DZ, trainInfo.DD1));
        ((TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_lc)).setText("里程：" + trainInfo.LC + "公里");
        ((TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_ls)).setText(Common.time2humanTime_short(trainInfo.LS));
        TextView tvCace = (TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_cace);
        tvCace.setText("餐车：—");
        // The 餐车 line starts as a dash. A failing lookup keeps the dash and leaves cace unchanged,
        // while an empty result writes a dash to both.
        try {
            String caceInfo = getApp().getDataCenter().getCaceInfo(mRq, trainInfo.caceStart, trainInfo.caceEnd);
            tvCace.setText(String.format("餐车：%s", TextUtils.isEmpty(caceInfo) ? "—" : caceInfo));
            setCace(TextUtils.isEmpty(caceInfo) ? "—" : caceInfo);
        } catch (Exception e) {
        }

        PJ = trainInfo.PJ;

        siteName1 = (TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_sitename_1);
        siteName2 = (TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_sitename_2);
        sitePrice1 = (TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_siteprice_1);
        sitePrice2 = (TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_siteprice_2);
        // When both the hard-seat and soft-seat prices are dashes, the two seat slots show the
        // second-class and first-class prices instead.
        if (PJ.YZ.equals("—") && PJ.RZ.equals("—")) {
            siteName1.setText("二等：");
            sitePrice1.setText(PJ.ED);
            siteName2.setText("一等：");
            sitePrice2.setText(PJ.YD);
        } else {
            siteName1.setText("硬座：");
            sitePrice1.setText(PJ.YZ);
            siteName2.setText("软座：");
            sitePrice2.setText(PJ.RZ);
        }

        // The sleeper prices are joined with "/" in field order, three parts and then two. A
        // result made only of dashes collapses to a single dash.
        String YW = PJ.YWs + "/" + PJ.YWz + "/" + PJ.YWx;
        ((TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_z_yw)).setText("—/—/—".equals(YW) ? "—" : YW);

        String rw = PJ.RWs + "/" + PJ.RWx;

        ((TextView) viewGroup.findViewById(R.id.zzcx_moreinfo_z_rw)).setText("—/—".equals(rw) ? "—" : rw);

        // The 候车 text is looked up for the departure station's CCTK block on the effective date:
        // jjkxrq when above 0, otherwise mRq.
        String hc = getHcInfo(trainInfo.fzCCTKBlock.getCcwz(), trainInfo.fzCCTKBlock.getZmwz(), getKXRQ(mRq, jjkxrq), trainInfo.hcStart, trainInfo.hcEnd);
        tvHc.setText(hc);
        setHc(hc);
    }

    /**
     * Strips full-width spaces from the station name and appends the time. On screens 480 px wide
     * or narrower, names over three characters lose the parentheses, so a four-character name
     * reads name08:00 instead of name(08:00). Shorter names always keep them.
     */
    private String formatLongStr(String zm, String dateTime) {
        String s = zm.replace("　", "");
        if (s.length() > 3) {
            if (Common.screenWidth > 480) {
                return s + "(" + dateTime + ")";
            } else {
                return s + dateTime;
            }
        }
        return s + "(" + dateTime + ")";
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Request code for a date picked in another activity; onActivityResult acts on it only with
     * RESULT_OK.
     */
    final int RCODE_SELECT_DATE = 1001;
    /**
     * Message codes for the handler. Each value must stay distinct, because handleMessage
     * dispatches on msg.what alone.
     */
    final int MSG_Open_Progress = 1793;
    final int MSG_Close_Progress = 1794;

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
    final int MSG_COPY = 288;
    final int MSG_DATE_SELECTED = 289;

    /**
     * Created during field initialization on the thread that builds the activity, which for an
     * activity is the main thread, so it is bound to the main looper. Worker threads and listeners
     * post here so that all view changes run on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_SLIDER_TIP: {
                    // Turns the slider tip off for good: the setting is saved before the tip view
                    // is hidden.
                    getLocalSettings().setShowTrainInfoSliderTip(false);
                    getLocalSettings().saveAll(getContext());
                    pageList.get(0).findViewById(R.id.pnl_slider_tip).setVisibility(View.GONE);
                    break;
                }
                case MSG_GET_TRAIN: {
                    // Starts the background stop query, with the train's own FZ and DZ as the
                    // highlighted region.
                    getTrainInformations(trainCode, getTrainInfo().FZ, getTrainInfo().DZ, mRq);
                    break;
                }
                case MSG_QUERY_TRAIN_OK: {
                    // Binds the list first, then hides the progress bar. The tvJiPiao animation is
                    // scheduled 500 ms later, and only when mJPPrice is non-null.
                    prepareAdapter(listData, Integer.parseInt(msg.getData().getString("start")), Integer.parseInt(msg.getData().getString("end")));
                    pbBusy.setVisibility(View.GONE);

                    if (mJPPrice != null) {
                        handler.sendEmptyMessageDelayed(MSG_ANIMATION_JIPIAO, 500);
                    }

                    break;
                }
                case MSG_Open_Progress: {
                    pbBusy.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_Close_Progress: {
                    pbBusy.setVisibility(View.GONE);
                    break;
                }
                case MSG_QUERY_NO_THIS_TRAIN: {
                    // Hides the progress bar through another message, then shows the not-found
                    // toast.
                    handler.sendEmptyMessage(MSG_Close_Progress);
                    Toast.makeText(getContext(), "没有查询到此车次~", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_DisplayMessage: {
                    String toastStr = msg.getData().getString("msg");
                    Toast toast = Toast.makeText(ActivityTrainInfo.this, toastStr, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                case MSG_ANIMATION_JIPIAO: {
                    tvJiPiao.setVisibility(View.VISIBLE);
                    tvJiPiao.startAnimation(AnimationUtils.loadAnimation(ActivityTrainInfo.this, R.anim.push_left_in));
                    break;
                }
                case MSG_SHOW_AD: {
                    showAd();
                    break;
                }
                case MSG_DATE_CHANGED: {
                    // Uses the calendar's displayed year and month when kCalendar exists, and then
                    // also shows pnl_backto_texture; otherwise it uses the query date. The year is
                    // printed as y % 2000, so a year in the 2000s shows only its last digits.
                    int y = mYear;
                    int m = mMonth;
                    if (kCalendar != null) {
                        y = kCalendar.getCalendarYear();
                        m = kCalendar.getCalendarMonth();
                        pageList.get(1).findViewById(R.id.pnl_backto_texture).setVisibility(View.VISIBLE);
                    }
                    setScheduleText((TextView) findViewById(R.id.tv_tk_title), trainCode, getTrainInfo().FZ, String.format("%d年%d月", y % 2000, m));
                    break;
                }
                case MSG_GET_LEFT_TICKET: {
                    Date date = getBookTicketDate();
                    // Opens the left-ticket screen for the train's own stations when the
                    // Common.getGapCount gap from now to the chosen date is zero or more. A
                    // negative gap shows the 日期选择错误 toast instead.
                    int gap = Common.getGapCount(new Date(), date);
                    if (gap >= 0) {
                        Common.startActivity(getContext(), ActivityLeftTickets.class,
                                new String[]{"fz", "dz", "rq", "ticketType", "train", "fullTrainCode"},
                                new String[]{getTrainInfo().FZ, getTrainInfo().DZ, Common.getCurrentDateTime(date.getTime(), "yyyy-MM-dd"), "0", Common.removeLastZM(getTrainInfo().CC), getTrainInfo().fullTrainNo}
                        );
                    } else {
                        Toast.makeText(getContext(), "日期选择错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // Puts kCalendar into the schedule page. The container is cleared first, so
                // repeated posts never hold two copies.
                case MSG_ADD_SCHEDULE_VIEW: {
                    ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).removeAllViews();
                    ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).addView(kCalendar);

                    break;
                }
                case MSG_DATE_SELECTED: {
                    // Takes the wheel's selected label as the booking date, then reuses the
                    // MSG_GET_LEFT_TICKET path for the range check and the launch.
                    setBookTicketDate(lstDate.getSelectLabel());
                    handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
                    break;
                }
                case MSG_COPY: {
                    // Copies a summary built from the cached hc and cace texts; the toast reports
                    // whether the clipboard write worked.
                    if (getTrainInfo() != null) {
                        String cc = Common.removeLastZM(getTrainInfo().CC);
                        String info = makeCopyinfo(getTrainInfo(), getHc(), getCace());
                        boolean done = Common.snapToClipboard(getContext(), info);
                        Toast.makeText(getContext(), done ? cc + ", 信息已复制到剪切板" : "复制信息失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Builds the clipboard text line by line. It leaves out the 候车 and 餐车 lines when they are
     * empty or a dash, and every price line whose value is a dash or made only of dashes. trim()
     * drops the final newline.
     */
    private String makeCopyinfo(TrainInfo tInfo, String hc, String cace) {
        StringBuilder info = new StringBuilder();
        info.append("车次：" + tInfo.CC + "\n");
        info.append("发站：" + tInfo.FZ + "(" + tInfo.KD + ")" + "\n");
        info.append("到站：" + tInfo.DZ + "(" + tInfo.DD1 + ")" + "\n");
        if (!TextUtils.isEmpty(hc) && !"—".equals(hc)) {
            info.append("候车：" + hc + "\n");
        }
        if (!TextUtils.isEmpty(cace) && !"—".equals(cace)) {
            info.append("餐车：" + cace + "\n");
        }
        info.append("里程：" + tInfo.LC + "公里" + "\n");
        PJInfo PJ = tInfo.PJ;
        if (PJ != null) {
            String yz = PJ.YZ, rz = PJ.RZ, yd = PJ.YD, ed = PJ.ED;
            String YW = PJ.YWs + "/" + PJ.YWz + "/" + PJ.YWx;
            String rw = PJ.RWs + "/" + PJ.RWx;
            if (!yz.equals("—")) {
                info.append("硬座：" + yz + "\n");
            }
            if (!rz.equals("—")) {
                info.append("软座：" + rz + "\n");
            }
            if (!ed.equals("—")) {
                info.append("二等：" + ed + "\n");
            }
            if (!yd.equals("—")) {
                info.append("一等：" + yd + "\n");
            }
            if (!YW.equals("—/—/—")) {
                info.append("硬卧：" + YW + "\n");
            }
            if (!rw.equals("—/—")) {
                info.append("软卧：" + rw + "\n");
            }
        }
        info.append("历时：" + Common.time2humanTime_short(tInfo.LS) + "\n");
        return info.toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_zwd: {
                if (Common.isNetworkConnected(this)) {
                    Common.startActivity(this, ActivityZWD.class, Common.nBundle("cc", Common.removeLastZM(trainCode)));
                } else {
                    Toast.makeText(this, Common.getAppStringById(this, R.string.caution_no_network_v1), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.lyt_xlmap: {
                if (Common.isNetworkConnected(this)) {
                    // The map needs the bound adapter for the highlighted region, so before the
                    // stop query finishes the click does nothing. The stop rows are handed over
                    // through the static Common.trainInfo_ccInfos, not the Intent.
                    if (ccAdapter != null) {
                        Common.trainInfo_ccInfos = listData;
                        int[] region = ccAdapter.getRegion();

                        Common.startActivity(getContext(), ActivityMap.class, Common.nBundle(new String[]{"train", "from", "to"}, new Object[]{trainCode, region[0], region[1]}));
                    }
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network_v1)));
                }

                break;
            }
            case R.id.iv_chazuo: {
                Common.startActivity(getContext(), ActivityIEBrowser.class, Common.nBundle(new String[]{"title", "url", "fixTitle"}, new Object[]{"座位插座", "http://api.railinfo.example:8083/czfb.html", false}));
                break;
            }
            case R.id.btn_details: {
                if (Common.isNetworkConnected(this)) {
                    MobclickAgent.onEvent(getContext(), "ticket_fromTrainInfo");
                    MobclickAgent.onEvent(getContext(), "ticket_fromTrainInfo", "1");

                    View lyt = View.inflate(getContext(), R.layout.dlg_date, null);
                    lstDate = (CycleWheelView) lyt.findViewById(R.id.lv_date);
                    // The wheel starts at yesterday and lists ystsNet + 1 days. The first
                    // selection is the day gap from yesterday to the query date. When a query date
                    // exists (mYear > 0) and matches a label, that label's index is used instead.
                    Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000);
                    // The deprecated Date constructor takes year - 1900 and a 0-based month, hence
                    // the offsets.
                    int after = Common.getGapCount(yesterday, new Date(mYear - 1900, mMonth - 1, mDay));
                    lstDate.setLabels(getDateList(yesterday, getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet() + 1));
                    if (mYear > 0) {
                        int todayIndex = getTodayIndex(lstDate.getLabels(), String.format("%d-%02d-%02d", mYear, mMonth, mDay));
                        if (todayIndex >= 0) {
                            after = todayIndex;
                        }
                    }
                    lstDate.setSelection(after);
                    lstDate.setAlphaGradual(0.6f);
                    lstDate.setDivider(0, 0);
                    lstDate.setSolid(0, 0);
                    lstDate.setLabelColor(0xffcccccc);
                    lstDate.setLabelSelectColor(0xff333333);

                    // Confirming posts MSG_DATE_SELECTED to the handler, which then reads the
                    // wheel's selection.
                    Common.showDialog(getContext(), String.format("%s 乘车日期", Common.removeLastZM(trainCode)), lyt, "确定", Common.nMessage(MSG_DATE_SELECTED), "取消", null, true, null, handler);

                } else {
                    Toast.makeText(this, Common.getAppStringById(this, R.string.caution_no_network_v1), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.lyt_jiaolu: {
                if (getTrainInfo() != null) {
                    if (Common.isNetworkConnected(this)) {
                        // The 交路 screen opens only when the server setting allows it; otherwise
                        // the click is ignored without a message.
                        if (getApp().getSVRSettings().getJiaoLuSettings().isAdEnable()) {
                            final String train = Common.removeLastZM(trainCode);
                            showJiaoLu(train);
                        }
                    } else {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network_v1)));
                    }
                }
                break;
            }
            case R.id.lyt_qhxs: {
                if (getTrainInfo() != null) {
                    // In big-font mode the click flips pnl_ex's visibility together with the
                    // stored mode, where 0 shows it. In the classic layout it flips
                    // ccAdapterDisplayMode, redraws the adapter if one is bound, and stores the
                    // new mode. Either way saveAll keeps the choice.
                    if (isBigFontMode()) {
                        if (getLocalSettings().getCcxqCCdisplayMode() == 0) {
                            findViewById(R.id.pnl_ex).setVisibility(View.GONE);
                            getLocalSettings().setCcxqCCdisplayMode(1);
                        } else {
                            findViewById(R.id.pnl_ex).setVisibility(View.VISIBLE);
                            getLocalSettings().setCcxqCCdisplayMode(0);
                        }
                        getLocalSettings().saveAll(getContext());
                    } else {

                        setCcAdapterDisplayMode(getCcAdapterDisplayMode() == 0 ? 1 : 0);
                        if (ccAdapter != null) {
                            changeCCDisplayMode(getCcAdapterDisplayMode());
                            ccAdapter.notifyDataSetChanged();
                        }

                        getLocalSettings().setCcxqCCdisplayMode(getCcAdapterDisplayMode());
                        getLocalSettings().saveAll(this);
                    }
                }
                break;
            }
            case R.id.pnl_slider_tip: {
                handler.sendEmptyMessage(MSG_CLOSE_SLIDER_TIP);
                break;
            }
            case R.id.btn_copy: {
                handler.sendEmptyMessage(MSG_COPY);
                break;
            }
            case R.id.pnl_czcc: {
                // The station name is the row's text, trimmed and without the ← mark. Area 13
                // makes gotoWhere take the ActivityBaiKe path.
                String zm = ((TextView) v.findViewById(R.id.BJ_CCCX_Scr2_cz)).getText().toString().trim().replace("←", "");
                gotoWhere(zm, 13, true);
                break;
            }
        }

    }

    /**
     * Returns the first position whose yyyy-MM-dd text equals todayStr, or -1 if none does.
     * todayStr must use a zero-padded month and day, as the caller's format does.
     */
    public int getTodayIndex(List<Date> list, String todayStr) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (Common.getCurrentDateTime(list.get(i).getTime(), "yyyy-MM-dd").equals(todayStr)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fills each row's 候车 text from its CCTK position on the effective date, once per activity.
     * Later calls return at once because hcInfoLoaded stays true.
     */
    public void updateCCCXAdapterItemHcInfo() {
        if (!isHcInfoLoaded()) {
            LogPrint.v("fuck", "need load hcinfo");
            for (int i = 0; i < listData.size(); i++) {
                listData.get(i).setHcInfo(getHcInfo(listData.get(i).getCctkWz(), getKXRQ(mRq, jjkxrq), getTrainInfo().hcStart, getTrainInfo().hcEnd));
            }
            setHcInfoLoaded(true);
        }
    }

    /**
     * Applies notices to the stops in place and returns the same list; null notices leave it
     * unchanged. Stops are keyed by their Short Ext2 code and matched to each notice's station
     * code. A notice applies only when the date at that stop (rq advanced by the stop's TS days)
     * lies within its start and end dates. Command 52 rewrites the times once per stop, guarded by
     * findP, 50 sets findQ through ZZCXCenter.confirmFindQ, and 51 sets findR. A stop already
     * flagged findQ, or flagged findR when the command is 50, is skipped.
     */
    public ArrayList<CCItem> updateStationInfos(ArrayList<NoticeBlock> notices, ArrayList<CCItem> mCCItems, int rq) {
        if (notices != null) {
            // When two stops share an Ext2 code, only the last one stays in the map.
            HashMap<Short, CCItem> hashMap = new HashMap<Short, CCItem>();
            int aSize = mCCItems.size();
            for (int i = 0; i < aSize; i++) {
                CCItem mItem = mCCItems.get(i);
                hashMap.put((Short) mItem.Ext2, mItem);
            }
            for (int i = 0; i < notices.size(); i++) {
                NoticeBlock notice = notices.get(i);
                CCItem item = hashMap.get(notice.getZmhz());
                if (item != null) {
                    int rqOnThisStation = DateUtils.dayOfTomorrow(rq, item.TS);
                    if (rqOnThisStation >= notice.getKsrq() && rqOnThisStation <= notice.getJsrq()) {
                        int cmd = notice.getCommand();
                        if (item.findQ || (item.findR && cmd == 50)) {
                            continue;
                        }
                        if (cmd == 52 && !item.findP) {
                            // At the first stop both times take the notice's departure time, and
                            // at the last stop both take its arrival time. So the end stops keep
                            // equal arrival and departure values, while middle stops take each
                            // field separately.
                            if (item.number == 0) {
                                item.DD = notice.getKd();
                                item.KD = notice.getKd();
                            } else if (item.number == aSize - 1) {
                                item.DD = notice.getDd();
                                item.KD = notice.getDd();
                            } else {
                                item.DD = notice.getDd();
                                item.KD = notice.getKd();
                            }
                        }
                        if (cmd == 52) {
                            item.findP = true;
                        } else if (cmd == 50) {
                            int newRq  = rq;
                            // getTrainInfo() and trainInfo are the same field. When its FZ differs
                            // from SFZ and the stop is on a later day, the date is moved back by
                            // TS days before confirmFindQ.
                            if(!getTrainInfo().FZ.equals(trainInfo.SFZ)  && item.TS > 0) {
                                newRq  = DateUtils.dayOfTomorrow(rq,item.TS* -1);
                            }
                            item.findQ = ZZCXCenter.confirmFindQ(notice, newRq , item.TS);
                        } else if (cmd == 51) {
                            item.findR = true;
                        }
                        // Writes back at item.number, so each stop's number must equal its
                        // position in the list.
                        mCCItems.set(item.number, item);
                    }
                }
            }
        }
        return mCCItems;
    }

    /**
     * Builds the two header pages and the run calendar and wires up the pager. It also installs a
     * touch listener that turns a tap on the pager into a copy. When the saved header mode is not
     * 0, the calendar is placed in page 1 at once.
     */
    private void iniViewPager() {
        pageList = new ArrayList<View>();
        pageList.add(View.inflate(getContext(), R.layout.pager_traininfo_xq, null));
        pageList.add(View.inflate(getContext(), R.layout.pager_traininfo_schedule, null));

        kCalendar = new KCalendar(getContext(), getTrainInfo(), mYear, mMonth, mDay);
        // Each month change in the calendar posts MSG_DATE_CHANGED, which retitles the schedule
        // page from the calendar's own year and month.
        kCalendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                handler.sendEmptyMessage(MSG_DATE_CHANGED);
            }
        });

        setScheduleText((TextView) pageList.get(1).findViewById(R.id.tv_tk_title), trainCode, getTrainInfo().FZ, String.format("%d年%d月", mYear % 2000, mMonth));
        if (getLocalSettings().getTrainInfoHeaderMode() == 0) { //延迟加入运行图视图
            handler.sendEmptyMessageDelayed(MSG_ADD_SCHEDULE_VIEW, 1000);
        } else {
            ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).removeAllViews();
            ((ViewGroup) pageList.get(1).findViewById(R.id.pnl_calendar)).addView(kCalendar);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager2);
        viewPager.setAdapter(new CustomPagerAdapter(ActivityTrainInfo.this, pageList));
        // onCreate sets the page again after this call, mapping every non-zero mode to page 1.
        viewPager.setCurrentItem(getLocalSettings().getTrainInfoHeaderMode());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling towards page 1 retires the slider tip for good. The header mode is
                // saved on every scroll callback, so the page last scrolled through is the one
                // remembered.
                if (position == 1 && getLocalSettings().isShowTrainInfoSliderTip()) {
                    handler.sendEmptyMessage(MSG_CLOSE_SLIDER_TIP);
                }
                getLocalSettings().setTrainInfoHeaderMode(position == 0 ? 0 : 1);
                getLocalSettings().saveAll(getContext());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        try {
            // Falls back to a 10-pixel slop if the system value can't be read.
            mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        } catch (Exception e) {
            mTouchSlop = 10;
        }
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            float x, y;
            int touchFlag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A gesture counts as a tap when it had no move, or when its last move was under
                // mTouchSlop sideways and at least as far sideways as vertically. On release, a
                // tap posts MSG_COPY. With a slop of 16, a last move of 5 px across and 2 px down
                // is a tap, but 30 px across, or 1 px across and 3 px down, is not. Returning
                // false lets the pager still page.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        float xDiff = Math.abs(event.getX() - x);
                        float yDiff = Math.abs(event.getY() - y);

                        if ((xDiff < mTouchSlop && xDiff >= yDiff)) {
                            touchFlag = 0;
                        } else {
                            touchFlag = -1;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {

                        touchFlag = 0;
                        x = event.getX();
                        y = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (touchFlag == 0) {
                            handler.sendEmptyMessage(MSG_COPY);
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Applies the stop-list mode to the views. Big-font mode always needs the 候车 texts. The
     * classic adapter needs them only in mode 1; it receives the mode, and the pnl_mode_0 and
     * pnl_mode_1 headers are toggled to match. The casts hold because prepareAdapter builds a
     * CCCXClassicAdapter exactly when big-font mode is off.
     */
    private void changeCCDisplayMode(int mode) {
        if (isBigFontMode()) {
            updateCCCXAdapterItemHcInfo();
        } else {
            if (getCcAdapterDisplayMode() == 1) {
                updateCCCXAdapterItemHcInfo();
            }
            ((CCCXClassicAdapter) ccAdapter).setMode(mode);
            findViewById(R.id.pnl_mode_0).setVisibility(((CCCXClassicAdapter) ccAdapter).getMode() == 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.pnl_mode_1).setVisibility(((CCCXClassicAdapter) ccAdapter).getMode() == 0 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Looks up the 候车 text in the data center. An empty result or any exception gives a dash, and
     * the result is trimmed.
     */
    public String getHcInfo(int ccwz, int zmwz, int rq, int hcStart, int hcEnd) {
        String c = "—";
        try {
            c = getApp().getDataCenter().getHCInfo(ccwz, zmwz, rq, hcStart, hcEnd);
            if (TextUtils.isEmpty(c)) {
                c = "—";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c.trim();
    }

    public String getHcInfo(int cctkWz, int rq, int hcStart, int hcEnd) {
        // Resolves the stop's CCTK entry to its train and station positions, then hands them to
        // the five-argument lookup.
        CCTKBlock cctk = new CCTKBlock(getDataCenter().getCCTK().get(cctkWz));
        return getHcInfo(cctk.getCcwz(), cctk.getZmwz(), rq, hcStart, hcEnd);
    }

    /**
     * Opens ActivityJiPiao with the start city, destination and date stored as tags on the clicked
     * view. Each tag must be set, since toString is called on it.
     */
    public void onHeaderClick(View view) {//机票头部
        String fz = view.getTag(R.id.tag_fz).toString();
        String dz = view.getTag(R.id.tag_dz).toString();
        String rq = view.getTag(R.id.tag_rq).toString();
        Common.startActivity(this, ActivityJiPiao.class,
                new String[]{"startCity", "destCity", "rq"},
                new String[]{fz, dz, rq});
    }

    public void onOtherTicketAreaClick(View view) {//其它订票引导视图
        // Reuses the tags of pnl_today, so this area opens the same screen as the header.
        onHeaderClick(findViewById(R.id.pnl_today));
    }


    public ArrayList<CCItem> getTrainCCItems() {
        // Never returns null: an empty list is created on first access.
        if (trainCCItems == null) {
            trainCCItems = new ArrayList<CCItem>();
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

    public String getHc() {
        return hc;
    }

    public void setHc(String hc) {
        this.hc = hc;
    }

    public String getCace() {
        return cace;
    }

    public void setCace(String cace) {
        this.cace = cace;
    }

    /**
     * Layout mode 3 counts as big-font mode everywhere in this activity, including
     * prepareAdapter's own copy of this test.
     */
    public boolean isBigFontMode() {
        return getLocalSettings().getMobileLayoutMode() == 3;
    }

    public Date getBookTicketDate() {
        if (bookTicketDate == null) {
            bookTicketDate = new Date();
        }
        return bookTicketDate;
    }

    public void setBookTicketDate(Date bookTicketDate) {
        this.bookTicketDate = bookTicketDate;
    }

    /**
     * Chooses the effective run date: jjkxRq when positive, otherwise queryRq.
     */
    public int getKXRQ(int queryRq, int jjkxRq) {
        if (jjkxRq > 0) {
            return jjkxRq;
        }
        return queryRq;
    }

    String[] listRQ = null;
    String[] listPrice = null;
    TextView tvJiPiao = null;
    View vfooterFill;

    /**
     * Finds the first 交路 entry in the data center where some "#"-separated segment, expanded by
     * flipTrains, contains train. It then queries each segment and opens ActivityJiaoLu with the
     * annotated list, the segment index of train, the 担当 name and the entry's train type. When no
     * entry matches, a toast says none was found.
     */
    public void showJiaoLu(String train) {
        boolean finded = false;
        int index = 0;

        for (int i = 0; i < getApp().getDataCenter().getJiaoLu().size(); i++) {
            String[] trains = getApp().getDataCenter().getJiaoLu().get(i).getTrains().split("#");
            for (int j = 0; j < trains.length; j++) {
                if (flipTrains(trains[j]).contains(train)) {
                    finded = true;
                    break;
                }
            }
            if (finded) {
                index = i;
                break;
            }
        }

        if (finded) {
            final JiaoLu jiaolu = getApp().getDataCenter().getJiaoLu().get(index);

            queryCC(trainsTofullString(jiaolu.getTrains()), new OnBaseListener() {
                @Override
                public void finish(Object obj) {
                    // Runs on whichever thread queryCC calls finish from; here that is its worker
                    // thread.
                    String ddj = getApp().getDataCenter().getDDJ().get(getTrainInfo().DDJ);
                    String cx = jiaolu.getTrainType();
                    ArrayList<String> trains = trainsTofullString(jiaolu.getTrains());
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("list", (ArrayList<String>) obj);
                    bundle.putInt("index", indexOfTrains(trains, train));
                    bundle.putString("train", train);
                    bundle.putString("ddj", ddj);
                    bundle.putString("cx", cx);
                    Common.startActivity(getContext(), ActivityJiaoLu.class, bundle);
                }
            });

        } else {
            Common.showToast(getContext(), String.format("没有查询到 %s 的交路图", train));
        }
    }

    /**
     * Expands a segment such as G100/1 into full codes. The first part is kept, and each later
     * part replaces the same number of trailing characters of the first, so 1 becomes G10 + 1 =
     * G101. A later part that is empty, or not shorter than the first, is logged and dropped.
     */
    private ArrayList<String> flipTrains(String train) {
        ArrayList<String> list = new ArrayList<String>();
        String[] parts = train.split("/");
        String mainTrainCode = "";
        int flen = 0;
        for (int i = 0; i < parts.length; i++) {
            if (i == 0) {
                mainTrainCode = parts[0];
                flen = mainTrainCode.length();
                list.add(mainTrainCode);
            } else {
                int subIndex = mainTrainCode.length() - parts[i].length();
                if (subIndex > 0 && subIndex <= flen - 1) {
                    list.add(mainTrainCode.substring(0, subIndex) + parts[i]);
                } else {
                    LogPrint.v("fuck", "jlb 数据有错误，请注意！！！" + mainTrainCode);
                }
            }
        }
        return list;
    }

    /**
     * 按"#"拆分交路，每段展开为完整车次并以"/"连接
     *
     * @param trains
     * @return 每段对应的完整车次串
     */
    private ArrayList<String> trainsTofullString(String trains) {
        // For example, "G100/1#G102" gives ["G100/G101", "G102"].
        String[] parts = trains.split("#");
        ArrayList<String> list1 = new ArrayList<String>();
        for (int i = 0; i < parts.length; i++) {
            ArrayList<String> list = flipTrains(parts[i]);
            list1.add(listToString(list, '/'));
        }
        return list1;
    }

    /**
     * Joins the items' string forms with separator between them; an empty list gives an empty
     * string.
     */
    public String listToString(List list, char separator) {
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
     * Returns a segment's index when the whole segment equals train. When only one of its "/"
     * parts matches, it returns that segment's index as well. The first matching segment wins.
     */
    private int indexOfTrains(ArrayList<String> trains, String train) {
        // Stays -1 when neither a whole segment nor any of its parts equals train.
        int index = -1;
        for (int i = 0; i < trains.size(); i++) {
            if (trains.get(i).equals(train)) {
                index = i;
                break;
            } else {
                String[] tmp = trains.get(i).split("/");
                for (int j = 0; j < tmp.length; j++) {
                    if (tmp[j].equals(train)) {
                        return i;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Runs the lookups on one new thread, using each entry's first "/" part as the query code. A
     * result rewrites that entry in place as code(FZ KD - ZDZ DD1), and entries without a result
     * keep their text. The listener is called from this thread with the same list when the loop
     * reaches the last index, so an empty list never calls it.
     */
    public void queryCC(final ArrayList<String> trainList, final OnBaseListener onBaseListener) {
        new Thread() {
            public void run() {
                for (int i = 0; i < trainList.size(); i++) {
                    final int listIndex = i;
                    new CCCXFactory(trainList.get(i).split("/")[0], 0, getContext(), new IOnQueryEvent() {
                        public void onCompleted(ArrayList<TrainInfo> cclist, ArrayList<ArrayList<CCItem>> details) {
                            if (cclist != null && cclist.size() > 0) {
                                TrainInfo trainInfo = cclist.get(0);
                                trainList.set(listIndex, String.format("%s(%s %s - %s %s)", trainList.get(listIndex), trainInfo.FZ, trainInfo.KD, trainInfo.ZDZ, trainInfo.DD1));
                            }
                        }
                    });
                    if (i == trainList.size() - 1) {
                        onBaseListener.finish(trainList);
                    }
                }
            }
        }.start();
    }

    Object runflag;//运行标志，取自oriEx1

    public Object getRunflag() {
        return runflag;
    }

    public void setRunflag(Object runflag) {
        this.runflag = runflag;
    }

    /**
     * Returns the first state in list order that runs and is dated on or after minRq, or null. If
     * the states are out of date order, the earliest match in the list is returned, not the
     * earliest date.
     */
    public TrainRunStateUntils.RunState findFirstRunState(ArrayList<TrainRunStateUntils.RunState> trainStateMap, int minRq) {
        TrainRunStateUntils.RunState result = null;
        for (TrainRunStateUntils.RunState runState : trainStateMap) {
            if (runState.getDate() >= minRq && runState.isRun()) {
                result = runState;
                break;
            }
        }
        return result;
    }

    /**
     * Each row carries its listData index as the tag of its BJ_CCCX_Scr2_zx text view. The footer
     * was added as not selectable, so it raises no item clicks. A click opens ActivityCCCZ for
     * that stop.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            TextView tv = (TextView) arg1.findViewById(R.id.BJ_CCCX_Scr2_zx);
            int index = (int) tv.getTag();
            String zm = listData.get(index).getZm();
            gotoWhere(zm, 0, true);
        }
    };
}
