// Stand-in for the AdView ad SDK's SpreadManager (splash ad): a load answers "no ad" through
// onAdFailedReceived, posted on the main looper and delivered once a listener is set (the app
// sets it after loading); nothing else fires.
package com.jalnotra.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalnotra.open.interfaces.AdViewSpreadListener;

public class SpreadManager {
    private AdViewSpreadListener listener;
    private String failure;

    SpreadManager() {
    }

    public void loadSpreadAd(Context context, String appId, String posId) {
        failure = "no ad for " + posId;
        deliver();
    }

    public void setSpreadListener(AdViewSpreadListener listener) {
        this.listener = listener;
        deliver();
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && failure != null) {
                String reason = failure;
                failure = null;
                listener.onAdFailedReceived(reason);
            }
        });
    }

    public void setSpreadNotifyType(int type) {
    }

    public void setBackgroundColor(int color) {
    }

    public void showAd(ViewGroup container) {
    }
}
