package solvinix.com.utils.h12306.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.utils.h12306.net.Keys;

/**
 * One order of an order query: its number ("编号:..."), its date ("订票日期:yyyy-MM-dd HH:mm:ss")
 * and its tickets, under the Keys.ORDER_TICKET_* names.
 */
public class TicketOrder {
    private String numKey;
    private String dateKey;
    private ArrayList<Ticket> tickets = new ArrayList<Ticket>();

    public TicketOrder(JSONObject jsonObject) {
        numKey = jsonObject.optString(Keys.ORDER_TICKET_NUM_KEY);
        dateKey = jsonObject.optString(Keys.ORDER_TICKET_DATE_KEY);
        JSONArray ja = jsonObject.optJSONArray(Keys.ORDER_TICKET_INFOS_KEY);
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                tickets.add(new Ticket(ja.optJSONObject(i)));
            }
        }
    }

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public String getDateKey() {
        return dateKey;
    }

    public String getNumKey() {
        return numKey;
    }
}
