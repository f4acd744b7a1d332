// Stand-in for the HeWeather SDK's WeatherNowBean: the current weather (temperature, icon code,
// text) of a location.
package interfaces.heweather.com.interfacesmodule.bean.weather;

public class WeatherNowBean {
    private NowBaseBean now;

    public NowBaseBean getNow() {
        return now;
    }

    public static class NowBaseBean {
        private String temp;
        private String icon;
        private String text;

        public String getTemp() {
            return temp;
        }

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }
}
