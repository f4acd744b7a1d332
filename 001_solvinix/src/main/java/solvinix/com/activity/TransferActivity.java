/*
 * Shows the transfer options between the two strings passed in the launching Intent and returns
 * the user's pick to the caller. onCreate reads the extras and posts a message. That message
 * starts queryTransferList on a worker thread, which asks CoreZZCX for collections and builds one
 * TransferInfo per collection with two distance/count legs. It then filters the rows into the
 * shared list, sorts them by total distance and signals the UI handler. The handler shows or hides
 * a progress dialog and, on completion, fills the list view through refreshTransferList and
 * makeTransferData. Picking a row, or an entry in a row's selector, sets an OK result with keys
 * "zm" and "ex" and finishes.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import solvinix.com.R;
import solvinix.com.adapter.TransferAdapter;
import solvinix.com.pojo.TransferAdapterInfo;
import solvinix.com.pojo.TransferEx;
import solvinix.com.pojo.TransferExCollection;
import solvinix.com.pojo.TransferInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.core.CoreZZCX;
import solvinix.com.view.SDToast;

public class TransferActivity extends BaseActivity {
    /**
     * Message codes for the handler below; the worker thread reaches the UI only by sending these,
     * so view changes happen on the handler's looper.
     */
    final int MSG_Open_Progress = 0x01001;
    final int MSG_Close_Progress = 0x01002;
    final int MSG_DisplayMessage = 0x01003;
    final int MSG_GET_TRANSFER_LIST = 0x01004;
    final int MSG_GET_TRANSFER_LIST_OK = 0x01005;

    /**
     * Filtered, sorted results, filled by the worker thread and read by the handler and by row
     * clicks; created lazily by getList.
     */
    ArrayList<TransferInfo> list;
    ArrayList<TransferAdapterInfo> transferAdapterInfoArrayList;
    String fz;
    String dz;
    String rq;
    ListView lstView;
    TransferAdapter adapter;
    TitleBarView titleBarView;


    Dialog dlgWaitting = null;
    CoreZZCX coreZZCX;
    /**
     * Raw search results; makeTransferData looks up one collection per row here by main station
     * index.
     */
    List<TransferExCollection> transferExCollections;
    /**
     * Bound to the looper of the thread constructing the activity, which is the main thread, so
     * handleMessage may touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Open_Progress: {
                    // The dialog is built once and reused; later opens only update its message
                    // text.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    String szMsg = msg.getData().getString("msg");
                    // A missing or empty "msg" hides the text view, so an open sent with
                    // sendEmptyMessage shows the layout without text.
                    if (null == szMsg || TextUtils.isEmpty(szMsg)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(szMsg);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                    }
                    // Skips showing once the activity is destroyed, when its window is gone.
                    if (!isDestroyed() && !dlgWaitting.isShowing())
                        dlgWaitting.show();
                }
                break;

                case MSG_Close_Progress: {
                    if (dlgWaitting != null) {
                        dlgWaitting.cancel();
                    }
                }
                break;
                case MSG_DisplayMessage: {
                    String szMsg = msg.getData().getString("msg");
                    SDToast.makeText(getContext(), szMsg, Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_GET_TRANSFER_LIST: {

                    // Only starts the search; the work itself runs on a separate thread.
                    queryTransferList(getFz(), getDz());
                }

                break;
                case MSG_GET_TRANSFER_LIST_OK: {
                    // The empty-result view appears when nothing passed the filter; the title and
                    // adapter are set only when at least one row exists.
                    findViewById(R.id.tv_result_empty).setVisibility(getList().size() <= 0 ? View.VISIBLE : View.GONE);
                    if (getList().size() > 0) {
                        // The title carries the row count, e.g. 3 rows puts 3 into the text.
                        titleBarView.setLeftText(String.format("选择中转站 共%d个", getList().size()));
                        refreshTransferList(getList());
                    }
                }
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        // A missing extra leaves the field null; rq is stored but read only through getRq.
        setFz(getIntent().getStringExtra("fz"));
        setDz(getIntent().getStringExtra("dz"));
        setRq(getIntent().getStringExtra("rq"));
        lstView = (ListView) findViewById(R.id.lv_results);
        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        titleBarView.setLeftText(String.format("选择中转站"));
        // Posting instead of calling directly lets onCreate finish before the search starts.
        handler.sendEmptyMessage(MSG_GET_TRANSFER_LIST);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed open so the dialog cannot appear after destroy; the dismiss
        // below closes one already visible.
        handler.removeMessages(MSG_Open_Progress);
        if (dlgWaitting != null && dlgWaitting.isShowing()) {
            dlgWaitting.dismiss();
        }
        super.onDestroy();
    }
    public void queryTransferList(final String faZhan, final String daoZhan) {
        Thread thread = new Thread() {
            public void run() {
                // The dialog opens only if the search takes longer than 200 ms; the removeMessages
                // call after sorting cancels the pending open when it finishes sooner.
                handler.sendEmptyMessageDelayed(MSG_Open_Progress, 200);
                setTransferExCollections(getCoreZZCX().searchByTransfer(faZhan, daoZhan));
                int counter = getTransferExCollections().size();
                for (int i = 0; i < counter; i++) {
                    TransferInfo t = new TransferInfo();
                    TransferEx tm = getTransferExCollections().get(i).getMainStation();
                    // When FzDzIdx equals DzFzIdx that shared index is used, e.g. 5 and 5 gives 5;
                    // otherwise, e.g. 5 and 7, the main station index is used.
                    t.setCHstationIdx(tm.getFzDzIdx() == tm.getDzFzIdx() ? (int) tm.getDzFzIdx() : (int) tm.getMainStationIdx());
                    String chStationName = getCoreZZCX().getZM(t.getCHstationIdx());
                    // Each result is read as [distance, count], one array for the leg from fz to
                    // the chosen station and one from there to dz.
                    int disAndCounterArr[] = getCoreZZCX().getMinDistance(faZhan, chStationName);
                    int disAndCounterArrDz[] = getCoreZZCX().getMinDistance(chStationName, daoZhan);
                    t.setDistance1(disAndCounterArr[0]);
                    t.setCounter1(disAndCounterArr[1]);
                    t.setDistance2(disAndCounterArrDz[0]);
                    t.setCounter2(disAndCounterArrDz[1]);
                    t.setTransferEx(tm);
                    // Keeps only rows where both distances are below 9999.
                    if (t.getDistance1() < 9999 && t.getDistance2() < 9999) {
                        getList().add(t);
                    }
                }
                // Ascending by total distance: 120 + 80 = 200 sorts before 90 + 150 = 240; ties
                // return 0 and, since Collections.sort is stable, keep their search order.
                Collections.sort(getList(), new Comparator<TransferInfo>() {
                    public int compare(TransferInfo o1, TransferInfo o2) {
                        if ((o1.getDistance1() + o1.getDistance2()) > (o2.getDistance1() + o2.getDistance2())) {
                            return 1;
                        } else if ((o1.getDistance1() + o1.getDistance2()) < (o2.getDistance1() + o2.getDistance2())) {
                            return -1;
                        } else {
                            return 0;
                        }

                    }
                });
                // Cancel any pending open, then close, then post the result, so the list refresh
                // is queued after the dialog closes.
                handler.removeMessages(MSG_Open_Progress);
                handler.sendEmptyMessage(MSG_Close_Progress);
                handler.sendEmptyMessage(MSG_GET_TRANSFER_LIST_OK);
            }
        };
        thread.start();
    }

    public void refreshTransferList(ArrayList<TransferInfo> list) {
        // Adapter rows are built in list order, so a position in one matches the same position in
        // the other.
        setTransferAdapterInfoArrayList(makeTransferData(list));
        adapter = new TransferAdapter(getContext(), getTransferAdapterInfoArrayList(), new View.OnClickListener() {
            public void onClick(View v) {
                // The adapter is expected to tag the clicked view with its row index as an
                // Integer; the cast unboxes it.
                final int idx = (int) v.getTag();
                final TransferExCollection exCollection = getTransferAdapterInfoArrayList().get(idx).getTransferExCollection();
                final ArrayList<String> dataList = new ArrayList<>();
                for (TransferEx transferEx : exCollection.getList()) {
                    String zmFz = getFz();
                    String zmFzDz = getCoreZZCX().getZM(transferEx.getFzDzIdx());
                    String zmDzFz = getCoreZZCX().getZM(transferEx.getDzFzIdx());
                    String zmDz = getDz();
                    // Equal indexes give one meeting point, "A -> X -> B"; different ones give two
                    // legs, "A -> X , Y -> B".
                    if (transferEx.getFzDzIdx() == transferEx.getDzFzIdx()) {
                        dataList.add(String.format("%s -> %s -> %s", zmFz, zmFzDz, zmDz));
                    } else {
                        dataList.add(String.format("%s -> %s , %s -> %s", zmFz, zmFzDz, zmDzFz, zmDz));
                    }
                }
                Common.showListSelector(getContext(), dataList, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the collection's list in the same order used to build
                        // dataList.
                        TransferEx transferEx = getTransferAdapterInfoArrayList().get(idx).getTransferExCollection().getList().get(position);
                        // This path returns an empty "zm" and only the JSON of the chosen
                        // TransferEx under "ex".
                        setResult(Activity.RESULT_OK, Common.nIntent(
                                Common.nBundle(new String[]{"zm", "ex"},
                                        new String[]{"", transferEx.toJSONObject().toString()}
                                )));
                        finish();
                    }
                }, "请选择");
            }
        });
        lstView.setAdapter(adapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click returns the getZM name of the row's station index under "zm" and the
                // JSON of the row's TransferEx under "ex".
                TransferInfo transferInfo = getList().get(position);
                int chIdx = transferInfo.getCHstationIdx();
                String chStationName = getCoreZZCX().getZM(chIdx);
                setResult(Activity.RESULT_OK, Common.nIntent(
                        Common.nBundle(new String[]{"zm", "ex"},
                                new String[]{chStationName, transferInfo.getTransferEx().toJSONObject().toString()}
                        )));
                finish();
            }
        });
    }

    public ArrayList<TransferAdapterInfo> makeTransferData(ArrayList<TransferInfo> list) {
        ArrayList<TransferAdapterInfo> adapterInfoArrayList = new ArrayList<>();
        int counter = list.size();
        for (int i = 0; i < counter; i++) {
            final TransferInfo transferInfo = list.get(i);
            TransferAdapterInfo transferAdapterInfo = new TransferAdapterInfo();
            transferAdapterInfo.setMainStationName(getCoreZZCX().getZM(transferInfo.getCHstationIdx()));
            // "%01d" pads to width one, so it prints the same as "%d", e.g. 42 gives "42".
            transferAdapterInfo.setDis1("中转前:" + String.format("%01d", transferInfo.getDistance1()) + "公里，");
            transferAdapterInfo.setDis2("中转后:" + String.format("%01d", transferInfo.getDistance2()) + "公里，");
            // The total is the sum of both legs, the same value the sort uses.
            transferAdapterInfo.setDis3((transferInfo.getDistance1() + transferInfo.getDistance2()) + "公里 ");
            transferAdapterInfo.setTc1((transferInfo.getCounter1()) + "趟车");
            transferAdapterInfo.setTc2((transferInfo.getCounter2()) + "趟车");
            // Links the row to its full collection through the main station index of the row's
            // TransferEx.
            transferAdapterInfo.setTransferExCollection(getTransferExCollectionByMainStationIdx(getTransferExCollections(), transferInfo.getTransferEx().getMainStationIdx()));
            adapterInfoArrayList.add(transferAdapterInfo);
        }
        return adapterInfoArrayList;
    }

    /**
     * Returns the first collection whose main station index matches; with no match it returns a
     * new empty collection, never null.
     */
    public TransferExCollection getTransferExCollectionByMainStationIdx(List<TransferExCollection> transferExCollectionList, int mainStationIdx) {
        TransferExCollection returnValue = new TransferExCollection();
        for (TransferExCollection transferExCollection : transferExCollectionList) {
            if (transferExCollection.getMainStation().getMainStationIdx() == mainStationIdx) {
                returnValue = transferExCollection;
                break;
            }
        }
        return returnValue;
    }


    public void onBackClick(View v) {
        finish();
    }

    public ArrayList<TransferInfo> getList() {
        // Lazy creation means callers never get null, and the worker thread and the UI share one
        // instance.
        if (list == null) list = new ArrayList<>();
        return list;
    }

    public void setList(ArrayList<TransferInfo> list) {
        this.list = list;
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

    public CoreZZCX getCoreZZCX() {
        // Created on first use with this activity; later calls from the worker thread and the UI
        // reuse it.
        if (coreZZCX == null) {
            coreZZCX = new CoreZZCX(this);
        }
        return coreZZCX;
    }

    public void setCoreZZCX(CoreZZCX coreZZCX) {
        this.coreZZCX = coreZZCX;
    }

    public List<TransferExCollection> getTransferExCollections() {
        // Same lazy pattern; setTransferExCollections replaces the list with the search result.
        if (transferExCollections == null) transferExCollections = new ArrayList<>();
        return transferExCollections;
    }

    public void setTransferExCollections(List<TransferExCollection> transferExCollections) {
        this.transferExCollections = transferExCollections;
    }

    public ArrayList<TransferAdapterInfo> getTransferAdapterInfoArrayList() {
        if (transferAdapterInfoArrayList == null) transferAdapterInfoArrayList = new ArrayList<>();
        return transferAdapterInfoArrayList;
    }

    public void setTransferAdapterInfoArrayList(ArrayList<TransferAdapterInfo> transferAdapterInfoArrayList) {
        this.transferAdapterInfoArrayList = transferAdapterInfoArrayList;
    }
}
