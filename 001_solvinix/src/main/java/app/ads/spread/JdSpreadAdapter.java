/*
 * Adapts the JadSplash SDK to AdSpreadAdapter. initAdapter records a default size, the display
 * density and an OAID, and handleAd uses them to configure and load one splash placement. The SDK
 * calls back into this object, and the view from a successful render is kept in adView until
 * showSpread adds it to the target container at full size.
 */
package app.ads.spread;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.imp.splash.JadSplash;
import com.jd.ad.sdk.work.JadPlacementParams;
import com.jalnotra.utils.AdUtils;

import app.ads.sdk.adapter.AdSpreadAdapter;

public class JdSpreadAdapter extends AdSpreadAdapter implements JadListener{
    private View adView = null;
    private int[] adSize;
    private String  oaid;
    private double density;
    private JadSplash jadSplash;

    @Override
    protected void initAdapter(Context context) {
        try {
            adSize = AdUtils.getWidthAndHeight(context,true);
            // Takes the navigation-bar and status-bar heights off the screen height, so the
            // default ad area is the space between the bars.
            adSize[1] = adSize[1] - AdUtils.getDaoHangHeight(context) - AdUtils.getStatusBarHeight(context);
            density = AdUtils.getDensity(context);
            oaid = AdUtils.getOAID(context);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAd(Context context, Bundle bundle) {
        try {
            boolean exist = AdUtils.checkClass("com.jd.ad.sdk.imp.splash.JadSplash");
            if (!exist) {
                notifyAdFailed("com.jd.ad.sdk.imp.splash.JadSplash not found");
                return;
            }

            int[] _adSize = bundle.getIntArray("adSize");
            // A supplied size replaces the default only when both dimensions are nonzero, and it
            // is then scaled by density; with a density of 2.0, 360 by 640 becomes 720 by 1280.
            if(_adSize!=null && _adSize[0]*_adSize[1]!=0){
                adSize = _adSize;
                adSize[0] = (int)(adSize[0]*density);
                adSize[1] = (int)(adSize[1]*density);
            }
            String appId = bundle.getString("appId");
            String posId = bundle.getString("posId");
            getJDAdConfig(context,appId,oaid);

            // setSize divides by density again, so a bundle size of 360 by 640 reaches the SDK as
            // 360 by 640 while adSize keeps the scaled values; the default screen size is divided
            // the same way.
            JadPlacementParams adSlot = new JadPlacementParams.Builder()
                    .setPlacementId(posId)
                    .setSize((float) (adSize[0]/density),(float)(adSize[1]/density))
                    .setTolerateTime(3.5f)
                    .setSkipTime(5)
                    .setSplashAdClickAreaType(0)
                    .build();

            jadSplash = new JadSplash(context,adSlot, this);
            jadSplash.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadSuccess() {
        AdUtils.logInfo("JD_onAdDismissed");
        super.notifyAdLoaded(true);
    }

    @Override
    public void onAdLoadFailed(int i, String s)
    {
        super.notifyAdFailed(""+s);
    }

    @Override
    public void onAdRenderSuccess(View view)
    {
        // This render view is what showSpread attaches; until this callback runs, adView stays
        // null.
        adView = view;
        super.notifyAdRendered(true);
    }

    @Override
    public void onAdRenderFailed( int code, String msg) {
        AdUtils.logInfo("JD_onAdDismissed");
    }

    @Override
    public void onAdExposure()
    {
        super.notifyAdExposure(true);
    }

    @Override
    public void onAdClicked()
    {
        super.onAdClick(null,null,888,888);
    }

    @Override
    public void onAdDismissed() {
        super.notifyAdClosed();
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
        try
        {
            target.addView(adView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
