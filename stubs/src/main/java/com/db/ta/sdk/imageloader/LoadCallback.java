// Stand-in for the Tuia ad SDK's LoadCallback: told whether a WebImageView got its image.
package com.db.ta.sdk.imageloader;

public interface LoadCallback {
    void onLoadSuccess();

    void onLoadFailed();
}
