/*
 * Fetches the current weather for a location through the weather SDK and passes either a
 * WeatherInfo or an error message to an IOnWeather callback. Each request first configures the SDK
 * with the pid and key from weatherSettings, then asks for conditions at "longitude,latitude". The
 * SDK answers asynchronously: getWeahter returns right away, and the callback runs later from the
 * SDK listener. WeatherInfo carries temp, icon and text; its tempMax and tempMin fields are not
 * filled here.
 */
package com.sm.utils;

import android.content.Context;

import com.google.gson.Gson;

import interfaces.heweather.com.interfacesmodule.bean.weather.WeatherNowBean;
import interfaces.heweather.com.interfacesmodule.view.HeConfig;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.LocInfo;
import solvinix.com.pojo.WeatherSettings;

public class WeatherUtils {
    Context context;
    WeatherSettings weatherSettings;

    public WeatherUtils(Context _context, WeatherSettings _weatherSettings) {

        setContext(_context);
        setWeatherSettings(_weatherSettings);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing WeatherUtils; code outside
     * this class would create one with outer.new WeatherInfo().
     */
    public class WeatherInfo {
        String temp;
        String tempMax;
        String tempMin;
        String icon;
        String text;
        public String getTemp() {
            return temp;
        }
        public void setTemp(String temp) {
            this.temp = temp;
        }
        public String getTempMax() {
            return tempMax;
        }
        public void setTempMax(String tempMax) {
            this.tempMax = tempMax;
        }
        public String getTempMin() {
            return tempMin;
        }
        public void setTempMin(String tempMin) {
            this.tempMin = tempMin;
        }
        public String getIcon() {
            return icon;
        }
        public void setIcon(String icon) {
            this.icon = icon;
        }
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
    }

    public void getWeahter(LocInfo locInfo, final String picssName, final IOnWeather iOnWeather) throws Exception {
        // Init runs on every call, so a changed weatherSettings takes effect on the next request.
        HeConfig.init(getWeatherSettings().getPid(), getWeatherSettings().getKey());
        HeConfig.switchToDevService();
        // Longitude comes first: lng 116.4 and lat 39.9 give "116.4,39.9".
        String location = String.format("%s,%s",locInfo.getLng(),locInfo.getLat());
        HeWeather.getWeatherNow(getContext(), location, new HeWeather.OnResultWeatherNowListener() {
            @Override
            public void onError(Throwable throwable) {
                if (iOnWeather != null) {
                    // Every outcome reaches onEvent only when iOnWeather is not null; failures
                    // pass a fixed message string instead of a WeatherInfo.
                    iOnWeather.onEvent(false, "获取天气数据异常");
                }
            }

            @Override
            public void onSuccess(WeatherNowBean weatherNowBean) {
                if (weatherNowBean != null) {
                    // The full response is logged as JSON before its contents are checked.
                    LogPrinter.v("天气信息=>",new Gson().toJson(weatherNowBean));
                    WeatherNowBean.NowBaseBean nowInfo = weatherNowBean.getNow();
                    if (iOnWeather != null) {
                        // A response without a now section counts as a failure, as does a null
                        // response.
                        if (nowInfo != null) {
                            // Only temp, icon and text are copied; tempMax and tempMin stay null.
                            WeatherInfo weatherInfo = new WeatherInfo();
                            weatherInfo.setTemp(nowInfo.getTemp());
                            weatherInfo.setIcon(nowInfo.getIcon());
                            weatherInfo.setText(nowInfo.getText());
                            iOnWeather.onEvent(true, weatherInfo);
                        } else {
                            iOnWeather.onEvent(false, "没找到相关信息");
                        }
                    }
                } else {
                    if (iOnWeather != null) {
                        iOnWeather.onEvent(false, "天气=>为查询到任何信息");
                    }
                }
            }

        });
    }

    public interface IOnWeather {
        /**
         * When isSucc is true, result is a WeatherInfo; otherwise it is a String message.
         */
        void onEvent(boolean isSucc, Object result);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public WeatherSettings getWeatherSettings() {
        return weatherSettings;
    }

    public void setWeatherSettings(WeatherSettings weatherSettings) {
        this.weatherSettings = weatherSettings;
    }
}
