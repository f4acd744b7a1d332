// Stand-in for the UMeng community SDK's Constants: holds the app key the app assigns.
package com.umeng.comm.core.constants;

public class Constants {
    public static String UMENG_APPKEY = "";
}
