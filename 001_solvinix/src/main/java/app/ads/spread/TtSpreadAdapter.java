/*
 * Adapts the CSJ splash SDK to AdSpreadAdapter in two stages. handleAd makes sure the SDK is
 * initialised, through getTTAdConfig when it is not, then loadAd requests a splash ad with this
 * object as load listener. showSpread later attaches the rendered ad's view and registers this
 * object for its interaction callbacks. initAdapter must run first, because it stores the context,
 * density and default size that handleAd and loadAd read.
 */
package app.ads.spread;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalnotra.utils.AdUtils;

import app.ads.sdk.adapter.AdSpreadAdapter;

public class TtSpreadAdapter extends AdSpreadAdapter implements TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {
    private CSJSplashAd splashAd;
    private Context context;
    private int[] adSize;
    private double density = 0.0;
    private boolean clicked = false;


    @Override
    public void destroyAd()
    {
        super.destroyAd();
        AdUtils.logInfo("AdTTAdSpreadAdapter destroyAd");
    }

    @Override
    protected void initAdapter(Context context) {
        AdUtils.logInfo("AdTTAdSpreadAdapter initAdapter AdTTAdSpreadAdapter");
        this.context = context;
        density = AdUtils.getDensity(context);
        adSize = AdUtils.getWidthAndHeight(context, true);
        // Takes the navigation-bar and status-bar heights off the screen height, so the default
        // request covers only the area between the bars.
        adSize[1] = adSize[1] - AdUtils.getDaoHangHeight(context) - AdUtils.getStatusBarHeight(context);
    }


    @Override
    public void handleAd(Context context, Bundle bundle) {
        AdUtils.logInfo("AdTTAdSpreadAdapter handleAd bundle" + bundle.toString());
        try {
            boolean exist = AdUtils.checkClass("com.bytedance.sdk.openadsdk.CSJSplashAd");
            if (!exist) {
                super.notifyAdFailed("com.bytedance.sdk.openadsdk.CSJSplashAd not found");
                return;
            }

            int[] _adSize = bundle.getIntArray("adSize");
            // A bundle size with both dimensions nonzero replaces the default after scaling by
            // density; with a density of 3.0, 360 by 640 becomes 1080 by 1920.
            if(_adSize!=null && _adSize[0]*_adSize[1]!=0){
                adSize = _adSize;
                adSize[0] = (int)(adSize[0]*density);
                adSize[1] = (int)(adSize[1]*density);
            }
            AdUtils.setDebugKey(bundle);

            String appId = bundle.getString("appId");
            String posId = bundle.getString("posId");

            AdUtils.logInfo("handleAd AdTTAdSpreadAdapter");

            // When the SDK is not yet initialised, loading waits for the init callback; both paths
            // end in either loadAd or notifyAdFailed.
            if(!TTAdSdk.isInitSuccess()){
                getTTAdConfig(context, appId, new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        loadAd(posId);
                    }

                    @Override
                    public void fail(int i, String s) {
                        notifyAdFailed("AdTTAdBannerAdapter init failed"+i+s);
                    }
                });
            }else {
                loadAd(posId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            super.notifyAdFailed("com.bytedance.sdk.openadsdk.csjSplashAd not found");
        }
    }

    private void loadAd(String key2)
    {
        AdUtils.logInfo("AdTTAdSpreadAdapter loadAd, key2:" +key2);

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        // The SDK receives the size in two forms: the image size as stored in adSize, and the
        // express size converted by pxToDpSize.
        int[] dpSize = AdUtils.pxToDpSize(context, adSize);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(key2)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(adSize[0], adSize[1])
                .setExpressViewAcceptedSize(dpSize[0], dpSize[1])
                .build();

        // The result arrives through onSplashLoadFail, onSplashRenderSuccess or
        // onSplashRenderFail, with a timeout of 5000.
        adNative.loadSplashAd(adSlot, this, 5000);
    }

    @Override
    public void onSplashLoadSuccess()
    {
        // Loading alone notifies nothing; received and presented are reported only after rendering
        // succeeds.
        AdUtils.logInfo("AdTTAdSpreadAdapter onSplashLoadSuccess,TT msg= Image Loading");
    }

    @Override
    public void onSplashLoadFail(CSJAdError error)
    {
        super.notifyAdFailed("AdTTAdSpreadAdapter TT msg=" + error.getMsg());
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad)
    {
        // Only this callback assigns splashAd, so showSpread depends on it having run.
        splashAd = ad;
        super.notifyAdPresented();
        super.notifyAdReceived();
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error)
    {
        super.notifyAdFailed("AdTTAdSpreadAdapter TT msg=" + error.getMsg());
    }

    @Override
    public View getAdView()
    {
        return null;
    }

    @Override
    public void showSpread(ViewGroup target)
    {
        super.showSpread(target);
        AdUtils.logInfo("AdTTAdSpreadAdapter showSpread");
        try
        {
            // The display listener is attached only here, so click, show and close callbacks begin
            // once the view is shown; a null splashAd throws, and the catch swallows it.
            splashAd.setSplashAdListener(this);
            target.addView(splashAd.getSplashView());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSplashAdClick(CSJSplashAd ad) {
        clicked = true;
        super.onAdClick(null, null, 888, 888);
        AdUtils.logInfo("AdTTAdSpreadAdapter onSplashAdClick");
    }

    @Override
    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
        super.notifyAdClosed();
        AdUtils.logInfo("AdTTAdSpreadAdapter onSplashAdClose");
    }

    @Override
    public void onSplashAdShow(CSJSplashAd ad) {
        // A show that follows a click on an ad whose interaction type is 3 is reported as a close;
        // any other show is reported as displayed.
        if (clicked && ad.getInteractionType() == 3) {
            super.notifyAdClosed();
        } else {
            super.notifyAdDisplayed();
            AdUtils.logInfo("AdTTAdSpreadAdapter onSplashAdShow");
        }
    }


}
