package solvinix.com.utils.h12306.beans;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request headers a server step asks for: [{name, value}, ...].
 */
public class ClientHeader {
    private ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

    public ClientHeader() {
    }

    public ClientHeader(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject j = jsonArray.optJSONObject(i);
            headers.add(new BasicNameValuePair(j.optString("name"), j.optString("value")));
        }
    }

    public ArrayList<NameValuePair> getHeaders() {
        return headers;
    }
}
