package solvinix.com.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The contributor ("支持一下") ad from the server settings: shown every "frequency" runs, with a
 * consent prompt, through one of its channels.
 */
public class AdContributor {

    boolean enable;

    int frequency;

    String prompt;

    ArrayList<AdAccount> channels;

    public AdContributor() {}

    public AdContributor(JSONObject o) {
        if (o != null) {
            enable = o.optBoolean("enable");
            frequency = o.optInt("frequency");
            prompt = o.optString("prompt");
            JSONArray channelArray = o.optJSONArray("channels");
            if (channelArray != null) {
                for (int i = 0; i < channelArray.length(); i++) {
                    getChannels().add(new AdAccount(channelArray.optJSONObject(i)));
                }
            }
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getPrompt() {
        return prompt;
    }

    public ArrayList<AdAccount> getChannels() {
        if (channels == null) {
            channels = new ArrayList<>();
        }
        return channels;
    }
}
