/*
 * Turns the result payload of an already returned ActionMsg into bean objects and lists:
 * passengers, fare info, the route-map URL, purchased orders, refund and resign details, seat info
 * and e-tickets. The methods are static and keep no state, so they can be called in any order.
 * Apart from getJiaoLuTu, every method returns null instead of an empty object when the payload is
 * absent or does not parse. getSeatInfo is the only one that can return an empty list. The
 * try/catch methods swallow any exception and report only that null.
 */
package solvinix.com.utils.h12306.constructor;

import com.sm.utils.JSONFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.utils.h12306.beans.ETicket;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.ResignPayInfo;
import solvinix.com.utils.h12306.beans.SeatInfo;
import solvinix.com.utils.h12306.beans.TicketOrder;
import solvinix.com.utils.h12306.beans.TicketRefundInfo;
import solvinix.com.utils.h12306.beans.TicketResignInfo;
import solvinix.com.utils.h12306.beans.TicketResignOrder;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.net.ActionMsg;

public class H12306Constructor {
    /**
     * 获取乘客列表，本人排在首位
     *
     * @param msg 已查询成功返回的数据
     */
    public static ArrayList<Passenger> getPassengers (ActionMsg msg) {
        // Stays null when the array is empty or when the payload itself fails to parse, so callers
        // get null rather than an empty list.
        ArrayList<Passenger> list = null;

        try {
            JSONArray jsonArray = new JSONArray(msg.getResult());

            int size = jsonArray.length();

            if (size <= 0)
                return list;

            list = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                // If a later entry throws, the catch leaves list holding the passengers added so
                // far, and that partial list is returned.
                Passenger passenger = new Passenger(jsonArray.getJSONObject(i));

                if (passenger.isSelf()) {
                    // The self entry is inserted at index 0. If several entries report isSelf, the
                    // last one processed ends up first.
                    list.add(0, passenger);
                } else {
                    list.add(passenger);
                }
            }
        } catch (Exception e) {
        }

        return list;
    }

    public static Passenger getPassenger (ActionMsg msg) {
        Passenger passenger = null;

        try {
            passenger = new Passenger(msg.getResultJSONObject());
        } catch (Exception e) {
        }

        return passenger;
    }

    public static ArrayList<YPInfo> getYPInfo (ActionMsg msg) {
        ArrayList<YPInfo> ypInfos = null;

        try {
            JSONArray jsonArray = new JSONArray(msg.getResult());

            int size = jsonArray.length();

            // Items go into a separate list, and ypInfos is assigned only after the loop ends. A
            // failure on any element therefore yields null rather than a partial list.
            if (size > 0) {
                // 全部解析成功后才返回列表
                ArrayList<YPInfo> parsed = new ArrayList<YPInfo>();

                for (int i = 0; i < size; i++) {
                    parsed.add(new YPInfo(jsonArray.getJSONObject(i)));
                }

                ypInfos = parsed;
            }

        } catch (Exception e) {
        }

        return ypInfos;
    }

    /**
     * 获取交路图的Url
     *
     * @param msg actionMsg
     * @return 交路图地址
     */
    public static String getJiaoLuTu (ActionMsg msg) {
        // optString returns an empty string, not null, when the "url" key is absent.
        String url = JSONFactory.safeParseJSONObject(msg.getResult()).optString("url");

        return url;
    }

    /**
     * 获取已购车票
     *
     * @param msg actionMsg
     * @return 我的车票
     */
    public static ArrayList<TicketOrder> getTicketOrder (ActionMsg msg) {
        ArrayList<TicketOrder> mAllYiGou = null;

        JSONArray ja = msg.getResultJSONArray();

        // A null or empty array yields null, not an empty list.
        if (ja != null && ja.length() > 0) {
            mAllYiGou = new ArrayList<TicketOrder>();

            for (int i = 0; i < ja.length(); i++) {
                mAllYiGou.add(new TicketOrder(ja.optJSONObject(i)));
            }
        }

        return mAllYiGou;
    }

    /**
     * 获取退票详情
     *
     * @param msg actionMsg
     * @return 退票信息
     */
    public static TicketRefundInfo getTicketRefundInfo (ActionMsg msg) {
        TicketRefundInfo info = null;

        JSONObject j = msg.getResultJSONObject();

        if (j != null) {
            info = new TicketRefundInfo();

            // Only the two price strings are copied. A missing key becomes an empty string, not
            // null.
            info.setLeftPrice(j.optString("kCancelOrderLeftPriceKey"));

            info.setTotalPrice(j.optString("kCancelOrderTotalPriceKey"));
        }

        return info;
    }

    /**
     * 获取改签详情
     *
     * @param msg actionMsg
     * @return 改签详情
     */
    public static TicketResignInfo getTicketResignInfo (ActionMsg msg) {
        TicketResignInfo info = null;

        JSONObject j = msg.getResultJSONObject();

        if (j != null) {
            info = new TicketResignInfo();

            info.setFromStation(j.optString("from_station"));

            info.setToStation(j.optString("to_station"));

            info.setStartTime(j.optString("start_time"));
        }

        return info;

    }

    /**
     * 获取座位信息
     *
     * @param msg actionMsg
     * @return 座位信息
     */
    public static ArrayList<SeatInfo> getSeatInfo (ActionMsg msg) {
        ArrayList<SeatInfo> seatInfos = null;

        JSONArray ja = msg.getResultJSONArray();

        // Unlike getTicketOrder, a non-null empty array gives an empty list. An entry missing
        // either key gets a null from optString and is skipped.
        if (ja != null) {

            seatInfos = new ArrayList<SeatInfo>();

            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);

                String seatName = j.optString("seat_info_name", null);

                String seatValue = j.optString("seat_info_info", null);

                if (seatName != null && seatValue != null)
                    seatInfos.add(new SeatInfo(seatName, seatValue));
            }

        }

        return seatInfos;
    }

    /**
     * 获取改签的订单结果
     */
    public static TicketResignOrder getResignOrder (ActionMsg msg) {
        TicketResignOrder resignOrder = null;

        try {
            // Any exception from parsing or from the constructor is swallowed, so a failed parse
            // returns null.
            resignOrder = new TicketResignOrder(msg.getResultJSONObject());
        } catch (Exception e) {
        }

        return resignOrder;
    }

    public static ResignPayInfo getResignPayInfo (ActionMsg actionMsg) {
        ResignPayInfo resignPayInfo = null;

        try {
            resignPayInfo = new ResignPayInfo(actionMsg.getResultJSONObject());
        } catch (Exception e) {
        }

        return resignPayInfo;
    }

    /**
     * 获取电子客票
     *
     * @param actionMsg actionMsg
     * @return 电子客票实体类
     */
    public static ETicket getETicket (ActionMsg actionMsg) {
        JSONObject j = actionMsg.getResultJSONObject();

        // A null result object gives null rather than an ETicket.
        if (j != null)
            return new ETicket(j);

        return null;
    }
}
