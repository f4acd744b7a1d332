// Stand-in for the AdView ad SDK's AdViewSpreadListener: the splash callbacks the app implements.
package com.jalnotra.open.interfaces;

public interface AdViewSpreadListener {
    void onAdClicked();

    void onAdDisplayed();

    void onAdReceived();

    void onAdFailedReceived(String reason);

    void onAdSpreadPrepareClosed();

    void onRenderSuccess();
}
