package solvinix.com.pojo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One cheap flight offer: its date (yyyy-MM-dd) and price.
 */
public class QunarTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private String price;

    public QunarTicket(JSONObject o) {
        date = o.optString("date");
        price = o.optString("price");
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }
}
