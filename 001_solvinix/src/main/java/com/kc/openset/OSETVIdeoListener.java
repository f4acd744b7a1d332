package com.kc.openset;

/**
 * 激励视频广告回调接口
 */
public interface OSETVIdeoListener extends OSETListener {
}
