// Stand-in for the AdView ad SDK's AdManager: makes splash managers that answer "no ad".
package com.jalnotra.open;

public class AdManager {
    public static SpreadManager createSpreadAd() {
        return new SpreadManager();
    }
}
