package solvinix.com.pojo;

/**
 * One splash-ad event for the ad report: when, which channel tag, and its status
 * (SUCCESS, FAILED, CLICKED, TIMEUP).
 */
public class AdEvent {

    String time;
    String tag;
    String status;

    public AdEvent(String time, String tag, String status) {
        this.time = time;
        this.tag = tag;
        this.status = status;
    }
}
