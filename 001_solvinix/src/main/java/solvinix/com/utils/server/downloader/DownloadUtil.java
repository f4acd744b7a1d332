package solvinix.com.utils.server.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a folder, reporting progress; runs on the calling thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Saves url as dir/fileName: onDownloading after each part (percent, bytes so far, size),
     * then onDownloadSuccess with the file, or onDownloadFailed.
     */
    public void download(String url, String dir, String fileName, OnDownloadListener listener) {
        File file = new File(dir, fileName);
        try (Response response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            long total = response.body().contentLength();
            long sum = 0;
            byte[] buf = new byte[8192];
            int n;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sum += n;
                    listener.onDownloading(total > 0 ? (int) (sum * 100 / total) : 0, sum, total);
                }
            }
        } catch (Exception e) {
            file.delete();
            listener.onDownloadFailed(e);
            return;
        }
        listener.onDownloadSuccess(file);
    }

    public interface OnDownloadListener {

        void onDownloadSuccess(File file);

        void onDownloading(int progress, long downloadSize, long totalSize);

        void onDownloadFailed(Exception e);
    }
}
