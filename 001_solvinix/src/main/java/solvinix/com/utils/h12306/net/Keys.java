/*
 * String constants shared as map keys, parameter names, fixed values and web addresses. Every
 * field except URL_SERVER is final. URL_SERVER can be reassigned at runtime, so code reading it
 * sees the latest value. Some names share one value: ACTION_STATE and ACTION_MSG_STATE,
 * ACTION_NAME and ACTION_MSG_NAME, and ACTION_TYPE_HTML and HTML. Each pair is interchangeable as
 * a map key, so storing under one overwrites the other.
 */
package solvinix.com.utils.h12306.net;

public class Keys {
    /**
     * Keys that name an action and its type; the ACTION_TYPE_* constants are values stored under
     * ACTION_TYPE.
     */
    public static final String ACTION_DONE = "done_action";
    public static final String ACTION_DIR = "action_dir";
    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_TYPE_HTML = "html";
    public static final String ACTION_TYPE_PASSWORD3 = "passcode3";
    public static final String ACTION_TYPE_CHOOSE_SETAT = "choose_seat";

    public static final String COOKIE = "Cookie";

    /**
     * Keys for app, OS and device details.
     */
    public static final String SOLVINIX_APP_VERSION = "solvinix_app_version";
    public static final String SOLVINIX_OS_VERSION = "solvinix_os_version";
    public static final String SOLVINIX_DEVICE_ID = "solvinix_device_id";
    public static final String SOLVINIX_DEVICE_INFO = "solvinix_device_info";
    public static final String SOLVINIX_APP_ENV = "solvinix_app_env";

    public static final String PASSCODE = "passcode";
    public static final String PASSCODE2 = "passcode2";

    /**
     * Progress values, where processing, done and error are the three states in this set.
     */
    public static final String VALUE_PROCESSING = "processing";
    public static final String VALUE_DONE = "done";
    public static final String VALUE_ERROR = "error";

    /**
     * Keys for payloads exchanged with the client, such as cookies, headers and saved data.
     */
    public static final String DATA_CLIENT_COOKIE = "cookie_info_block_data_payload";
    public static final String DATA_CLIENT_HEADER = "header_info_block_data_payload";
    public static final String DATA_NEED_TAKE = "should_use_last_saved";
    public static final String DATA_NEED_SAVE = "data_need_save";
    public static final String DATA_CHOOSEN_INFO = "choosen_info";
    public static final String DATA_PAYLOAD = "data_payload";
    public static final String DATA_PAY_URL = "pay_url";

    public static final String SEAT_NAME = "seat_info_name";
    public static final String SEAT_INFO = "seat_info_info";

    /**
     * HTTP_GET and HTTP_POST are the two values stored under the HTTP_TYPE key.
     */
    public static final String HTTP_GET = "get";
    public static final String HTTP_POST = "post";
    public static final String HTTP_TYPE = "http_type";

    public static final String SOLVINIX_12306_USERNAME = "solvinix_12306_username";
    public static final String SOLVINIX_12306_PASSWORD = "solvinix_12306_password";

    public static final String ACTION_METHOD = "action_method";
    public static final String ACTION_SUB_METHOD = "action_sub_method";
    public static final String ACTION_HOST = "action_host";
    public static final String ACTION_URL = "action_url";

    /**
     * The only non-final field; it holds the base address used for the app's own server requests
     * and can be swapped at runtime.
     */
    public static String URL_SERVER = "http://api.railapp.example:8085";

    /**
     * Fixed web hosts and page addresses. URL_PAY ends with a slash and the two sub-paths have
     * none at the start, so appending either gives exactly one separator.
     */
    public static final String URL_HTTP = "http://kyfw.12306.cn";
    public static final String URL_HTTPS= "https://kyfw.12306.cn";
    public static final String URL_12306_REGISTER = "https://kyfw.12306.cn/otn/regist/init";
    public static final String URL_12306_FORGOT_PASSWORD = "https://kyfw.12306.cn/otn/forgetPassword/initforgetMyPassword";
    public static final String URL_PAY = "https://epay.12306.cn/";
    public static final String URL_PAY_SUB_WEB = "pay/payGateway";
    public static final String URL_PAY_SUB_WAP = "pay/wapPayGateway";
    public static final String URL_MOBILE = "https://mobile.12306.cn";
    
    /**
     * ACTION_STATE and ACTION_NAME hold the same strings as ACTION_MSG_STATE and ACTION_MSG_NAME
     * below.
     */
    public static final String ACTION_STATE = "action_state";
    public static final String ACTION_NAME = "action_name";

    public static final String ACTION_MSG_RESULT = "action_result";
    public static final String ACTION_MSG_MESSAGE = "action_msg";
    public static final String ACTION_MSG_STATE = "action_state";
    public static final String ACTION_MSG_DATA = "action_data";
    public static final String ACTION_MSG_NAME = "action_name";

    public static final String HTML = "html";

    public static final String URL = "url";
    public static final String URL_INTENT = "intent";

    /**
     * Order keys mostly share one naming pattern, but the three resign station and time keys use
     * short lowercase values instead.
     */
    public static final String ORDER_TICKET_COUNT_KEY = "kOrderInfoTicketCountKey";
    public static final String ORDER_TICKET_NUM_KEY = "kOrderInfoTicketNumKey";
    public static final String ORDER_TICKET_DATE_KEY = "kOrderInfoTicketDateKey";
    public static final String ORDER_TICKET_INFOS_KEY = "kOrderInfoTicketInfosKey";
    public static final String ORDER_TICKET_INFO_KEY = "kOrderInfoTicketInfoKey";
    public static final String ORDER_TICKET_ID_KEY = "kOrderInfoTicketInfoPassengerIDKey";
    public static final String ORDER_TICKET_PASSENGER_KEY = "kOrderInfoTicketInfoPassengerInfoKey";
    public static final String ORDER_TICKET_SEAT_KEY = "kOrderInfoTicketSeatInfoKey";
    public static final String ORDER_TICKET_DETAIL_INFO_KEY = "kOrderInfoTicketDetailInfoKey";
    public static final String ORDER_TICKET_PAY_FOR_KEY = "kOrderInfoCancelNoPayedInfoKey";
    public static final String ORDER_TICKET_CANCEL_OPTION_KEY = "kOrderInfoCancelOptionInfoKey";
    public static final String ORDER_TICKET_RESIGN_OPTION_KEY = "kOrderInfoResignOptionInfoKey";
    public static final String ORDER_TICKET_CANCEL_RESIGN_NO_PAYED = "kOrderInfoCancelResignNoPayedInfoKey";
    public static final String ORDER_TICKET_RESIGN_FROM_STATION_KEY = "from_station";
    public static final String ORDER_TICKET_RESIGN_TO_STATION_KEY = "to_station";
    public static final String ORDER_TICKET_RESIGN_START_TIME_KEY = "start_time";

    public static final String ORDER_TICKET_STATE_KEY = "kOrderInfoTicketInfoPaiedStateKey";
    public static final String ORDER_TICKET_REFUND_TOTAL_PRICE_KEY = "kCancelOrderTotalPriceKey";
    public static final String ORDER_TICKET_REFUND_LEFT_PRICE_KEY = "kCancelOrderLeftPriceKey";
}
