/*
 * Renders a video interstitial by wrapping the ad's own video view in a new RelativeLayout,
 * together with a default platform badge and close icon. It expects the ad to implement the
 * video-ad interface. Sizing comes from the caller through onSizeChanged rather than a pre-draw
 * listener. bindData is overridden to do nothing.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.interstitial.renderer;

import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.ad.model.IAdmNativeVideoAd;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流视频
 */

public class InterstitialVideoView extends InterstitialBase {

    public InterstitialVideoView(ViewGroup parent, IAdmNativeAd ad) {
        super(parent, ad);
    }

    @Override
    public void initViews() {
        rootView = new RelativeLayout(context);
        // The cast throws ClassCastException if a non-video ad reaches this renderer through style
        // 4.
        View view = ((IAdmNativeVideoAd)ad).getAdView(context);
        if(view != null){
            // A view can have only one parent, so the ad view is detached from any previous parent
            // before being added. A null view leaves the root with only the badge and close icon.
            ADSuyiViewUtil.removeSelfFromParent(view);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.addView(view);
        }
        ad.readyTouch(rootView);
        ADSuyiViewUtil.addDefaultAdTargetView(R.drawable.adsuyi_admobile_platform_icon,(RelativeLayout)rootView);
        closeView = ADSuyiViewUtil.getDefaultCloseView(context);
        ADSuyiViewUtil.addDefaultCloseIcon(closeView, (RelativeLayout)rootView);
    }

    @Override
    public View getRootView() {
        return rootView;
    }


    @Override
    public void bindData() {

    }

    @Override
    public void adjustLayout() {

    }

    @Override
    public void onSizeChanged(int w, int h) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if(ADSuyiDisplayUtil.activityIsLandscape(context)){
            //宽高比为16:9
            int parentHeight = h;
            // Landscape subtracts 64dp from the height and keeps 16:9. With h 720px at density 2,
            // this gives 592px high and 592*16/9 = 1052px wide.
            parentHeight = (int) (parentHeight - 64*dm.density);
            int parentWidth = parentHeight * 16 / 9;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentWidth,parentHeight);
            rootView.setLayoutParams(layoutParams);
        }else{
            int parentWidth = w;
            // Portrait subtracts 64dp from the width. With w 1080px at density 3, this gives 888px
            // wide and 888*9/16 = 499px high, with integer division dropping the half.
            parentWidth = (int) (parentWidth - 64*dm.density);
            //宽高比为16:9
            int parentHeight = parentWidth * 9 / 16;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentWidth,parentHeight);
            rootView.setLayoutParams(layoutParams);
        }

    }

    @Override
    public ImageView getCloseView() {
        return closeView;
    }

    @Override
    public List<View> getClickableViews() {
        List<View> viewList = new ArrayList<>();
        // The whole root, video included, serves as both the clickable view and the click area.
        viewList.add(rootView);
        return viewList;
    }

    @Override
    public ViewGroup getClickView() {
        return rootView;
    }
}
