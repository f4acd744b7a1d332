package com.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top while a page loads. The screen's own
 * WebChromeClient (the observer) still gets every progress and title callback.
 */
public class ProgressWebView extends WebView {

    public interface OnWebViewProcessListener {
        void onPageLoaded();
    }

    private final ProgressBar progressBar;
    private boolean enableProgressBar = true;
    private WebChromeClient observer;
    private OnWebViewProcessListener onWebViewProcessListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(enableProgressBar && newProgress < 100 ? VISIBLE : GONE);
                if (newProgress == 100 && onWebViewProcessListener != null) {
                    onWebViewProcessListener.onPageLoaded();
                }
                if (observer != null) {
                    observer.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (observer != null) {
                    observer.onReceivedTitle(view, title);
                }
            }
        });
    }

    public void setObserverWebChromeClient(WebChromeClient observer) {
        this.observer = observer;
    }

    public void setEnableProgressBar(boolean enable) {
        enableProgressBar = enable;
        if (!enable) {
            progressBar.setVisibility(GONE);
        }
    }

    public void setOnWebViewProcessListener(OnWebViewProcessListener listener) {
        onWebViewProcessListener = listener;
    }
}
