/*
 * Robolectric shadows that StubbedApp lists in its @Config. The four empty classes declare no
 * @Implementation methods, so they take the place of Robolectric's usual shadows for those
 * framework classes and calls reach the real code. NoSandboxActivities changes one static check.
 */
package com.selbera;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows that stand aside, so that Main's TabHost starts its tab activities as Android does.
 */
public class RealTabs {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /**
     * Every intent is reported as not being an SDK-sandbox activity intent, whatever the context
     * or intent passed.
     */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
