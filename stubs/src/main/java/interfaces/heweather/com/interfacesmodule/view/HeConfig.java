// Stand-in for the HeWeather SDK's HeConfig: the stand-in calls no weather service, so the
// account and the choice of service are accepted and not kept.
package interfaces.heweather.com.interfacesmodule.view;

public class HeConfig {
    public static void init(String publicId, String key) {
    }

    public static void switchToDevService() {
    }
}
