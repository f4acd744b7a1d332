/*
 * Callback contract for downloads keyed by id and index: start, failure with a reason code, finish
 * or existing file, plus cache-size, status and path queries.
 */
package ad.callback;

public interface DownloadCallback {
    public void onDownloadStart(int id, int index);

    public void onDownloadFailed(int id, int index, int reason);

    public void onDownloadFinished(int id, int index, String file);

    public void onDownloadExist(int id, int index, String file);

    public boolean checkCacheSize(long fileSize);

    public int getDownloadStatus(String md5, String fileName, long fileSize);

    public boolean getDownloadPath(String fileName, String filePath);
}
