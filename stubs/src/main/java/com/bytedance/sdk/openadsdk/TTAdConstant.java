// Stand-in for the CSJ ad SDK's TTAdConstant: the interaction type of a download ad (4, as the
// app's own comment says).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
