package solvinix.com.realshadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows that let the real TabHost start its tabs' activities under Robolectric (whose own
 * TabHost, TabSpec, TabActivity and ActivityGroup shadows only record the tabs): the four add no
 * methods to their bases' shadows, so the framework's code runs; an activity's parent is the one
 * the framework attached (a tab's TabActivity), not Robolectric's own record; and no intent is an
 * SDK-sandbox activity's. For tests that start MainActivity: @Config(shadows =
 * {RealTabShadows.Host.class, ...Spec, ...Tabs, ...Group, ...Child, ...NoSandbox}).
 */
public class RealTabShadows {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends Child {
    }

    @Implements(Activity.class)
    public static class Child extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
