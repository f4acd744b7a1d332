/*
 * Renders the picture interstitial, inflating a landscape or portrait layout to match the activity
 * orientation. adjustLayout registers a pre-draw listener on the picture that acts once. For
 * template type 1 it sets the picture's free side from a fixed ratio. Otherwise it expands the
 * container to fill its parent and insets the ad badge. Clicks involve two views: getClickView
 * returns the outer click frame, while getClickableViews lists the inner container.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.interstitial.renderer;

import admsdk.library.ad.model.IAdmNativeAd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型1 图片 标题可省略 不需要desc
 */

public class InterstitialPicView extends InterstitialBase {

    public InterstitialPicView(ViewGroup parent, IAdmNativeAd ad) {
        super(parent, ad);
    }

    @Override
    public void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is chosen once at construction; nothing shown re-inflates it after a
        // rotation.
        if(ADSuyiDisplayUtil.activityIsLandscape(context)){
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.adsuyi_admobile_interstitial_template_style_pic_landscape,parent,false);
        }else{
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.adsuyi_admobile_interstitial_template_style_pic,parent,false);
        }
        container = rootView.findViewById(R.id.adsuyi_admobile_interstitial_fl_click);
        containerLayout = rootView.findViewById(R.id.adsuyi_admobile_interstitial_container);
        picView = rootView.findViewById(R.id.adsuyi_admobile_interstitial_iv_pic);
        adTargetView = rootView.findViewById(R.id.adsuyi_admobile_iv_ad_target);
        closeView = rootView.findViewById(R.id.adsuyi_admobile_interstitial_iv_close);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void adjustLayout() {
        picView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver viewTreeObserver = picView.getViewTreeObserver();
                if(!viewTreeObserver.isAlive()){
                    return true;
                }
                // The listener removes itself on its first live callback, before any size check,
                // so it uses whatever size the picture has on that pass. A size of 0 gives a
                // computed dimension of 0.
                viewTreeObserver.removeOnPreDrawListener(this);
                // templateType is read here rather than in the constructor because the caller sets
                // it after construction.
                if(templateType == 1){
                    ViewGroup.LayoutParams params = picView.getLayoutParams();
                    if(ADSuyiDisplayUtil.activityIsLandscape(context)){
                        // In landscape the picture keeps its height and gets width height*16/9, so
                        // 540px high gives 960px wide. In portrait it keeps its width and gets
                        // height width*16/9, so 900px wide gives 1600px tall.
                        params.width = picView.getHeight() * 16 / 9;
                        picView.setLayoutParams(params);
                    }else{
                        params.height = picView.getWidth() * 16 / 9;
                        picView.setLayoutParams(params);
                    }
                }else{
                    // Both casts require the container and the ad badge to sit inside a
                    // RelativeLayout in each inflated layout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;
                    containerLayout.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) adTargetView.getLayoutParams();
                    layoutParams1.leftMargin = ADSuyiDisplayUtil.dp2px(10);
                    layoutParams1.bottomMargin = ADSuyiDisplayUtil.dp2px(10);
                    adTargetView.setLayoutParams(layoutParams1);
                }
                return true;
            }
        });
    }

    @Override
    public ImageView getCloseView() {
        return closeView;
    }

    @Override
    public List<View> getClickableViews() {
        List<View> viewList = new ArrayList<>();
        viewList.add(containerLayout);
        return viewList;
    }

    @Override
    public ViewGroup getClickView() {
        return container;
    }
}
