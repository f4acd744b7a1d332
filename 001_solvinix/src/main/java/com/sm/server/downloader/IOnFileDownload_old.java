/*
 * Callback interface through which a downloader reports parsed settings, finished file, APK and
 * data-package downloads, progress, and failures.
 */
package com.sm.server.downloader;

import com.sm.beans.SVRSettings;

public interface IOnFileDownload_old {

    public void onSettingFileDownload(SVRSettings settings);

    public void onFileDownload(String filePath, String url);

    public void onAPKDownload(String filePath);

    public void onDownload(int totalSize, int downloadSize);

    public void onDataPackageDownload(String filePath);

    void onException(int type, String filePath);
}
