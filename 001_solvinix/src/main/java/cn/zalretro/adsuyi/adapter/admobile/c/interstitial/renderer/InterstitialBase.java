/*
 * Builds interstitial ad views for a native ad, choosing a renderer from a template style. Each
 * renderer's constructor stores the ad, creates its views in initViews and calls adjustLayout. The
 * caller sets the image-loader callback and template type afterwards. bindData fills the picture,
 * title and description from the ad where those views exist. The close, click and clickable
 * accessors give the caller the views to wire up.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.interstitial.renderer;

import admsdk.library.ad.model.IAdmNativeAd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.listener.ADSuyiImageLoaderCallback;

import java.util.List;

public abstract class InterstitialBase {

    /**
     * This never returns null. Styles 1, 3 and any unknown style fall back to the picture
     * renderer, 2 gives the picture-with-text renderer, and 4 gives the video renderer, which
     * expects a video ad.
     */
    public static InterstitialBase createBanner(ViewGroup parent, int templateStyle, IAdmNativeAd admNativeAd, ADSuyiImageLoaderCallback imageLoaderCallback){
        InterstitialBase interstitialBase;
        switch (templateStyle){
            case 1:
                //类型1 图片 标题可省略 不需要desc
                interstitialBase = new InterstitialPicView(parent,admNativeAd);
                break;
            case 2:
                //类型2 需要标题和描述
                interstitialBase = new InterstitialTopPicView(parent,admNativeAd);
                break;
            case 4:
                //类视频
                interstitialBase = new InterstitialVideoView(parent,admNativeAd);
                break;
            default:
                //默认也是 类型1 图片 标题可省略 不需要desc
                interstitialBase = new InterstitialPicView(parent,admNativeAd);
                break;
        }
        interstitialBase.setImageLoaderCallback(imageLoaderCallback);
        return interstitialBase;
    }

    protected Context context;

    protected ViewGroup parent;

    protected IAdmNativeAd ad;

    private ADSuyiImageLoaderCallback imageLoaderCallback;

    protected ViewGroup rootView;
    protected RelativeLayout containerLayout;//按模板需要适配的容器
    protected ImageView picView;
    protected TextView titleView;
    protected TextView descView;
    protected ImageView adTargetView;
    protected ImageView closeView;



    protected ViewGroup container;//点击区域
    /** 模板类型，1 为图片模板 */
    protected int templateType;

    public InterstitialBase(ViewGroup parent,IAdmNativeAd ad){
        this.parent = parent;
        // ad is assigned before initViews so a renderer can build its views from the ad, as the
        // video renderer does.
        this.ad = ad;
        this.context = parent.getContext();
        initViews();
        adjustLayout();
    }

    public void setImageLoaderCallback(ADSuyiImageLoaderCallback imageLoaderCallback) {
        this.imageLoaderCallback = imageLoaderCallback;
    }

    public abstract void initViews();

    public abstract View getRootView();

    public abstract void adjustLayout();

    public void bindData(){
        if(ad != null && picView != null){
            ADSuyiSdk.getInstance().getImageLoader().loadImage(picView.getContext(), ad.getImageUrl(), picView, imageLoaderCallback);
        }
        if(ad != null && titleView != null){
            titleView.setText(ad.getTitle());
        }
        if(ad != null && descView != null){
            descView.setText(ad.getContent());
        }
    }

    /**
     * @param templateType 模板类型，1 为图片模板
     */
    public void setTemplateType(int templateType) {
        // templateType starts at 0 and changes only here, after the constructor has returned.
        // Renderers must therefore read it when their pre-draw listener fires, not in initViews.
        this.templateType = templateType;
    }

    /**
     * This is a no-op by default; the video renderer overrides it to size its root view from the
     * given width and height.
     */
    public void onSizeChanged(int w, int h){

    }

    public abstract ImageView getCloseView();

    public abstract List<View> getClickableViews();

    public abstract ViewGroup getClickView();

    public void onRecycle(){

    }


}
