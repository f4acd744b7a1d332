/*
 * Runs one media download in two phases: prepareDownload resolves the URL, reads the length and
 * range support, names the local file and asks the task's DownloadCallback whether to go ahead;
 * startDownload then has DownloadTaskBuilder split the work and queues each DownloadThread on a
 * shared pool. Each outcome before the threads start is reported through the callback, mostly as
 * one of the ERROR_ codes, and each such path returns false so start stops there. The singleton
 * keeps the first Context it gets and one executor, which destroy shuts down and the next download
 * recreates.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnotra.utils.AdConstants;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.SharedPrefsUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * These are compared with what DownloadCallback.getDownloadStatus returns; READY, DONE and any
     * other value fall into the default branch that starts a download.
     */
    public final static int DOWNLOAD_STATUS_READY = 0;
    public final static int DOWNLOAD_STATUS_EXIST = 1;
    public final static int DOWNLOAD_STATUS_PROGRESS = 2;
    public final static int DOWNLOAD_STATUS_DONE = 3;
    public final static int DOWNLOAD_STATUS_ERROR = -1;

    /**
     * Codes passed to onDownloadFailed; ERROR_LENGHT is sent when getDownloadPath refuses the
     * file, not for a bad length.
     */
    public final static int ERROR_URLEXCEPTION = 1;
    public final static int ERROR_NETWORKEXCEPTION = 2;
    public final static int ERROR_STROGEEXCEPTION = 3;
    public final static int ERROR_WORKINPROGRESSEXCEPTION = 4;
    public final static int ERROR_LENGHT = 5;
    /**
     * Created in startDownload, sized to that download's thread count, and reused by later
     * downloads until destroy shuts it down.
     */
    private ExecutorService executor;
    private Context context;
    private static String logTag = "CustomDownloadManager";


    private DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Returns true only after onDownloadStart has been called. Every false return except a null
     * callback has already told the callback something: onDownloadFinished for HTML,
     * onDownloadExist, or onDownloadFailed.
     */
    private Boolean prepareDownload(DownloadTask task) {
        int responseCode = 0;
        boolean isNeedReDownload = true;
        Log.i(logTag, "checkUrl" + task.url);

        // Overwritten on every call, so any filePath the caller set is replaced.
        task.filePath = AdConstants.DOWNLOAD_VIDEO_PATH;
        HttpURLConnection hsc = null;
        RandomAccessFile raf = null;
        File newFile = null;
        try {
            // HTML creatives need no file, so they are reported finished at once and nothing is
            // fetched.
            if(task.isHtml) {
                if (task.downloadStatusInterface != null) {
                    task.downloadStatusInterface.onDownloadFinished(task.pos, task.creativePos, task.url);
                }
                return false;
            }
            Log.i(logTag, "checkUrl 1" + task.url);
            URL url = new URL(task.url);
            // Holds each Location already followed, so a redirect cycle fails instead of looping
            // forever.
            Set<String> visitedUrls = new HashSet<>();
            // follow redirects until the final location is reached
            while (isNeedReDownload || 302 == responseCode) {
                // HttpsURLConnection is a subclass of HttpURLConnection, so both branches store
                // the connection in hsc.
                if (url.getProtocol().startsWith("https")) {
                    hsc = (HttpsURLConnection) url.openConnection();
                } else {
                    hsc = (HttpURLConnection) url.openConnection();
                }
                hsc.setConnectTimeout(10 * 1000);
                hsc.setReadTimeout(10 * 1000);
                responseCode = hsc.getResponseCode();
                String newUrl = hsc.getHeaderField("Location");
                // A 302 whose Location is empty, or names a URL seen before, ends with
                // ERROR_URLEXCEPTION.
                if (302 == responseCode && (TextUtils.isEmpty(newUrl) || !visitedUrls.add(newUrl))) {
                    if (task.downloadStatusInterface != null) {
                        task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_URLEXCEPTION);
                    }
                    return false;
                }
                if (!TextUtils.isEmpty(newUrl)) {
                    url = new URL(newUrl);
                }
                // After the first pass the loop repeats only while the server keeps answering 302.
                isNeedReDownload = false;
            }
            if (responseCode >= 400) {
                if (task.downloadStatusInterface != null) {
                    task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_URLEXCEPTION);
                }
                return false;
            }

            // getContentLength gives -1 when no length is sent, which the 200 branch below
            // rejects.
            task.lenght = hsc.getContentLength();

            // getURL is the connection's own final URL, so the name comes from the last location
            // reached.
            URL aurl = hsc.getURL();
            String path = aurl.getPath();
            String fileName = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1, path.length()) : path;
            // The last path segment is replaced by its String.hashCode in decimal, which can be
            // negative; the same segment on any host maps to the same name.
            fileName = "" + fileName.hashCode();
            // Only the header's presence is checked, not its value, so Accept-Ranges: none still
            // enables the multi-range split.
            task.isSupportMultiThread = hsc.getHeaderFields().keySet().contains("Accept-Ranges");

            if (null == task.downloadStatusInterface) {
                return false;
            } else {
                if (!task.downloadStatusInterface.getDownloadPath(task.url, fileName)) {
                    task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_LENGHT);
                    return false;
                } else {
                    task.fileName = fileName;
                    // Only a 200 answer checks the length and preallocates the file; other codes
                    // go to the status check with no local file prepared.
                    if (responseCode == 200) {
                        if (task.lenght <= 0) {
                            task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_URLEXCEPTION);
                            return false;
                        }
                        File target = new File(task.filePath, task.fileName);
                        // A file created by this call is deleted in finally unless the default
                        // branch clears newFile to keep it.
                        if (!target.exists()) {
                            newFile = target;
                        }
                        // setLength reserves the full download size on disk before any range is
                        // written.
                        raf = new RandomAccessFile(target, "rwd");
                        raf.setLength(task.lenght);
                    }
                }
            }
            // Asks the callback how this URL and name stand; only the default branch returns true.
            switch (task.downloadStatusInterface.getDownloadStatus(task.url, fileName, task.lenght)) {
                default:
                    // A false result aborts with ERROR_STROGEEXCEPTION before onDownloadStart is
                    // sent.
                    if (!task.downloadStatusInterface.checkCacheSize(task.lenght)) {
                        AdUtils.logInfo("status=retry too times or del failed");
                        task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_STROGEEXCEPTION);
                        return false;
                    }
                    task.downloadStatusInterface.onDownloadStart(task.pos, task.creativePos);
                    newFile = null;
                    return true;

                case DOWNLOAD_STATUS_PROGRESS:
                    AdUtils.logInfo("status=DOWNLOAD_STATUS_PROGRESS");
                    task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_WORKINPROGRESSEXCEPTION);
                    return false;
                case DOWNLOAD_STATUS_EXIST:
                    AdUtils.logInfo("status=DOWNLOAD_STATUS_EXIST");
                    // The path passed is a plain concatenation of filePath and fileName.
                    task.downloadStatusInterface.onDownloadExist(task.pos, task.creativePos, task.filePath + fileName);
                    return false;
                case DOWNLOAD_STATUS_ERROR:
                    AdUtils.logInfo("status=DOWNLOAD_STATUS_ERROR");
                    task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_STROGEEXCEPTION);
                    return false;
            }

        } catch (Throwable e) {
            // Any exception, including a malformed URL or an I/O error on the connection or file,
            // is reported as ERROR_NETWORKEXCEPTION.
            e.printStackTrace();
            if (task.downloadStatusInterface != null) {
                task.downloadStatusInterface.onDownloadFailed(task.pos, task.creativePos, ERROR_NETWORKEXCEPTION);

            }
            return false;
        } finally {
            // Runs on every return: closes the file, removes a file created in this call unless
            // the download is going ahead, and drops the connection.
            try {
                if (raf != null) {
                    raf.close();
                }
                if (newFile != null) {
                    newFile.delete();
                }
                if (hsc != null) {
                    hsc.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on prepareDownload having returned true, so fileName, lenght and isSupportMultiThread
     * are already set.
     */
    private void startDownload(DownloadTask info) {
        Log.i(logTag, "startDownload");
        try {
            DownloadTaskBuilder mDownloadTaskBuilder = new DownloadTaskBuilder();
            List<DownloadThread> infoTasks = mDownloadTaskBuilder.setmDownloadInfo(info).build();
            if (null == executor || executor.isShutdown()) {
                // An empty thread list makes newFixedThreadPool throw IllegalArgumentException,
                // which the catch reports as ERROR_NETWORKEXCEPTION; a pool still running keeps
                // its earlier size.
                executor = Executors.newFixedThreadPool(infoTasks.size());
            }
            // For a 1048576-byte file the value is the current millis followed by _1048576_2; the
            // write after queuing replaces it with a _3 suffix.
            SharedPrefsUtils.commitSharedPreferencesValue(context, "local_dw_video", info.fileName, String.valueOf(System.currentTimeMillis() + "_" + info.lenght + "_2"));
            for (DownloadThread infoTask : infoTasks) {
                // Ranges are queued only while the pool is running.
                if (!executor.isShutdown()) {
                    executor.execute(infoTask);
                }
            }

            SharedPrefsUtils.commitSharedPreferencesValue(context, "local_dw_video", info.fileName, String.valueOf(System.currentTimeMillis() + "_" + info.lenght + "_3"));
            // total_size grows by this file's length; the catch subtracts it again only when the
            // file is deleted.
            SharedPrefsUtils.addSharedPreferencesValue(context, "local_dw_video", "total_size", info.lenght);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                if (null != info.downloadStatusInterface) {
                    info.downloadStatusInterface.onDownloadFailed(info.pos, info.creativePos, ERROR_NETWORKEXCEPTION);
                }
            } finally {
                // remove the partially written file and its bookkeeping
                if (!TextUtils.isEmpty(info.fileName)) {
                    try {
                        File file = new File(info.filePath + info.fileName);
                        // The preference entry and size are rolled back only if the file existed
                        // and delete succeeded.
                        if (file.exists() && file.delete()) {
                            SharedPrefsUtils.deleteSharedPreferencesValue(context, "local_dw_video", info.fileName);
                            SharedPrefsUtils.minusSharedPreferencesValue(context, "local_dw_video", "total_size", info.lenght);
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Only the first Context passed is kept; later calls return the same instance whatever context
     * they give.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * shutdown lets already queued ranges finish; the next startDownload sees isShutdown and
     * builds a new pool.
     */
    public void destroy() {
        if (null != executor && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Preparation runs on the calling thread and opens network connections, which Android does not
     * allow on the main thread.
     */
    public void start(DownloadTask task) {
        // An empty or null URL returns quietly with no callback, while a missing callback throws.
        if (TextUtils.isEmpty(task.url)) {
            Log.i(logTag, "startDownload: url is null");
            return;
        }
        if (null == task.downloadStatusInterface) {
            throw new IllegalStateException("download status interface is null");
        }

        if (prepareDownload(task)) {
            startDownload(task);
        }
    }
}
