package com.sm.view;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import solvinix.com.SmApplication;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.h12306.datacenter.DataCenter;

/**
 * Base of the app's screens: access to the app and its shared state.
 */
public class BaseActivity extends Activity {

    public SmApplication getApp() {
        return (SmApplication) getApplication();
    }

    public Context getContext() {
        return this;
    }

    public LocalSettings getLocalSettings() {
        return getApp().getLocSettings();
    }

    public SVRSettings getSVRSettings() {
        return getApp().getSVRSettings();
    }

    public DataCenter getDataCenter() {
        return getApp().getDataCenter();
    }

    /**
     * Shows text in the screen's title view of the given id.
     */
    public void setTitle(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /**
     * Hides the status bar (full) or shows it again.
     */
    public void setFullScreenMode(boolean full) {
        if (full) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
