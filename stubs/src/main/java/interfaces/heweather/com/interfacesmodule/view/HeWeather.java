// Stand-in for the HeWeather SDK's HeWeather (no network). The city lookup answers from a small
// table of cities and their location ids, and onError for any other name; the current-weather
// query always answers onError. Answers are posted on the main looper.
package interfaces.heweather.com.interfacesmodule.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import interfaces.heweather.com.interfacesmodule.bean.geo.GeoBean;
import interfaces.heweather.com.interfacesmodule.bean.weather.WeatherNowBean;

public class HeWeather {
    private static final Map<String, String> CITY_IDS = new HashMap<>();

    static {
        CITY_IDS.put("北京", "101010100");
        CITY_IDS.put("上海", "101020100");
        CITY_IDS.put("天津", "101030100");
        CITY_IDS.put("重庆", "101040100");
        CITY_IDS.put("广州", "101280101");
    }

    public interface OnResultGeoListener {
        void onError(Throwable throwable);

        void onSuccess(GeoBean geoBean);
    }

    public interface OnResultWeatherNowListener {
        void onError(Throwable throwable);

        void onSuccess(WeatherNowBean weatherNowBean);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void getGeoCityLookup(Context context, String location, OnResultGeoListener listener) {
        String id = location == null ? null : CITY_IDS.get(location.trim());
        if (id == null) {
            post(() -> listener.onError(new IllegalArgumentException("unknown city: " + location)));
        } else {
            GeoBean geo = new GeoBean(Collections.singletonList(new GeoBean.LocationBean(id)));
            post(() -> listener.onSuccess(geo));
        }
    }

    public static void getWeatherNow(Context context, String location, OnResultWeatherNowListener listener) {
        post(() -> listener.onError(new java.io.IOException("no weather service for " + location)));
    }
}
