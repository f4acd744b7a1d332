package com.sm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import solvinix.com.logger.LogPrinter;

/**
 * Opens an app's page in an app market (market://details?id=...).
 */
public class MarketUtils {

    /**
     * The app's page in whichever market takes it.
     */
    public void openInMarket(Context context, String appPackage) {
        openInMarket(context, appPackage, null);
    }

    /**
     * The app's page in the market of package marketPackage (any market when null).
     */
    public void openInMarket(Context context, String appPackage, String marketPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
            if (marketPackage != null) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogPrinter.v("打开应用市场失败：" + e);
        }
    }

    /**
     * The market packages of the list that are installed on this device.
     */
    public ArrayList<String> getFilterInstallMarkets(Context context, ArrayList<String> markets) {
        ArrayList<String> installed = new ArrayList<String>();
        for (String market : markets) {
            try {
                context.getPackageManager().getPackageInfo(market, 0);
                installed.add(market);
            } catch (Exception e) {
            }
        }
        return installed;
    }
}
