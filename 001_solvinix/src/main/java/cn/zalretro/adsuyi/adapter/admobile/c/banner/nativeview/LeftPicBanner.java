/*
 * Lays out a banner with the picture on the left and title and description beside it, sizing
 * everything from the parent's measured height. initViews takes its views from the left-picture
 * layout. adjustLayout registers a pre-draw listener on the parent that waits for a usable size,
 * then writes the picture, ad badge and text sizes into the views' layout params. Vertical
 * centring of the content container is applied at once, outside the listener.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.banner.nativeview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;

/**
 * 班纳模板
 * 文字右边，图片左边
 */

public class LeftPicBanner extends BannerBase {


    public LeftPicBanner(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.adsuyi_admobile_banner_template_style_left_pic,parent,false);
        picView = rootView.findViewById(R.id.adsuyi_admobile_banner_iv_pic);
        contentContainer = rootView.findViewById(R.id.adsuyi_admobile_banner_content_container);
        titleView = rootView.findViewById(R.id.adsuyi_admobile_banner_tv_title);
        descView = rootView.findViewById(R.id.adsuyi_admobile_banner_tv_desc);
        actionButtonView = rootView.findViewById(R.id.adsuyi_admobile_banner_tv_action_button);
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
        parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener always returns true so the pending draw goes ahead. If the observer
                // is no longer alive, it returns without touching views or removing itself.
                ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();
                if(!viewTreeObserver.isAlive()){
                    return true;
                }
                int parentHeight = parent.getHeight();
                int parentWidth = parent.getWidth();
                //图片高度 不能超过容器高度 和 宽度的一半
                int picHeight = parentHeight;
                // The picture is as tall as the parent, with a 16:9 width capped at half the
                // parent width. A 90px by 720px parent gives 90*16/9 = 160px wide, under the 360px
                // cap; a 90px by 200px parent is capped to 100px.
                int picWidth = picHeight * 16 / 9;
                if(picWidth > parentWidth / 2){
                    picWidth = parentWidth / 2;
                }
                //角标最大 18dp
                int adTargetHeight = parentHeight/5;
                // The ad badge takes a fifth of the parent height, capped at 18dp, and keeps a
                // 23:9 shape. A 90px parent gives 18px high and 18*23/9 = 46px wide when 18dp is
                // at least 18px.
                int maxAdTargetHeight = ADSuyiDisplayUtil.dp2px(18);
                if(adTargetHeight > maxAdTargetHeight){
                    adTargetHeight = maxAdTargetHeight;
                }
                int adTargetWidth = adTargetHeight * 23 / 9;
                //图文混排，按模板[14,14] 等比放大
                int margin = parentHeight / 8;
                // margin is an eighth of the parent height (90px gives 11px). Converted to dp, it
                // drives both font sizes: +6 for the title capped at 16, and +5 for the
                // description capped at 14, so short banners get smaller text.
                int titleFontSizeMax = 16;//图文混排，最大为16
                int titleFontSize = ADSuyiDisplayUtil.px2dp(margin)+6;
                if(titleFontSize > titleFontSizeMax){
                    titleFontSize = titleFontSizeMax;
                }
                int descFontSizeMax = 14;//图文混排，最大为14
                int descFontSize = ADSuyiDisplayUtil.px2dp(margin)+5;
                if(descFontSize > descFontSizeMax){
                    descFontSize = descFontSizeMax;
                }
                // A zero parent height or a width under 2px yields picWidth 0. The listener then
                // stays registered and retries on a later pre-draw instead of applying zero sizes.
                if(picWidth <= 0){
                    return true;
                }
                // The listener is removed only after a usable size is found, so the resizing below
                // runs once.
                viewTreeObserver.removeOnPreDrawListener(this);
                if(adTargetView != null){
                    ViewGroup.LayoutParams params = adTargetView.getLayoutParams();
                    params.width = adTargetWidth;
                    params.height = adTargetHeight;
                    adTargetView.setLayoutParams(params);
                }
                if(picView != null){
                    ViewGroup.LayoutParams params = picView.getLayoutParams();
                    params.width = picWidth;
                    params.height = picHeight;
                    picView.setLayoutParams(params);
                }
                if(titleView != null){
                    // The cast requires the title's parent in the inflated layout to be a
                    // LinearLayout; otherwise this throws ClassCastException.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                    layoutParams.setMargins(0,0,0,0);
                    titleView.setLayoutParams(layoutParams);
                    titleView.setTextSize(titleFontSize);
                }
                if(descView != null){
                    // The description sits 8dp below the title, but never more than margin, so on
                    // a short banner the gap shrinks with the height.
                    int descMarginTop = ADSuyiDisplayUtil.dp2px(8);
                    if(descMarginTop > margin){
                        descMarginTop = margin;
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descView.getLayoutParams();
                    layoutParams.setMargins(0, descMarginTop,0,0);
                    descView.setLayoutParams(layoutParams);
                    descView.setTextSize(descFontSize);
                }

                return true;
            }
        });
        //居中
        contentContainer.setGravity(Gravity.CENTER_VERTICAL);
    }
}
