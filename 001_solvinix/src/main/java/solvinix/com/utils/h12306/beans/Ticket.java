package solvinix.com.utils.h12306.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.utils.h12306.net.Keys;

/**
 * One ticket group of an order: the sequence number that pays or cancels it, its state, the
 * train line ("G1 北京-上海 ... yyyy-MM-dd HH:mm开"), its passengers, the refund, resign and
 * resign-payment options the host hands back, and the e-ticket payload.
 */
public class Ticket {
    private String id;
    private String state;
    private String trainInfo;
    private String cancelOptionInfo;
    private String resignOptionInfo;
    private String cancelResignNoPayedInfo;
    private ArrayList<TicketDetailInfo> detailInfos = new ArrayList<TicketDetailInfo>();
    private TicketInfoPlayLoad ticketInfoPlayLoad;

    public Ticket(JSONObject jsonObject) {
        id = jsonObject.optString(Keys.ORDER_TICKET_PAY_FOR_KEY, null);
        state = jsonObject.optString(Keys.ORDER_TICKET_STATE_KEY);
        trainInfo = jsonObject.optString(Keys.ORDER_TICKET_INFO_KEY);
        cancelOptionInfo = jsonObject.optString(Keys.ORDER_TICKET_CANCEL_OPTION_KEY);
        resignOptionInfo = jsonObject.optString(Keys.ORDER_TICKET_RESIGN_OPTION_KEY);
        // null when the ticket has no changed (resigned) part waiting for payment
        cancelResignNoPayedInfo = jsonObject.optString(Keys.ORDER_TICKET_CANCEL_RESIGN_NO_PAYED, null);
        JSONArray ja = jsonObject.optJSONArray(Keys.ORDER_TICKET_DETAIL_INFO_KEY);
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                detailInfos.add(new TicketDetailInfo(ja.optJSONObject(i)));
            }
        }
        ticketInfoPlayLoad = new TicketInfoPlayLoad(jsonObject.optJSONObject("ticket_info_payload"));
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getTrainInfo() {
        return trainInfo;
    }

    public ArrayList<TicketDetailInfo> getDetailInfos() {
        return detailInfos;
    }

    public String getCancelOptionInfo() {
        return cancelOptionInfo;
    }

    public String getResignOptionInfo() {
        return resignOptionInfo;
    }

    public String getCancelResignNoPayedInfo() {
        return cancelResignNoPayedInfo;
    }

    public TicketInfoPlayLoad getTicketInfoPlayLoad() {
        return ticketInfoPlayLoad;
    }

    /**
     * What the e-ticket call posts back: the whole object, whether an e-ticket can be shown
     * (print_eticket_flag "Y") and its number.
     */
    public static class TicketInfoPlayLoad {
        private JSONObject jsonObject;

        TicketInfoPlayLoad(JSONObject jsonObject) {
            this.jsonObject = jsonObject == null ? new JSONObject() : jsonObject;
        }

        public JSONObject getJSONObject() {
            return jsonObject;
        }

        public String getPrintETicketFlag() {
            return jsonObject.optString("print_eticket_flag");
        }

        public String getExtTicketNo() {
            return jsonObject.optString("ext_ticket_no");
        }
    }
}
