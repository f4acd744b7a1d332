/*
 * Renders the interstitial with a picture plus a title and description, inflating a landscape or
 * portrait layout by activity orientation. A pre-draw listener on the picture fixes it to 16:9 by
 * deriving the free side from the side the layout already gave it. The inherited bindData fills
 * the title and description. getClickView and getClickableViews both return the same click frame.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.interstitial.renderer;

import admsdk.library.ad.model.IAdmNativeAd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型2 图片带标题和描述
 */

public class InterstitialTopPicView extends InterstitialBase {

    public InterstitialTopPicView(ViewGroup parent, IAdmNativeAd ad) {
        super(parent, ad);
    }

    @Override
    public void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ADSuyiDisplayUtil.activityIsLandscape(context)){
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.adsuyi_admobile_interstitial_template_style_top_pic_landscape,parent,false);
        }else{
            rootView = (ViewGroup) layoutInflater.inflate(R.layout.adsuyi_admobile_interstitial_template_style_top_pic,parent,false);
        }
        container = rootView.findViewById(R.id.adsuyi_admobile_interstitial_fl_click);
        containerLayout = rootView.findViewById(R.id.adsuyi_admobile_interstitial_container);
        picView = rootView.findViewById(R.id.adsuyi_admobile_interstitial_iv_pic);
        descView = rootView.findViewById(R.id.adsuyi_admobile_interstitial_tv_desc);
        titleView = rootView.findViewById(R.id.adsuyi_admobile_interstitial_tv_title);
        // No ad badge view is looked up, so adTargetView stays null for this renderer.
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
                // The listener is removed on its first live callback with no size check, so the
                // ratio is computed from the picture's size on that pass.
                viewTreeObserver.removeOnPreDrawListener(this);
                if(ADSuyiDisplayUtil.activityIsLandscape(context)){
                    //宽高比为16:9
                    int parentHeight = picView.getHeight();
                    ViewGroup.LayoutParams params = picView.getLayoutParams();
                    // In landscape, a 540px-high picture becomes 960px wide.
                    params.width = parentHeight * 16 / 9;
                    picView.setLayoutParams(params);
                }else{
                    //宽高比为16:9
                    int parentWidth = picView.getWidth();
                    ViewGroup.LayoutParams params = picView.getLayoutParams();
                    // In portrait, a 960px-wide picture becomes 540px tall.
                    params.height = parentWidth * 9 / 16;
                    picView.setLayoutParams(params);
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
        viewList.add(container);
        return viewList;
    }

    @Override
    public ViewGroup getClickView() {
        return container;
    }
}
