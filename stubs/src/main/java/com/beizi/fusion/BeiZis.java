// Stand-in for the Beizi ad SDK's BeiZis: initialising contacts nothing.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    public static void init(Context context, String appId) {
    }
}
