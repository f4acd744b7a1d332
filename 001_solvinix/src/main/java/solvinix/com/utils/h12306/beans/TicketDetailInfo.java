package solvinix.com.utils.h12306.beans;

import org.json.JSONObject;

import solvinix.com.utils.h12306.net.Keys;

/**
 * One passenger's ticket in a ticket group: the ID number, "name type" and the seat line.
 */
public class TicketDetailInfo {
    private String idKey;
    private String passengerInfoKey;
    private String seatInfoKey;

    public TicketDetailInfo(JSONObject jsonObject) {
        idKey = jsonObject.optString(Keys.ORDER_TICKET_ID_KEY);
        passengerInfoKey = jsonObject.optString(Keys.ORDER_TICKET_PASSENGER_KEY);
        seatInfoKey = jsonObject.optString(Keys.ORDER_TICKET_SEAT_KEY);
    }

    public String getIdKey() {
        return idKey;
    }

    public String getPassengerInfoKey() {
        return passengerInfoKey;
    }

    public String getSeatInfoKey() {
        return seatInfoKey;
    }
}
