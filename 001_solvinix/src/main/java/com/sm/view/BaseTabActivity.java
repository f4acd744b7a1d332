package com.sm.view;

import android.app.TabActivity;
import android.content.Context;

import solvinix.com.SmApplication;

/**
 * Base of the app's tab shell (MainActivity): access to the app; the tab host and the current
 * tab's activity (getTabHost, getCurrentActivity) come from TabActivity.
 */
public class BaseTabActivity extends TabActivity {

    public SmApplication getApp() {
        return (SmApplication) getApplication();
    }

    public Context getContext() {
        return this;
    }
}
