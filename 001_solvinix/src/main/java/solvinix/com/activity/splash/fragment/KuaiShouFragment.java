/*
 * Hosts a Kuaishou splash-screen ad and reports what happens to it to the hosting activity.
 * onCreateView inflates the layout and tells the activity the fragment is ready, after which the
 * activity calls showAd. showAd initialises the SDK with the account's app id and requests an ad
 * for its slot. When the ad loads, its view replaces the container's contents and an optional
 * delayed event is posted, while errors, clicks and skips are forwarded through onAdEvent only as
 * long as the main activity has not yet started.
 */
package solvinix.com.activity.splash.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.view.MFragment;

public class KuaiShouFragment extends MFragment {

    /**
     * Tag passed with every onAdEvent call, so the activity can tell which provider raised the
     * event.
     */
    String TAG = "kuaishou";

    View viewGroup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because showAd looks up the ad container in it later, so showAd works
        // only after onCreateView has run.
        viewGroup = inflater.inflate(R.layout.fragment_kuaishou, container, false);
        TextView textView = viewGroup.findViewById(R.id.tv_ad_info);
        if (textView != null) {
            // The ad info text is shown only when LogPrinter.debug is set and is removed from
            // layout otherwise.
            textView.setVisibility(LogPrinter.debug ? View.VISIBLE : View.GONE);
        }
        getActivity1().onFragmentLoaded(this, "kuaishou");
        return viewGroup;
    }

    @Override
    public void showAd(AdAccount adAccount) {
        setAdAccount(adAccount);
        loadAd(viewGroup.findViewById(R.id.pnl_ad_container), getAdAccount());
    }

    private void loadAd(ViewGroup adFrameLayout, AdAccount account) {
        // The SDK is initialised with the account's app id before each request; the slot id must
        // be a numeric string, since Long.parseLong throws NumberFormatException otherwise.
        getActivity1().getApp().initKuaiShou(account.getAppId());
        final KsScene scene = new KsScene.Builder(Long.parseLong(account.getSlotId())).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Load failures send event 2 with the code and message; the isMainActivityStarted
                // check drops callbacks that arrive once the main activity is already running.
                if (getActivity1() != null && !getActivity1().isMainActivityStarted())
                    getActivity1().onAdEvent(2, TAG, "快手：onError ,code:" + code + ",msg:" + msg);
            }

            @Override
            public void onRequestResult(int adNumber) {
                LogPrinter.v("kuaishou:开屏广告广告填充");
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                addView(adFrameLayout, ad);
                // A negative delay disables the timed event; otherwise the value is in seconds,
                // e.g. 3 becomes 3000 ms before event 1 is sent, and 0 posts it at once.
                if (getAdAccount().getDelayShowSkipView() >= 0) {
                    new Handler().postDelayed(() -> {
                        if (getActivity1() != null && !getActivity1().isMainActivityStarted())
                            getActivity1().onAdEvent(1, TAG, null);
                    }, getAdAccount().getDelayShowSkipView() * 1000);
                }

            }
        });

    }

    private void addView(ViewGroup adFrameLayout, KsSplashScreenAd ad) {
        // The listener maps clicks to event 3, display errors to event 2 and skips to event 4, and
        // pauses the activity's counter while the download dialog is open, resuming it on dismiss
        // or cancel.
        View splashView = ad.getView(getContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogPrinter.v("kuaishou:广告点击");
                if (getActivity1() != null && !getActivity1().isMainActivityStarted())
                    getActivity1().onAdEvent(3, TAG, null);
            }

            @Override
            public void onAdShowError(int code, String message) {
                LogPrinter.v("kuaishou:开屏广告显示错误");
                if (getActivity1() != null && !getActivity1().isMainActivityStarted())
                    getActivity1().onAdEvent(2, TAG, "快手：开屏广告显示错误 ");
            }

            @Override
            public void onAdShowEnd() {
                LogPrinter.v("kuaishou:开屏广告显示结束");
            }


            @Override
            public void onAdShowStart() {
                LogPrinter.v("kuaishou:开屏广告显示开始");
            }


            @Override
            public void onSkippedAd() {
                LogPrinter.v("kuaishou:用户跳过开屏广告");
                if (getActivity1() != null && !getActivity1().isMainActivityStarted())
                    getActivity1().onAdEvent(4, TAG, "快手：onSkippedAd");
            }

            @Override
            public void onDownloadTipsDialogShow() {
                LogPrinter.v("kuaishou:开屏广告显示下载合规弹窗");
                getActivity1().counterPause();
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
                LogPrinter.v("kuaishou:开屏广告关闭下载合规弹窗");
                getActivity1().counterResume();
            }

            @Override
            public void onDownloadTipsDialogCancel() {
                LogPrinter.v("kuaishou:开屏广告取消下载合规弹窗");
                getActivity1().counterResume();
            }
        });
        // The view is attached only if the main activity has not started; earlier content is
        // removed first so the ad alone fills the container at full size.
        if (getActivity1() != null && !getActivity1().isMainActivityStarted()) {
            adFrameLayout.removeAllViews();
            splashView.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adFrameLayout.addView(splashView);
        }
    }


}
