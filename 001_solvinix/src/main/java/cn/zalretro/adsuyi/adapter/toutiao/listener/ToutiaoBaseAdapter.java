/*
 * Base listener for Toutiao adapters: it passes the position id and listener upward and reports
 * its platform as the string toutiao.
 */
package cn.zalretro.adsuyi.adapter.toutiao.listener;

import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterBaseAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

public class ToutiaoBaseAdapter<T extends ADSuyiAdListener> extends ADSuyiAdapterBaseAdListener<T> {

    public ToutiaoBaseAdapter(String platformPosId, T adListener) {
        super(platformPosId, adListener);
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }

}
