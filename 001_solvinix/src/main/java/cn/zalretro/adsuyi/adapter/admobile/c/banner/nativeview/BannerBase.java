/*
 * Builds native banner ad views from a numeric template style. createBanner picks a subclass, and
 * its constructor inflates the views, runs the onLayoutReady hook and then adjustLayout before the
 * caller gets the object. Each subclass fills the shared protected view fields in initViews.
 * bindData later loads the image through the SDK image loader and sets title and description text
 * where those views exist. The image-loader callback is attached only after construction, so it is
 * not yet in place while initViews or adjustLayout run.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.banner.nativeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.listener.ADSuyiImageLoaderCallback;

public abstract class BannerBase {

    /**
     * Style 4 gives the picture-only template and 1 the left-picture template; only style 2 also
     * receives actionText. Any other style, such as 3, leaves bannerBase null and returns null, so
     * callers must check the result.
     */
    public static BannerBase createBanner(ViewGroup parent, int templateStyle, String actionText, ADSuyiImageLoaderCallback imageLoaderCallback){
        BannerBase bannerBase = null;
        switch (templateStyle){
            case 4:
                //仅图片Type
                bannerBase = new PicBanner(parent);
                break;
            case 1:
                //左侧图片Type
                bannerBase = new LeftPicBanner(parent);
                break;
            case 2:
                //文字在左侧Type
                bannerBase = new TextLeftPicBanner(parent,actionText);
                break;
            default:
                break;
        }
        if(bannerBase != null){
            bannerBase.setImageLoaderCallback(imageLoaderCallback);
        }
        return bannerBase;
    }

    protected Context context;

    protected ViewGroup parent;

    private ADSuyiImageLoaderCallback imageLoaderCallback;

    protected ViewGroup rootView;
    protected LinearLayout contentContainer;
    protected ImageView picView;
    protected TextView titleView;
    protected TextView descView;
    protected TextView actionButtonView;
    protected ImageView adTargetView;
    protected ImageView closeView;
    protected String actionText;

    /**
     * actionText is stored before initViews and adjustLayout run from here, because a subclass's
     * adjustLayout may read it during construction.
     */
    public BannerBase(ViewGroup parent, String actionText){
        this.parent = parent;
        this.actionText = actionText;
        this.context = parent.getContext();
        initViews();
        onLayoutReady();
        adjustLayout();
    }

    /**
     * This constructor leaves actionText null.
     */
    public BannerBase(ViewGroup parent){
        this.parent = parent;
        this.context = parent.getContext();
        initViews();
        onLayoutReady();
        adjustLayout();
    }

    public void setImageLoaderCallback(ADSuyiImageLoaderCallback imageLoaderCallback) {
        this.imageLoaderCallback = imageLoaderCallback;
    }

    public abstract void initViews();

    public abstract View getRootView();

    public abstract View getContainerView();

    public abstract void adjustLayout();

    public void onLayoutReady(){}

    public ImageView getCloseView(){
        return closeView;
    }

    public void bindData(String imgUrl, String title, String desc){
        // picView is used without a null check, so initViews must assign it. Title and description
        // are optional because the picture-only template leaves those views null.
        ADSuyiSdk.getInstance().getImageLoader().loadImage(picView.getContext(), imgUrl, picView, imageLoaderCallback);
        if(titleView != null){
            titleView.setText(title);
        }
        if(descView != null){
            descView.setText(desc);
        }
    }

    public void onRecycle(){

    }


}
