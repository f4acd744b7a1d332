/*
 * Holds one download's request data and the state filled in during it: DownloadManager sets path,
 * name, length and range support, and DownloadTaskBuilder counts the threads it creates.
 */
package app.download;

import ad.callback.DownloadCallback;

public class DownloadTask {

    public int threadConut;
    public int threadFinishConut;
    public String filePath;
    public String fileName;
    public Boolean isSupportMultiThread = false;
    public boolean isHtml;

    public DownloadCallback downloadStatusInterface;

    public long lenght;

    public int pos;
    public int creativePos;
    public String url;

    public DownloadTask(int pos, int creativePos, String url, DownloadCallback downloadStatusInterface, Boolean isHtml) {
        this.pos = pos;
        this.creativePos = creativePos;
        this.url = url;
        this.downloadStatusInterface = downloadStatusInterface;
        this.isHtml = isHtml;
    }

}
