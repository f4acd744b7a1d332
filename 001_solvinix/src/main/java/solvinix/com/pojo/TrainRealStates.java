/*
 * Holds one train's live status as strings, parsed from a JSON object. The keys map as follows:
 * "train" to trainNo, "station" to zd, "time" to fs, "exit" or "waiting" to hcs, and "status" to
 * state. toString prints all six fields for logging.
 */
package solvinix.com.pojo;

import android.text.TextUtils;

import org.json.JSONObject;

public class TrainRealStates {

    String trainNo;
    String zd;
    String fs;
    String hcs;
    String state;

    /**
     * Not read from JSON, so it stays 0 until setDisplay is called.
     */
    int display;

    public TrainRealStates(){}

    /**
     * hcs prefers "exit" and falls back to "waiting" when "exit" is missing or empty. For example,
     * {"exit":"","waiting":"A3"} gives hcs "A3". Each missing key becomes an empty string.
     */
    public TrainRealStates(JSONObject jsonObject){
        setTrainNo(jsonObject.optString("train"));
        setZd(jsonObject.optString("station"));
        setFs(jsonObject.optString("time"));
        String exit = jsonObject.optString("exit");
        if(!TextUtils.isEmpty(exit)) setHcs(exit);
        else setHcs(jsonObject.optString("waiting"));
        setState(jsonObject.optString("status"));
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getZd() {
        return zd;
    }

    public void setZd(String zd) {
        this.zd = zd;
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public String getHcs() {
        return hcs;
    }

    public void setHcs(String hcs) {
        this.hcs = hcs;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    @Override
    public String toString() {
        return "TrainRealStates{" +
                "trainNo='" + trainNo + '\'' +
                ", zd='" + zd + '\'' +
                ", fs='" + fs + '\'' +
                ", hcs='" + hcs + '\'' +
                ", state='" + state + '\'' +
                ", display=" + display +
                '}';
    }
}
