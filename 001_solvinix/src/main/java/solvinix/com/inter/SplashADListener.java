/*
 * onAdEvent receives one of the four AD_EVENT codes, together with a category string and an
 * untyped payload.
 */
package solvinix.com.inter;

/**
 * 开机广告(SplashAD)监听器
 */

public interface SplashADListener {
    //成功
    int AD_EVENT_SUCCESSED = 1;
    //失败
    int AD_EVENT_FAILED = 2;
    //点击
    int AD_EVENT_CLICKED = 3;
    //倒计时结束
    int AD_EVENT_TIMEUP = 4;

    void onAdEvent(int action,String Category,Object o);
}
