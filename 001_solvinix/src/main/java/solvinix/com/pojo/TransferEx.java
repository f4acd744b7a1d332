package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * One way to change trains: the station the first train arrives at (fzDzIdx) and the one the
 * second train leaves from (dzFzIdx), both station indexes (zmwz); they differ when the change is
 * between two stations of one city, whose main station is mainStationIdx.
 */
public class TransferEx {

    private short fzDzIdx;
    private short dzFzIdx;
    private int mainStationIdx;

    public TransferEx() {
    }

    public TransferEx(short fzDzIdx, short dzFzIdx, int mainStationIdx) {
        this.fzDzIdx = fzDzIdx;
        this.dzFzIdx = dzFzIdx;
        this.mainStationIdx = mainStationIdx;
    }

    /**
     * From toJSONObject(); a null object gives an empty TransferEx.
     */
    public TransferEx(JSONObject o) {
        if (o != null) {
            fzDzIdx = (short) o.optInt("fzDzIdx");
            dzFzIdx = (short) o.optInt("dzFzIdx");
            mainStationIdx = o.optInt("mainStationIdx");
        }
    }

    public short getFzDzIdx() {
        return fzDzIdx;
    }

    public short getDzFzIdx() {
        return dzFzIdx;
    }

    public int getMainStationIdx() {
        return mainStationIdx;
    }

    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("fzDzIdx", fzDzIdx);
            o.put("dzFzIdx", dzFzIdx);
            o.put("mainStationIdx", mainStationIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
