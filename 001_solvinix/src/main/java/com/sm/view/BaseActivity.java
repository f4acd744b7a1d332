package com.sm.view;

import android.app.Activity;
import android.content.Context;

import solvinix.com.SmApplication;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.SVRSettings;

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
}
