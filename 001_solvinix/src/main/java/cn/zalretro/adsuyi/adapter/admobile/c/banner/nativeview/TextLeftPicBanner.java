/*
 * Lays out a banner with the picture on the left, a title and up to two description lines beside
 * it, and a sized call-to-action button when action text is given. It inflates the same layout as
 * the left-picture template and reuses its sizing rules, with a smaller margin factor.
 * adjustLayout works in two parts. The button's visibility and text, and the gravity for the
 * no-button case, are set immediately during construction. All size changes wait for a pre-draw
 * listener on the parent to see a usable size.
 */
package cn.zalretro.adsuyi.adapter.admobile.c.banner.nativeview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;

/**
 * 班纳模板
 * 描述最多两行，有按钮文字时显示按钮
 */

public class TextLeftPicBanner extends BannerBase {


    /**
     * actionText goes through the two-argument base constructor, so it is already set when
     * initViews and adjustLayout run from there.
     */
    public TextLeftPicBanner(ViewGroup parent,String actionText) {
        super(parent,actionText);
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
                // If the observer is no longer alive, the listener returns without removing
                // itself. It always returns true so the frame still draws.
                ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();
                if(!viewTreeObserver.isAlive()){
                    return true;
                }
                int parentHeight = parent.getHeight();
                int parentWidth = parent.getWidth();
                //图片高度 不能超过容器高度 和 宽度的一半
                int picHeight = parentHeight;
                // The picture is parent height by a 16:9 width, capped at half the parent width. A
                // 100px by 600px parent gives 1600/9 = 177px wide, under the 300px cap.
                int picWidth = picHeight * 16 / 9;
                if(picWidth > parentWidth / 2){
                    picWidth = parentWidth / 2;
                }
                //角标最大 18dp
                int adTargetHeight = parentHeight/5;
                int maxAdTargetHeight = ADSuyiDisplayUtil.dp2px(18);
                if(adTargetHeight > maxAdTargetHeight){
                    adTargetHeight = maxAdTargetHeight;
                }
                int adTargetWidth = adTargetHeight * 23 / 9;
                //按模板[14,14] 等比放大
                int margin = parentHeight / 10;
                // margin above is a tenth of the parent height, smaller than the eighth used by
                // the left-picture banner, so fonts and gaps grow more slowly. A 100px parent
                // gives 10px, which then also caps the 10dp gaps below.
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
                // Until the parent has a non-zero height and at least 2px of width, picWidth stays
                // 0 and the listener stays registered to retry.
                if(picWidth <= 0){
                    return true;
                }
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
                    // The title gets a top gap only when there is button text, using the smaller
                    // of 10dp and margin. With no button the gap stays zero, since the container
                    // is centred instead.
                    int titleMarginTop = 0;
                    if(!TextUtils.isEmpty(actionText)){
                        titleMarginTop = ADSuyiDisplayUtil.dp2px(10);
                        if(titleMarginTop > margin){
                            titleMarginTop = margin;
                        }
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                    layoutParams.setMargins(0,titleMarginTop,0,0);
                    titleView.setLayoutParams(layoutParams);
                    titleView.setTextSize(titleFontSize);
                }
                if(descView != null){
                    int descMarginTop = ADSuyiDisplayUtil.dp2px(10);
                    if(descMarginTop > margin){
                        descMarginTop = margin;
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descView.getLayoutParams();
                    layoutParams.setMargins(0, descMarginTop,0,0);
                    descView.setLayoutParams(layoutParams);
                    descView.setTextSize(descFontSize);
                    descView.setMaxLines(2);//2行
                }
                // The cast below requires the button's parent in the layout to be a
                // RelativeLayout.
                if(actionButtonView != null){
                    //高度
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionButtonView.getLayoutParams();
                    int height = ADSuyiDisplayUtil.dp2px(25);
                    // Button height is 25dp, capped at twice the description font size in dp;
                    // width is then 16/5 of the height. With descFontSize 14 the cap is 28dp, so
                    // 25dp wins; with 10 the 20dp cap wins. A 75px height gives a 240px width.
                    int maxHeight = ADSuyiDisplayUtil.dp2px(descFontSize * 2);
                    if(height > maxHeight){
                        height = maxHeight;
                    }
                    layoutParams.height = height;
                    layoutParams.width = height*16/5;//宽度
                    actionButtonView.setLayoutParams(layoutParams);
                    actionButtonView.setTextSize(descFontSize);
                }
                return true;
            }
        });
        // actionButtonView is used without a null check, so the layout must contain the button. An
        // empty or null actionText hides it with GONE so it takes no space.
        if(!TextUtils.isEmpty(actionText)){
            actionButtonView.setVisibility(View.VISIBLE);
            actionButtonView.setText(actionText);
        }else{
            //居中
            contentContainer.setGravity(Gravity.CENTER_VERTICAL);
            //不需要button
            actionButtonView.setVisibility(View.GONE);
        }
    }
}
