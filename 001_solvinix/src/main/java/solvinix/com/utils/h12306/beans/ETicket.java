package solvinix.com.utils.h12306.beans;

import org.json.JSONObject;

/**
 * The e-ticket answer: its type ("json") and the ticket info holding the QR image (a base64 PNG).
 */
public class ETicket {
    private String type;
    private TicketInfo ticketInfo;

    public ETicket(JSONObject jsonObject) {
        type = jsonObject.optString("type");
        ticketInfo = new TicketInfo(jsonObject.optJSONObject("ticket_info"));
    }

    public String getType() {
        return type;
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public static class TicketInfo {
        private String qrString;

        TicketInfo(JSONObject jsonObject) {
            qrString = jsonObject == null ? null : jsonObject.optString("qr_string", null);
        }

        public String getQrString() {
            return qrString;
        }
    }
}
