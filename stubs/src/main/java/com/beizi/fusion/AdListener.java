// Stand-in for the Beizi ad SDK's AdListener: the splash callbacks the app implements.
package com.beizi.fusion;

public interface AdListener {
    void onAdTick(long millisUntilFinished);

    void onAdShown();

    void onAdClicked();

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();
}
