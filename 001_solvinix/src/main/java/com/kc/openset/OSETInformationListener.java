/*
 * Callback contract delivering loaded ad views, error codes, and per-view show, click and close
 * events.
 */
package com.kc.openset;

import android.view.View;

import java.util.List;

public interface OSETInformationListener {
    void loadSuccess(List<View> views);
    void onError(String code, String msg);
    void onShow(View view);
    void onClick(View view);
    void onClose(View view);
}
