/*
 * Builds the picture-only banner template: initViews keeps only the picture, content container, ad
 * badge and close views, and adjustLayout does no resizing. Because the title, description and
 * button views stay null, the inherited bindData loads only the image and skips the text.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.banner.nativeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.adapter.admobile.R;

public class PicBanner extends BannerBase {

    public PicBanner(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.adsuyi_admobile_banner_template_style_pic,parent,false);
        picView = rootView.findViewById(R.id.adsuyi_admobile_banner_iv_pic);
        contentContainer = rootView.findViewById(R.id.adsuyi_admobile_banner_content_container);
        adTargetView = rootView.findViewById(R.id.adsuyi_admobile_banner_iv_ad_target);
        closeView = rootView.findViewById(R.id.adsuyi_admobile_banner_iv_close);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getContainerView() {
        return rootView;
    }

    @Override
    public void adjustLayout() {
        //不需要title, desc button
        //不需要适配
    }
}
