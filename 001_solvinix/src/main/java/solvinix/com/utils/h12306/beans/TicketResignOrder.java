package solvinix.com.utils.h12306.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host's answer to a ticket change on a new train: the seat classes offered (as the lock
 * answer gives them, seat_info_name/seat_info_info) and the ID number of the ticket's passenger.
 */
public class TicketResignOrder {
    private ArrayList<SeatInfo> seats = new ArrayList<SeatInfo>();
    private String passengerCardnum;

    public TicketResignOrder(JSONObject jsonObject) {
        JSONArray ja = jsonObject.optJSONArray("seats");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                seats.add(new SeatInfo(j.optString("seat_info_name"), j.optString("seat_info_info")));
            }
        }
        passengerCardnum = jsonObject.optString("passenger_id_no");
    }

    public ArrayList<SeatInfo> getSeats() {
        return seats;
    }

    public String getPassengerCardnum() {
        return passengerCardnum;
    }
}
