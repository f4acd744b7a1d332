// Stand-in for the ADSuyi ad SDK's ADSuyiBannerAdListener: the banner callbacks.
package cn.zalretro.adsuyi.ad.listener;

public interface ADSuyiBannerAdListener extends ADSuyiAdListener {
}
