/*
 * Holds configuration values read from a JSON object: a channel, a data version, an int exp, a
 * busZZCXEnable flag, and a discovery tab name and URL. Only the URL gets extra handling, being
 * unescaped from HTML before it is stored. toString prints every field.
 */
package solvinix.com.pojo;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONObject;

public class Block {

    String channel;
    String dataver;
    int exp;

    boolean busZZCXEnable;

    String discoveryURL;

    String discoveryTabName;

    public Block() {
    }

    /**
     * A null object leaves every field at null, 0 or false. Missing string keys become empty
     * strings through optString, and exp defaults to 0.
     */
    public Block(JSONObject obj) {
        if (obj != null) {
            setChannel(obj.optString("channel"));
            setDataver(obj.optString("dataver"));
            setExp(obj.optInt("exp"));
            setBusZZCXEnable(obj.optBoolean("busZZCXEnable"));
            setDiscoveryTabName(obj.optString("discoveryTabName"));
            // The URL arrives HTML-escaped. Html.fromHtml turns entities such as &amp; back into
            // plain characters.
            String _discoveryURL = obj.optString("discoveryURL");
            // An empty or missing URL skips the setter, so discoveryURL stays null rather than
            // becoming an empty string, unlike the other string fields. For example
            // "a?x=1&amp;y=2" is stored as "a?x=1&y=2".
            if (!TextUtils.isEmpty(_discoveryURL)) {
                setDiscoveryURL(Html.fromHtml(_discoveryURL).toString());
            }
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDataver() {
        return dataver;
    }

    public void setDataver(String dataver) {
        this.dataver = dataver;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public boolean isBusZZCXEnable() {
        return busZZCXEnable;
    }

    public void setBusZZCXEnable(boolean busZZCXEnable) {
        this.busZZCXEnable = busZZCXEnable;
    }

    public String getDiscoveryURL() {
        return discoveryURL;
    }

    public void setDiscoveryURL(String discoveryURL) {
        this.discoveryURL = discoveryURL;
    }

    public String getDiscoveryTabName() {
        return discoveryTabName;
    }

    public void setDiscoveryTabName(String discoveryTabName) {
        this.discoveryTabName = discoveryTabName;
    }

    @Override
    public String toString() {
        return "Block{" +
                "channel='" + channel + '\'' +
                ", dataver='" + dataver + '\'' +
                ", exp=" + exp +
                ", busZZCXEnable=" + busZZCXEnable +
                ", discoveryURL='" + discoveryURL + '\'' +
                ", discoveryTabName='" + discoveryTabName + '\'' +
                '}';
    }
}
