package com.sm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import solvinix.com.logger.LogPrinter;

/**
 * A web page's file download handed to the system (the browser or download app opens the link).
 */
public class MyWebViewDownLoadListener implements DownloadListener {

    Context context;

    public MyWebViewDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogPrinter.v("download=>", url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogPrinter.v("no app opens " + url);
        }
    }
}
