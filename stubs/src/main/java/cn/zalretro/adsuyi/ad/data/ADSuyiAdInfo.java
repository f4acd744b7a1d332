// Stand-in for the ADSuyi ad SDK's ADSuyiAdInfo: the type of a loaded ad (the stand-in loads
// none).
package cn.zalretro.adsuyi.ad.data;

public interface ADSuyiAdInfo {
}
