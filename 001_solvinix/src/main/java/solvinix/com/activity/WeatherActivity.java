/*
 * Shows a weather web page for a station in a web view, resolving the station to a weather
 * location first. onCreate reads the station from the intent, then init sets up the weather
 * library and asks it to look up the city; the result, or a fallback, is posted to the handler,
 * which builds the URL and loads it. The web view client hides the web view and shows an error
 * panel when the main page fails.
 */
package solvinix.com.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sm.view.BaseActivity;
import com.sm.view.ProgressWebView;
import com.sm.view.TitleBarView;

import interfaces.heweather.com.interfacesmodule.bean.geo.GeoBean;
import interfaces.heweather.com.interfacesmodule.view.HeConfig;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.LocInfo;
import solvinix.com.pojo.WeatherSettings;
import solvinix.com.utils.Common;

public class WeatherActivity extends BaseActivity {
    ProgressWebView webView;
    View errorPage;
    TitleBarView titleBarView;

    /**
     * Station name from the "station" intent extra, or a fixed default when the extra is missing
     * or empty.
     */
    String station;

    final int MSG_GET_LOCATION_SUCCESS =0x1001;

    /**
     * Built during construction, so it is bound to the looper of the thread creating the activity;
     * lookup results are posted here so the web view is touched on that thread.
     */
    final Handler handler =new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_GET_LOCATION_SUCCESS){
                Bundle bn =msg.getData();
                // Falls back to a fixed location string when the message carries no "loc".
                String loc =bn.getString("loc","101010100");
                // The configured weather URL is a format pattern whose %s receives either a
                // location id or a "lng,lat" pair.
                String weatherURL =String.format(getWeatherSettings().getWeatherURL(),loc);
                LogPrinter.v("weatherURL=>",weatherURL);
                Common.webHtmlNew(webView,weatherURL, mWebViewClient);
                webView.setObserverWebChromeClient(wvcc);
            }
        }
    };

    WebChromeClient wvcc =new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogPrinter.v("fuck","url is:"+url);
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of continuing.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only a failed main page switches to the error panel; failing sub-resources such as
            // images leave the page shown.
            if (request.isForMainFrame()) {
                int code = errorResponse.getStatusCode();
                LogPrinter.v("fuck","onReceivedHttpError-IEBrowser code = " + code);
                // Only 404 and 500 trigger the error panel; for example a 403 on the main page
                // leaves the web view as it is.
                if (404 == code || 500 == code) {
                    view.loadUrl("about:blank"); //404/500报错的时候会提示一个webkit自带错误页面，而我们并不需要它，所以显示一个空白页
                    errorPage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors from sub-resources are ignored here, so a broken image does not hide an
            // otherwise loaded page.
            if(request.isForMainFrame()) { // 判断是否是主页资源引起的
                view.loadUrl("about:blank"); //显示一个空白页，替代webkit自带的错误页面
                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        webView =(ProgressWebView)findViewById(R.id.webView1);
        errorPage =findViewById(R.id.pnl_error);
        webView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);

        setStation(getIntent().getStringExtra("station"));
        // TextUtils.isEmpty covers both a missing extra and an empty string.
        if(TextUtils.isEmpty(getStation())) setStation("北京");
        titleBarView =(TitleBarView)findViewById(R.id.tb_view);
        titleBarView.setMidText(String.format("%s站天气",getStation()));
        // The title text is set even though the bar is hidden, so making it visible later shows
        // the station name.
        titleBarView.setVisibility(View.GONE);

        init();
    }

    public void init(){
        // The library must be configured with the id and key from the server settings before any
        // lookup is made.
        HeConfig.init(getWeatherSettings().getPid(), getWeatherSettings().getKey());
        HeConfig.switchToDevService();

        final String city= Common.formatCity(getStation());
        LogPrinter.v("车站名称=>",getStation(),"，格式化后=>",city);

        // The lookup reports asynchronously; both branches end in a MSG_GET_LOCATION_SUCCESS
        // message, so the page always loads, either with a resolved or a fallback location.
        HeWeather.getGeoCityLookup(getContext(), city, new HeWeather.OnResultGeoListener() {
            @Override
            public void onError(Throwable throwable) {
                LogPrinter.v("天气查询出错===>");
                // On a lookup error the same fixed location used as the handler default is sent.
                handler.sendMessage(Common.nMessage(MSG_GET_LOCATION_SUCCESS,"loc","101010100"));
            }
            @Override
            public void onSuccess(GeoBean geoBean) {
                String loc;
                // With no lookup result the station's stored coordinates are used; with results,
                // the id of the first match is used.
                if(geoBean==null||geoBean.getLocationBean()==null||geoBean.getLocationBean().size()<=0){
                    LocInfo locInfo=getStationLocation(getStation());
                    // Order is longitude then latitude; for stored data "106.730622,29.576849"
                    // this yields "106.730622,29.576849" again.
                    loc=String.format("%s,%s",locInfo.getLng(),locInfo.getLat());
                }else{
                   loc = geoBean.getLocationBean().get(0).getId();
                }
                handler.sendMessage(Common.nMessage(MSG_GET_LOCATION_SUCCESS,"loc",loc));
            }
        });
    }

    public void onBackClick(View view) {
        finish();
    }

    public LocInfo getStationLocation(String station){
        // Default coordinates are returned when the station has no stored entry; the constructor
        // takes latitude first, then longitude.
        LocInfo li =new LocInfo(39.902842d, 116.427341d);
        String locstring =(String)getDataCenter().getStationLocation().get(station);
        if(!TextUtils.isEmpty(locstring)){
            //106.730622,29.576849;
            String[] loc =locstring.split(",");
            double lng =Double.parseDouble(loc[0]);
            double lat =Double.parseDouble(loc[1]);
            li=new LocInfo(lat, lng);
        }
        return li;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public WeatherSettings getWeatherSettings(){
        return getApp().getSVRSettings().getWeatherSettings();
    }
}
