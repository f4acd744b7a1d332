/*
 * Shows the trains available between two stations on one date and lets the user tick which ones to
 * keep, returning the ticked train codes to the calling activity. iniViews reads the stations,
 * date, hour window and any earlier selection from the launching Intent, then posts
 * MSG_UNION_QUERY to the main-thread handler. That message fills the filter, and
 * MSG_GET_LEFT_TICKET starts a background request through the shared H12306 helper. The helper
 * reports back through iNetWorkHandler, registered in onResume, which stores the parsed list in
 * alYPInfo and posts messages. MSG_GET_READY then filters that list and binds it to the ListView
 * with one selection flag per row. Status flags and alYPInfo share row indexes, so the Done button
 * can pair them back into train codes.
 */
package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.QPCCSelectorAdapter;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

public class ActivityQPCCSelector extends BaseActivity implements View.OnClickListener {
    final int RCODE_DATEPICKER = 2305;

    /**
     * Message codes for the handler below; each case switches on one of these, so every value must
     * stay distinct.
     */
    final int MSG_Open_Progress = 4097;
    final int MSG_Close_Progress = 4098;
    final int MSG_DisplayMessage = 4099;
    final int MSG_UNION_QUERY = 4100;
    final int MSG_DISPLAY_TICKETS = 4101;
    final int MSG_GET_LEFT_TICKET = 4102;
    final int MSG_GET_LEFT_TICKET_OK = 4103;
    final int MSG_GET_LEFT_TICKET_FAIL = 4104;
    final int MSG_SHOW_MESSAGE_DIALOG = 4105;
    /**
     * Evaluates to 289, which stays clear of the 4097 to 4105 range and of 1795.
     */
    final int MSG_GET_READY = 17 * 17;
    final int MSG_CLOSE_ME = 1795;

    /**
     * Built on the first progress request and reused afterwards, so repeated opens never stack
     * several dialogs.
     */
    Dialog dlgWaitting = null;

    ListView lvResults = null;

    /**
     * Latest date allowed for a query, computed in iniViews; if that computation throws, it keeps
     * whatever value it had reached.
     */
    Calendar maxCalendar;
    String fz;
    String dz;
    /**
     * Replaced wholesale by onFinish and then filtered in place by combinYPinfo; row i of the
     * adapter's status list refers to element i here.
     */
    ArrayList<YPInfo> alYPInfo = null;
    QPCCSelectorAdapter h12306Adapter;
    Calendar calToday = null;
    FilterCondition filter;
    int orderIndex;
    int selectedIndex;
    TitleBarView titleBarView;
    /**
     * First characters of train codes to keep; null turns the train-type filter off entirely in
     * combinYPinfo.
     */
    HashSet<Character> trainFilter;
    /**
     * Whole hours; getTimeRange turns them into minutes of the day.
     */
    int timeStart;
    int timeEnd;
    boolean selectedAll;
    /**
     * Train codes ticked earlier, taken from the Intent and used only to preselect rows; null
     * means none are preselected.
     */
    ArrayList<String> selectedTrains;
    String mRq;
    TextView tvTrainCounter;
    ImageView chkAll;
    int mPassengerType = 0;
    /**
     * Cleared when a query starts and set on success, so MSG_GET_READY does nothing for a query
     * that has not finished well.
     */
    boolean ypSearchReady;

    /**
     * Runs on the main thread, so network threads and callbacks post messages here instead of
     * touching views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strMessage;
            switch (msg.what) {
                case MSG_Open_Progress:
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    // A missing or empty text hides the message line, leaving only the spinner
                    // visible.
                    strMessage = msg.getData().getString("msg");
                    if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    }
                    if (!dlgWaitting.isShowing())
                        dlgWaitting.show();
                    break;
                // Cancelling a dialog that was never created is skipped, because a close can
                // arrive before any open.
                case MSG_Close_Progress:
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                    break;
                case MSG_DisplayMessage:
                    String toastStr = msg.getData().getString("msg");
                    Toast toast = SDToast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case MSG_UNION_QUERY:
                    ypSearchReady = false;
                    // With timeStart 6 and timeEnd 18 this yields 360 and 1080 minutes, which
                    // become the filter bounds.
                    int[] times = getTimeRange(getTimeStart(), getTimeEnd());
                    getFilter().TimeFrom = times[0];
                    getFilter().TimeTo = times[1];
                    // Stored as yyyyMMdd while the request below sends yyyy-MM-dd; both are taken
                    // from the same calToday.
                    getFilter().DATE = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd");
                    handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
                    break;
                // mRq is kept so the query date stays readable after the request has been sent.
                case MSG_GET_LEFT_TICKET: {
                    mRq = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd");
                    requestYuPiaoInfosNoPayLoad(getFz(), getDz(), mRq);
                }
                break;
                // Clears the list so rows from an earlier query do not stay on screen next to the
                // error.
                case MSG_GET_LEFT_TICKET_FAIL:
                    lvResults.setAdapter(null);
                    Common.showDialog(getContext(), null, (String) msg.obj, null, null, null);
                    break;
                case MSG_SHOW_MESSAGE_DIALOG:
                    Common.showDialog(getContext(), null, (String) msg.obj, null, null, null);
                    break;
                case MSG_GET_LEFT_TICKET_OK:
                    ypSearchReady = true;
                    handler.sendEmptyMessage(MSG_GET_READY);
                    break;
                case MSG_GET_READY:
                    if (ypSearchReady) {
                        // combinYPinfo removes rows from alYPInfo itself, so the adapter is given
                        // the already filtered list.
                        alYPInfo = combinYPinfo(alYPInfo, getFilter());
                        if (alYPInfo.size() > 0) {
                            h12306Adapter = new QPCCSelectorAdapter(getContext(), alYPInfo);
                            // Rebuilds the selection flags from the codes passed in; this means
                            // each fresh result set starts from the caller's choice, not from the
                            // last taps.
                            ArrayList<Boolean> defaultStatus = fillTrainSelected(alYPInfo, getSelectedTrains());
                            h12306Adapter.setStatus(defaultStatus);
                            lvResults.setAdapter(h12306Adapter);
                            lvResults.setOnItemClickListener(mOnItemClickListener);
                            // The count is taken after filtering, so 12 remaining trains show 12
                            // even if the server returned more.
                            tvTrainCounter.setText(String.format("(共%d次列车)", alYPInfo.size()));
                            findViewById(R.id.pnl_select_all).setVisibility(View.VISIBLE);
                        } else {
                            lvResults.setAdapter(null);
                        }
                    }
                    break;
                case MSG_CLOSE_ME:
                    ActivityQPCCSelector.this.finish();
                    break;

            }
        }

        ;
    };
    /**
     * Taps flip that row's flag; unticking any row also clears select-all, while ticking the last
     * unticked row leaves select-all off.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes both the status list and alYPInfo, which stay the same length
            // because both come from the same filtered list.
            boolean newStatus = !(boolean) h12306Adapter.getStatus().get(position);
            h12306Adapter.getStatus().set(position, newStatus);
            if (!newStatus) {
                setSelectedAll(false);
                chkAll.setSelected(false);
            }
            h12306Adapter.notifyDataSetInvalidated();
        }
    };
    /**
     * Callbacks from the shared H12306 helper; each one only posts to the handler, so the views
     * are updated on the main thread.
     */
    INetWorkHandler iNetWorkHandler = new INetWorkHandler() {
        @Override
        public void onStart() {
            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", getFz() + " - " + getDz()));
        }

        @Override
        public void onSuccess(HttpResponse Hresponse) {

        }

        // A UException supplies its own message; any other exception falls back to the generic
        // server-busy text.
        @Override
        public void onFailure(Exception error) {
            handler.sendEmptyMessage(MSG_Close_Progress);
            String mFailureInformation = "服务器忙,请稍候再试!";
            if (error instanceof UException) {
                mFailureInformation = error.getLocalizedMessage();
            }
            handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_FAIL, mFailureInformation));
        }

        // Closes the progress dialog first, then acts only on a DONE state; other states just
        // close the dialog without showing a result.
        @Override
        public void onFinish(ActionMsg msg) {
            handler.sendEmptyMessage(MSG_Close_Progress);
            if (msg.getState() == ActionMsg.ActionState.DONE) {
                ArrayList<YPInfo> ypInfos = H12306Constructor.getYPInfo(msg);
                // A null or empty parse result raises the no-tickets dialog and leaves the
                // previous alYPInfo untouched.
                if (ypInfos != null && ypInfos.size() > 0) {
                    alYPInfo = ypInfos;
                    handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_OK);
                } else {
                    handler.sendMessage(Common.nMessage(MSG_SHOW_MESSAGE_DIALOG, "无余票信息"));
                }
            }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qp_cc_selector);

        iniViews();
    }

    /**
     * Re-registers this activity's callbacks on each resume, because the H12306 helper is shared
     * and another screen may have replaced them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
    }

    /**
     * Reads the Intent and builds the views, then sends the first query; the select-all row stays
     * hidden until a non-empty result arrives.
     */
    public void iniViews() {
        setSelectedTrains(getIntent().getStringArrayListExtra("selectedTrains"));

        tvTrainCounter = findViewById(R.id.tv_select_all);
        chkAll = findViewById(R.id.iv_select_all);
        lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets);

        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        titleBarView.setLeftText("车次选择");
        titleBarView.getRightImageButton().setImageButton(0, "完成", this);
        findViewById(R.id.pnl_select_all).setVisibility(View.GONE);

        setFz(getIntent().getStringExtra("fz"));
        setDz(getIntent().getStringExtra("dz"));
        // An unparsable or absent rq leaves calToday unset, so getCalToday later falls back to the
        // current time.
        setCalendarDate(getIntent().getStringExtra("rq"));
        setTimeStart(getIntent().getIntExtra("timeStart", 0));
        // Defaults of 0 and 24 map to 0 and 1440 minutes, the exact bounds for which combinYPinfo
        // skips time filtering.
        setTimeEnd(getIntent().getIntExtra("timeEnd", 24));
        setSelectedAll(false);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            maxCalendar = Calendar.getInstance();
            maxCalendar.setTime(sdf.parse(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd")));
            // Parsing today's yyyy-MM-dd string drops the time of day; adding getYstsNet() minus
            // one days means a value of 15 gives today plus 14.
            maxCalendar.add(Calendar.DATE, getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet() - 1);
        } catch (Exception e) {
        }

        handler.sendEmptyMessage(MSG_UNION_QUERY);
    }

    /**
     * tv_tip re-runs the query, the right title button returns the selection, and pnl_select_all
     * toggles every row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tip:
                handler.sendEmptyMessage(MSG_UNION_QUERY);
                break;
            // If no result was ever shown the Intent carries no extra; when every row is ticked
            // getSelectedTrains puts null.
            case R.id.pnl_btn_rigth: {
                Intent ida = new Intent();
                if (h12306Adapter != null) {
                    ida.putStringArrayListExtra("selectedTrains", getSelectedTrains(alYPInfo, h12306Adapter.getStatus()));
                }
                this.setResult(Activity.RESULT_OK, ida);
                finish();
            }
            break;
            // Flips the flag once and then writes that single value into every row, so mixed
            // selections become all on or all off.
            case R.id.pnl_select_all: {
                setSelectedAll(!isSelectedAll());
                chkAll.setSelected(isSelectedAll());
                if (h12306Adapter != null && h12306Adapter.getStatus() != null) {
                    for (int i = 0; i < h12306Adapter.getStatus().size(); i++) {
                        h12306Adapter.getStatus().set(i, isSelectedAll());
                    }
                    h12306Adapter.notifyDataSetInvalidated();
                }
            }
            break;
        }
    }

    // Returns null when every train is selected
    private ArrayList<String> getSelectedTrains(ArrayList<YPInfo> alYPInfo, ArrayList<Boolean> status) {
        // Walks both lists by the same index, so status must be at least as long as alYPInfo.
        ArrayList<String> trains = new ArrayList<>();
        for (int i = 0; i < alYPInfo.size(); i++) {
            if (status.get(i)) {
                trains.add(alYPInfo.get(i).getTrain());
            }
        }
        // With three trains and two ticked this returns those two codes; with all three ticked the
        // sizes match and the method returns null.
        if (trains.size() == alYPInfo.size()) {
            return null;
        }
        return trains;
    }

    /**
     * Builds one flag per train, true when its code is in trains; for trains G1, D2, K3 and a
     * selection of D2 the result is false, true, false.
     */
    private ArrayList<Boolean> fillTrainSelected(ArrayList<YPInfo> alYPInfo, ArrayList<String> trains) {
        // Only the keys matter, so duplicate codes in trains collapse, and a null list leaves
        // every flag false.
        HashMap<String, String> hashMap = new HashMap<>();
        if (trains != null) {
            for (int i = 0; i < trains.size(); i++) {
                hashMap.put(trains.get(i), null);
            }
        }
        ArrayList<Boolean> status = new ArrayList<>();
        for (int i = 0; i < alYPInfo.size(); i++) {
            status.add(hashMap.containsKey(alYPInfo.get(i).getTrain()));
        }
        return status;
    }

    /**
     * Turns hours into minutes of the day; 24 becomes 1440, which covers times up to 24:00.
     */
    private int[] getTimeRange(int timeStart, int timeEnd) {
        return new int[]{timeStart * 60, timeEnd * 60};
    }

    /**
     * Removes rows from yplist in place and returns the same list. Time and train-type filters run
     * only when filter is non-null, while rows whose isTy() is true are always dropped.
     */
    private ArrayList<YPInfo> combinYPinfo(ArrayList<YPInfo> yplist, FilterCondition filter) {
        if (filter != null) {
            // Skips the time pass for the full-day range of 0 to 1440 minutes.
            if (filter.TimeFrom != 0 || filter.TimeTo != 1440) {
                Iterator<YPInfo> iter = yplist.iterator();
                while (iter.hasNext()) {
                    YPInfo ypInfo = iter.next();
                    // Reads the hour from characters 0 and 1 and the minute from 3 and 4, so 08:35
                    // gives 8 * 60 + 35 = 515. Both bounds are inclusive.
                    int h = Integer.parseInt(ypInfo.getFs().substring(0, 2));
                    int m = Integer.parseInt(ypInfo.getFs().substring(3, 5));
                    int _time = h * 60 + m;
                    if (!(_time >= filter.TimeFrom && _time <= filter.TimeTo)) {
                        iter.remove();
                    }
                }
            }

            // Compares only the first character of the train code, so a G-prefixed train is kept
            // only when 'G' is in the set.
            if (getTrainFilter() != null) {
                Iterator<YPInfo> iter = yplist.iterator();
                while (iter.hasNext()) {
                    YPInfo ypInfo = iter.next();
                    char ch = ypInfo.getTrain().charAt(0);
                    if (!getTrainFilter().contains(ch)) {
                        iter.remove();
                    }
                }
            }
        }

        if (yplist != null) {
            Iterator<YPInfo> iter = yplist.iterator();
            while (iter.hasNext()) {
                YPInfo ypInfo = iter.next();
                if (ypInfo.isTy()) {
                    iter.remove();
                }
            }
        }

        return yplist;
    }

    /**
     * Fetches the data on its own thread with a direct HTTP POST and builds train-keyed YPInfo
     * entries. It reports problems as toasts and closes the progress dialog 500 ms after it
     * finishes, whether it succeeds or fails.
     */
    public void getYPFromServer(final String fz, final String dz, final String rq, final String url) {
        new Thread() {
            @Override
            public void run() {
                handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在获取%s余票信息", rq)));
                HashMap<String, YPInfo> pYPInfos = null;
                String sDate = Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");
                // The day offset is computed by Common.daysBetween from today's yyyyMMdd to rq
                // with its dashes removed, and is sent as the third form value.
                int array_size = Common.daysBetween(sDate, rq.replace("-", ""));
                String[] values = {fz, dz, Integer.toString(array_size)};
                String data = Common.httpPOST(getContext(), url, new String[]{"s_station", "e_station", CityAdapter.dayParams}, values);

                try {
                    if (data != null) {
                        // Takes the first space-prefixed JSON array of objects in the response;
                        // the pattern is greedy, so it spans to the last closing bracket. No match
                        // leaves pYPInfos null.
                        Pattern pattern = Pattern.compile(" \\[\\{.*\\}\\]");
                        Matcher matcher = pattern.matcher(data);
                        if (matcher.find()) {
                            JSONArray array = new JSONArray(matcher.group());
                            int aSize = array.length();
                            pYPInfos = new HashMap<String, YPInfo>(aSize);
                            for (int i = 0; i < aSize; i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                YPInfo ypInfo = new YPInfo();
                                ypInfo.setTrain(obj.getString("train_num"));
                                ypInfo.setLeftYd(obj.getString("yd"));
                                ypInfo.setLeftYz(obj.getString("yz"));
                                ypInfo.setLeftEd(obj.getString("ed"));
                                ypInfo.setLeftWz(obj.getString("wz"));
                                ypInfo.setLeftRz(obj.getString("rz"));
                                ypInfo.setLeftYw(obj.getString("yw"));
                                ypInfo.setLeftRw(obj.getString("rw"));
                                ypInfo.setLeftSw(obj.getString("sw"));
                                ypInfo.setLeftTd(obj.getString("td"));
                                ypInfo.setLeftGr(obj.getString("gr"));
                                ypInfo.setLeftQt("--");

                                // Trains whose codes start with D or G have their rz and yz counts
                                // replaced by "--".
                                if (ypInfo.getTrain().startsWith("D") || ypInfo.getTrain().startsWith("G")) {
                                    ypInfo.setLeftRz("--");
                                    ypInfo.setLeftYz("--");
                                }

                                String ypStr = ypInfo.getYPInfo();
                                // A payload marker is set when the combined text holds the
                                // have-tickets character or any digit.
                                if (ypStr.contains("有") || ypStr.matches(".*\\d.*")) {
                                    ypInfo.setPayLoad("payLoad Informations");
                                }

                                // Entries are keyed by train code, so a repeated code keeps only
                                // the last row.
                                pYPInfos.put(ypInfo.getTrain(), ypInfo);
                            }
                        }

                        // A match with zero rows shows its message after a one-second delay; no
                        // match at all reports the timeout text.
                        if (pYPInfos != null) {
                            if (pYPInfos.size() <= 0) {
                                handler.sendMessageDelayed(Common.nMessage(MSG_DisplayMessage, "msg", "无余票信息"), 1000);
                            }
                        } else
                            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "获取余票信息超时"));
                    } else
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "服务器未返回数据,请稍后再试!"));
                } catch (Exception e) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", e.toString()));
                } finally {
                    handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
                }
            }
        }.start();
    }

    /**
     * Builds the JSON query on a new thread and hands it to the shared H12306 helper; the answer
     * arrives later through iNetWorkHandler, not as a return value.
     */
    public void requestYuPiaoInfosNoPayLoad(final String fz, final String dz, final String rq) {
        new Thread() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("startstation", fz);
                    json.put("endstation", dz);
                    json.put("date", rq);
                    json.put("rFlag", "rFlag");
                } catch (Exception e) {
                }

                // The JSON text is sent as a single form field named params.
                String url = Keys.URL_SERVER + "/12306/common/leftticketinfo";
                getApp().getH12306().execute(url, new String[]{"params"}, new String[]{json.toString()});
            }
        }.start();
    }

    /**
     * Sends the same query as URL parameters, with passengerType added; results again come back
     * through iNetWorkHandler.
     */
    public void requestYuPiaoInfos2(final String fz, final String dz, final String rq, final String passengerType) {
        new Thread() {
            @Override
            public void run() {
                String ms = fz;
                String me = dz;
                try {
                    // If encoding throws, the raw station strings set just above are used instead.
                    ms = URLEncoder.encode(fz, "utf-8");
                    me = URLEncoder.encode(dz, "utf-8");
                } catch (Exception e) {
                }

                // Fixes the type to QB and the window to the whole day, so this request does no
                // time filtering itself.
                String url = String.format(Keys.URL_SERVER + "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s", ms, me, rq, "QB", "00:00--24:00", passengerType);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * Builds the first-character set that combinYPinfo filters on. The other flag adds every
     * remaining uppercase letter, besides G, D, C, T and K, along with the digits 0 to 9 and a
     * lowercase 'o'.
     */
    public HashSet<Character> getTrainFilterHashSet(boolean g, boolean d, boolean c, boolean t, boolean k, boolean other) {
        HashSet<Character> hashSet = new HashSet<>();
        if (g) hashSet.add('G');
        if (d) hashSet.add('D');
        if (c) hashSet.add('C');
        if (t) hashSet.add('T');
        if (k) hashSet.add('K');
        if (other) {
            hashSet.add('A');
            hashSet.add('B');
            hashSet.add('E');
            hashSet.add('F');
            hashSet.add('H');
            hashSet.add('I');
            hashSet.add('J');
            hashSet.add('L');
            hashSet.add('M');
            hashSet.add('N');
            hashSet.add('O');
            hashSet.add('P');
            hashSet.add('Q');
            hashSet.add('R');
            hashSet.add('S');
            hashSet.add('U');
            hashSet.add('V');
            hashSet.add('W');
            hashSet.add('X');
            hashSet.add('Y');
            hashSet.add('Z');
            hashSet.add('0');
            hashSet.add('1');
            hashSet.add('2');
            hashSet.add('3');
            hashSet.add('4');
            hashSet.add('5');
            hashSet.add('6');
            hashSet.add('7');
            hashSet.add('8');
            hashSet.add('9');
            hashSet.add('o');
        }
        return hashSet;
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Created lazily, so reading the date before setCalendarDate has succeeded yields the current
     * time.
     */
    public Calendar getCalToday() {
        if (calToday == null) {
            calToday = Calendar.getInstance();
        }
        return calToday;
    }

    /**
     * Parse failures, including a null string, are swallowed and leave calToday as it was.
     */
    public void setCalendarDate(String dateStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            date = sdf.parse(dateStr);
            getCalToday().setTime(date);
        } catch (Exception e) {
        }
    }

    public void setCalToday(Calendar calToday) {
        this.calToday = calToday;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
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

    /**
     * Created on first use, so the handler can write TimeFrom, TimeTo and DATE without checking
     * for null.
     */
    public FilterCondition getFilter() {
        if (filter == null) {
            filter = new FilterCondition();
        }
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

    public boolean isSelectedAll() {
        return selectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    public ArrayList<String> getSelectedTrains() {
        return selectedTrains;
    }

    public void setSelectedTrains(ArrayList<String> selectedTrains) {
        this.selectedTrains = selectedTrains;
    }
}
