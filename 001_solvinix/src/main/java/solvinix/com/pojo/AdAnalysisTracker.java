/*
 * Extends AdAnalysisBasic with a final ad type string and a list of AdEvent entries.
 */
package solvinix.com.pojo;

import java.util.ArrayList;

public class AdAnalysisTracker extends AdAnalysisBasic {

    String finalAdType;

    public AdAnalysisTracker(){}

    public String getFinalAdType() {
        return finalAdType;
    }

    public void setFinalAdType(String finalAdType) {
        this.finalAdType = finalAdType;
    }

    /**
     * Creates the list on first access, so callers can add events without a null check, even after
     * setAdEvents(null).
     */
    public ArrayList<AdEvent> getAdEvents() {
        if (adEvents == null) {
            adEvents = new ArrayList<AdEvent>();
        }
        return adEvents;
    }

    public void setAdEvents(ArrayList<AdEvent> adEvents) {
        this.adEvents = adEvents;
    }

    ArrayList<AdEvent> adEvents;

}
