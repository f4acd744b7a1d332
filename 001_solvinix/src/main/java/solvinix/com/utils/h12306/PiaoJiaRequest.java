/*
 * Fetches fare information from a URL on a new background thread and reports through an optional
 * HttpEvent callback. It sends EVENT_START before the request, then either EVENT_SUCCESS carrying
 * the PJInfo that HConstructor builds from the JSON body, or EVENT_FAILE carrying the exception
 * message. Every callback runs on that worker thread, so a listener that touches the UI must
 * switch threads itself.
 */
package solvinix.com.utils.h12306;

import com.sm.utils.JSONFactory;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import solvinix.com.SmApplication;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.PJInfo;
import solvinix.com.utils.h12306.constructor.HConstructor;

/**
 * 票价请求
 */
public class PiaoJiaRequest {
    public static final int EVENT_START = 1;
    public static final int EVENT_SUCCESS = 2;
    public static final int EVENT_FAILE = 3;

    public void getPJInfo(final SmApplication app, final String url, final HttpEvent httpEvent) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LogPrinter.v("获取票价信息=>", url);
                    if (httpEvent != null) {
                        httpEvent.onEvent(EVENT_START, null, null);
                    }
                    // A failure anywhere in the request, in reading the body or in parsing lands
                    // in the catch below, which reports EVENT_FAILE instead of EVENT_SUCCESS.
                    HttpResponse response = app.getH12306().executeOnly(url);
                    JSONObject result = JSONFactory.safeParseJSONObject(EntityUtils.toString(response.getEntity()));
                    // 处理返回值
                    PJInfo pjInfo = HConstructor.getPJInfo(result);
                    if (httpEvent != null) {
                        httpEvent.onEvent(EVENT_SUCCESS, pjInfo, null);
                    }
                } catch (Exception e) {
                    if (httpEvent != null) {
                        httpEvent.onEvent(EVENT_FAILE, null, e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public interface HttpEvent {
        void onEvent(int code, Object success, String faile);
    }
}
