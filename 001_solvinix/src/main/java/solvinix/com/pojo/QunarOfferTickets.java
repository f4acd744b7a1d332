/*
 * Parses one nested JSON response into a list of QunarTicket objects sorted by date, building each
 * ticket from one entry of a price map. The constructor fills the list that getQunarTickets
 * creates lazily, and callers can read or replace that list.
 */
package solvinix.com.pojo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QunarOfferTickets implements Serializable {

    private static final long serialVersionUID = -6491436963309505894L;
    private ArrayList<QunarTicket> QunarTickets;

    public QunarOfferTickets() {

    }

    /**
     * Follows data, then the inner data, then the first element of specialFlightList, then
     * monthPriceMap. If the inner data is absent, the list stays empty. Any other missing step
     * throws, and the catch prints the error and keeps the tickets added so far.
     */
    public QunarOfferTickets(JSONObject jobj) {
        try {
            JSONObject o2 = jobj.optJSONObject("data");
            JSONObject o3 = o2.optJSONObject("data");
            if (o3 != null) {
                JSONArray array = o3.optJSONArray("specialFlightList");
                JSONObject o4 = array.getJSONObject(0);
                JSONObject o5 = o4.optJSONObject("monthPriceMap");
                Iterator<String> it = o5.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject obj = o5.optJSONObject(key);
                    getQunarTickets().add(new QunarTicket(obj));
                }
                // The map's keys come back in no defined order, so the list is sorted by date
                // string, ignoring case. This order is chronological only when all dates share one
                // fixed-width format, and an empty date compares equal to any other date.
                if (getQunarTickets().size() > 1) {
                    Collections.sort(getQunarTickets(), new Comparator<QunarTicket>() {
                        @Override
                        public int compare(QunarTicket p1, QunarTicket p2) {
                            String s1 = p1.getDate();
                            String s2 = p2.getDate();
                            if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
                                return 0;
                            } else {
                                return s1.compareToIgnoreCase(s2);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<QunarTicket> getQunarTickets() {
        if (QunarTickets == null) {
            QunarTickets = new ArrayList<QunarTicket>();
        }
        return QunarTickets;
    }

    public void setQunarTickets(ArrayList<QunarTicket> qunarTickets) {
        QunarTickets = qunarTickets;
    }

}
