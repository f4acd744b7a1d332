package solvinix.com.pojo;

/**
 * A place: latitude and longitude.
 */
public class LocInfo {

    private double lat;
    private double lng;

    public LocInfo(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
