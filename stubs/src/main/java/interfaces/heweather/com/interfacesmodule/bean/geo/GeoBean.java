// Stand-in for the HeWeather SDK's GeoBean: the locations a city lookup found.
package interfaces.heweather.com.interfacesmodule.bean.geo;

import java.util.List;

public class GeoBean {
    private final List<LocationBean> locationBean;

    public GeoBean(List<LocationBean> locationBean) {
        this.locationBean = locationBean;
    }

    public List<LocationBean> getLocationBean() {
        return locationBean;
    }

    public static class LocationBean {
        private final String id;

        public LocationBean(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
