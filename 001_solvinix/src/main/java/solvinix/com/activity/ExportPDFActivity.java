/*
 * Renders a station's train list into a multi-page PDF, then lets the user share the file within a
 * daily limit. It pages the list through an on-screen panel and captures the panel after each
 * layout. ini() computes the page count and posts the first page message. The handler fills the
 * list with one slice of up to 36 trains, the panel's layout-change listener reports the finished
 * layout, and the handler adds the panel as a PDF page before moving to the next slice. After the
 * last page the document is written to a cache file and createPDFOk is set, while a timer steps a
 * progress label through the trains and reveals the share button once both are done.
 */
package solvinix.com.activity;

import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import solvinix.com.R;
import solvinix.com.adapter.ExportPDFAdapter;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.LimitCountInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.PDFFactory;
import solvinix.com.utils.SharedPreferencesUtils;

public class ExportPDFActivity extends BaseActivity {

    TitleBarView titleBarView;
    TextView btnShare;
    View linearLayout;
    ListView listView;
    TextView tvTitle, tvSubTitle, tvPagerInfo, tvTip;
    ImageView ivSuccessful;
    ExportPDFAdapter adapter;
    /**
     * Trains per PDF page; the slice bounds in the handler and pageCount in ini() both derive from
     * it, so changing it changes pagination everywhere.
     */
    final int SIZE_OF_PAGE = 36;
    /**
     * Text size given to every row through the adapter and to each TextView of the header row
     * through setFontSize.
     */
    final int FONT_SIZE = 28;
    /**
     * pageIndex is the zero-based page being rendered and advances only after the previous page
     * was captured; pageCount is set once in ini().
     */
    int pageCount, pageIndex;
    ArrayList<TrainInfo> list;
    Timer timer;
    PdfDocument pdfDocument;
    File pdfFile;
    final int MSG_CRATE_PDF_PAGE = 0x1001;
    final int MSG_LAYOUT_OK = 0x1002;
    /**
     * Progress cursor for the timer label only; it counts trains shown, not pages captured, so it
     * can run ahead of or behind the real PDF work.
     */
    int selectedIndex;
    String station;
    /**
     * Set by the handler after the save step; the timer reads it on the UI thread to decide when
     * to switch to the success state.
     */
    boolean createPDFOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        setStation(getIntent().getStringExtra("station"));
        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        listView = (ListView) findViewById(R.id.listview);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        tvPagerInfo = (TextView) findViewById(R.id.tv_page);
        linearLayout = findViewById(R.id.pnl_pdf);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        btnShare = (TextView) findViewById(R.id.btn_share);
        ivSuccessful = (ImageView) findViewById(R.id.iv_success);
        titleBarView.setMidText(String.format("打印时刻表", getStation()));
        ini();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                String today = DateUtils.getCurrentDateTime("yyyyMMdd");
                // The share counter is kept as a JSON object under a preference key, holding the
                // date of the last share and a count of shares.
                LimitCountInfo countInfo = new LimitCountInfo(SharedPreferencesUtils.dbGetJSONObject(getContext(), "exportpdf_zzcx"));
                boolean onSharable;
                // Sharing is allowed when the stored date is not today, or when the count is still
                // below the server-provided limit; with a limit of 3, a fourth share on the same
                // day shows the limit tip instead.
                if (!today.equals(countInfo.getDate())) {
                    onSharable = true;
                } else if (countInfo.getTimes() < getSVRSettings().getExportPDFSettings().getLimitCount()) {
                    onSharable = true;
                } else {
                    onSharable = false;
                }

                if (onSharable) {
                    // Date and incremented count are stored before the share intent starts, so a
                    // share the user then abandons in the target app still counts.
                    countInfo.setDate(today);
                    countInfo.setTimes(countInfo.getTimes() + 1);
                    SharedPreferencesUtils.dbSetValue(getContext(), "exportpdf_zzcx", countInfo.getJSONObject().toString());
                    shareByWechat(getPdfFile());
                } else {
                    Toast.makeText(getContext(), getSVRSettings().getExportPDFSettings().getLimitTip(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void onBackClick(View v) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the progress timer so its task stops posting label updates to this finished
        // activity.
        clearTimer();
    }

    public void ini() {
        MobclickAgent.onEvent(getContext(), "f_pdf_czcx");
        tvTitle.setText(String.format("%s列车时刻表", getStation()));
        tvSubTitle.setText(String.format("整理日期：%s", DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy年MM月dd日")));
        setList(getApp().getExportPDFTrains());
        // Whole pages rounded up: 100 trains give ceil(100/36) = 3 pages, the last holding 28
        // trains, and an empty list gives 0.
        pageCount = new Double(Math.ceil(getList().size() / (double) SIZE_OF_PAGE)).intValue();
        pageIndex = 0;
        // The listener is attached before the first page is posted, because each adapter change
        // relayouts the panel and that layout event is what triggers the capture.
        linearLayout.addOnLayoutChangeListener(onLayoutChangeListener);
        // A zero delay still queues the first page build behind the rest of onCreate, so all views
        // are bound and initialised before it runs.
        handler.sendEmptyMessageDelayed(MSG_CRATE_PDF_PAGE, 0);
        tvTip.setVisibility(View.VISIBLE);
        ivSuccessful.setVisibility(View.GONE);
        // The share button stays hidden until the timer sees createPDFOk, so it appears only after
        // the save step has run.
        btnShare.setVisibility(View.GONE);
        // The progress ticker interval is 3000 ms spread over the train count, floored at 20 ms;
        // 100 trains give 30 ms and 500 give 20 ms. An empty list is counted as one train for the
        // division here.
        long freqency = Math.max(new Float(3000 / Math.max(getList().size(), 1)).intValue(), 20);
        LogPrinter.v("fuck", "freqency is:" + freqency);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so every view change is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One train name per tick first, then a waiting message until createPDFOk
                        // turns true, then the success state, after which the timer cancels
                        // itself.
                        if (selectedIndex < getList().size()) {
                            tvTip.setText(String.format("正在处理%s...", getList().get(selectedIndex).CC));
                            selectedIndex++;
                        } else if (!createPDFOk) {
                            tvTip.setText(String.format("正在生成pdf,请稍后..."));
                        } else {
                            tvTip.setText(String.format("%s时刻表,已打印成PDF", getStation()));
                            ivSuccessful.setVisibility(View.VISIBLE);
                            btnShare.setVisibility(View.VISIBLE);
                            clearTimer();
                        }
                    }
                });

            }
        }, 0, freqency);
    }

    public ArrayList<TrainInfo> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Walks the view tree depth-first, descending into every nested ViewGroup and setting the size
     * on each TextView found; other views are left unchanged.
     */
    public void setFontSize(ViewGroup layout, float fontSize) {
        TextView textView;
        for (int index = 0; index < layout.getChildCount(); index++) {
            if (layout.getChildAt(index) instanceof ViewGroup) {
                setFontSize((ViewGroup)layout.getChildAt(index), fontSize);
            } else if (layout.getChildAt(index) instanceof TextView) {
                textView = (TextView)layout.getChildAt(index);
                textView.setTextSize(fontSize);
            }
        }
    }

    public void setList(ArrayList<TrainInfo> list) {
        this.list = list;
    }

    public void shareByWechat(File file) {
        Intent shareIntent = new Intent();
        Uri imageUri;

        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(getApplicationContext(), "solvinix.com.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The intent is pinned to one target package; resolveActivity returns null when no
        // activity in that package can take it, and a toast is shown instead.
        shareIntent.setPackage("com.tencent.mm");
        if (shareIntent.resolveActivity(getPackageManager())!= null ) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void savePdfFile(PdfDocument pdfDocument) {
        try {
            // mkdirs on the file path creates the missing export directory and also a directory
            // named export.pdf; the exists/delete step below removes that empty directory, or an
            // earlier PDF, so the stream can create the file.
            if (!getPdfFile().exists()) {
                boolean branswer = getPdfFile().mkdirs();

                if (branswer) {
                    System.out.println(1);
                } else {
                    System.out.println(0);
                }
            }

            if (getPdfFile().exists()) {
                getPdfFile().delete();
            }

            final FileOutputStream fileOutputStream = new FileOutputStream(getPdfFile());
            // writeTo writes every page added so far; the document is closed right after, so no
            // page can be added to this instance once it is saved.
            pdfDocument.writeTo(fileOutputStream);
            pdfDocument.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogPrinter.v("fuck", ex.getMessage());
        }
    }

    public File getPdfFile() {
        // Built once from the app cache directory and reused, so every export overwrites the same
        // export/export.pdf.
        if (pdfFile == null) {
            String path = getContext().getCacheDir() + String.format("/export/export.pdf");
            pdfFile = new File(path);
        }
        return pdfFile;
    }

    public void setPdfFile(File pdfFile) {
        this.pdfFile = pdfFile;
    }

    public PdfDocument getPdfDocument() {
        // Created lazily on the first capture; the handler stores back whatever PDFFactory
        // returns, so the pages accumulate in the instance held here.
        if (pdfDocument == null) {
            pdfDocument = new PdfDocument();

        }
        return pdfDocument;
    }

    public void setPdfDocument(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    /**
     * Field initialisation runs while the activity is constructed on the main thread, so both
     * messages are handled on the UI thread, where the views may be changed.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CRATE_PDF_PAGE:
                    // Clearing queued copies keeps a single page build pending for this message
                    // code.
                    handler.removeMessages(MSG_CRATE_PDF_PAGE);
                    int start = pageIndex * SIZE_OF_PAGE;
                    // last index (inclusive) of this page
                    int end = Math.min((pageIndex + 1) * SIZE_OF_PAGE - 1, getList().size() - 1);
                    // subList's end is exclusive, hence end + 1; for page index 2 of 100 trains,
                    // start is 72 and end is min(107, 99) = 99, giving trains 72 to 99. The
                    // adapter also receives start, the slice's offset in the full list.
                    adapter = new ExportPDFAdapter(getContext(), getList().subList(start, end + 1), FONT_SIZE, start);
                    listView.setAdapter(adapter);
                    // The header row is added only once; later pages refill the same ListView and
                    // keep it.
                    if (listView.getHeaderViewsCount() <= 0) {
                        View headerView = View.inflate(getContext(), R.layout.item_export_pdf, null);
                        setFontSize((ViewGroup) headerView, FONT_SIZE);
                        listView.addHeaderView(headerView);
                    }
                    tvPagerInfo.setText(String.format("第 %d 页 ，共 %d 页", pageIndex + 1, pageCount));
                    LogPrinter.v("fuck", String.format("第 %d 页 ，共 %d 页", pageIndex + 1, pageCount));
                    break;
                case MSG_LAYOUT_OK:
                    // Several layout passes can queue this message; dropping the queued copies
                    // leaves this one capture to handle them.
                    handler.removeMessages(MSG_LAYOUT_OK);
                    // PDFFactory draws the current panel as a new page, and the document it
                    // returns replaces the field.
                    setPdfDocument(PDFFactory.pdfAddNewPage(getPdfDocument(), linearLayout));

                    // The last page is reached when pageIndex is pageCount - 1; with an empty list
                    // pageCount is 0, so the single empty capture is saved at once.
                    if (pageIndex >= pageCount - 1) {
                        savePdfFile(getPdfDocument());
                        // Detaching the listener stops later relayouts from adding pages to the
                        // closed document.
                        linearLayout.removeOnLayoutChangeListener(onLayoutChangeListener);
                        createPDFOk = true;
                    } else {
                        pageIndex++;
                        handler.sendEmptyMessage(MSG_CRATE_PDF_PAGE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The field is nulled after cancel, so a second call, such as the one from onDestroy, does
     * nothing.
     */
    public void clearTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            LogPrinter.v("fuck", "why not onLayoutChange???");
            // Every layout change of the panel requests a capture; the handler decides whether it
            // was the last page.
            handler.sendEmptyMessage(MSG_LAYOUT_OK);
        }
    };
}
