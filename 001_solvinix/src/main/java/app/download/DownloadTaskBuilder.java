/*
 * Splits a prepared DownloadTask into DownloadThread workers, one per byte range, using the
 * device's CPU core count as the number of ranges when the server advertised range support.
 * setmDownloadInfo must be called before build, otherwise build returns an empty list.
 */
package app.download;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

public class DownloadTaskBuilder {
    private static String logTag = "DownloadThreadFactory";
    private DownloadTask downloadInfo;
    private int coreCount = 4;

    public DownloadTaskBuilder() {
        coreCount = getCoreCount();
    }

    private static int getCoreCount() {
        // Devices at API level 10 or lower are treated as single-core.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores = 4;
        try {
            // listFiles returns null if the directory can't be read, and the resulting
            // NullPointerException keeps the default of 4.
            cores = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter).length;
        } catch (SecurityException | NullPointerException e) {
        }
        Log.i("DownloadService", "getNumberOfCPUCores " + cores);
        return cores;
    }

    /**
     * Accepts entries named "cpu" followed only by digits.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // The bare name cpu also passes, since the digit loop then has nothing to check; cpu0
            // and cpu12 pass, cpufreq does not.
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    public List<DownloadThread> build() {
        Log.i(logTag, "build: ");
        List<DownloadThread> mResult = new LinkedList<DownloadThread>();
        if (null == downloadInfo) {
            return mResult;
        }
        if (!downloadInfo.isSupportMultiThread) {
            // Without range support a single range covers the file from 0 to lenght.
            DownloadRange range = new DownloadRange(0, downloadInfo.url);
            range.end = downloadInfo.lenght;
            DownloadThread mThread = new DownloadThread(range, downloadInfo);
            downloadInfo.threadConut++;
            mResult.add(mThread);
        } else {
            // For lenght 1000 and 4 cores each range is 250 bytes: 0-249, 250-499, 500-749, then
            // 750-1000, because the last end is set to lenght itself. A length below coreCount
            // gives 0 and an empty list.
            long perThreadSize = downloadInfo.lenght / coreCount;
            if (perThreadSize > 0) {
                for (long i = 0; i < coreCount; i++) {
                    DownloadRange range = new DownloadRange(i, downloadInfo.url, i * perThreadSize, ((i + 1) * perThreadSize - 1));
                    if (i == (coreCount - 1)) {
                        range.end = downloadInfo.lenght;
                    }
                    DownloadThread mThread = new DownloadThread(range, downloadInfo);
                    downloadInfo.threadConut++;
                    mResult.add(mThread);
                }
            }
        }
        return mResult;
    }

    public DownloadTaskBuilder setmDownloadInfo(DownloadTask downloadInfo) {
        this.downloadInfo = downloadInfo;
        return this;
    }
}
