package solvinix.com.utils.bytedance;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The CSJ (ByteDance) ad manager; the caller sets the SDK up first with SmApplication.initBytedance.
 */
public class TTAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
