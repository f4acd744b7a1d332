/*
 * Forwards a WebView's load-progress updates, with the view and its new progress value.
 */
package solvinix.com.inter;

import android.webkit.WebView;

public interface OnWebViewProgressChanged {

    void onProgressChanged(WebView view, int newProgress);
}
