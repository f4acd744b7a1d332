package solvinix.com.utils.h12306.core;

import android.content.Context;

import com.sm.utils.DateUtils;

import java.util.ArrayList;

import solvinix.com.SmApplication;
import solvinix.com.inter.IOnQueryEvent;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.SimpleTrainInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;

/**
 * 车次查询: every train running under a train number (any of its "K1/K2" names, a trailing variant
 * letter ignored), each from its origin to its terminus with all its stops. The query runs on the
 * calling thread and reports to the listener before the constructor returns; type is 0 at every
 * call.
 */
public class CCCXFactory {

    /**
     * The query for date (yyyyMMdd, for the fares).
     */
    public CCCXFactory(Context context, String train, int type, int date, IOnQueryEvent listener) {
        CoreZZCX core = new CoreZZCX(context);
        ArrayList<TrainInfo> trains = new ArrayList<TrainInfo>();
        ArrayList<ArrayList<CCItem>> stopLists = new ArrayList<ArrayList<CCItem>>();
        for (SimpleTrainInfo t : ((SmApplication) context.getApplicationContext()).getDataCenter().getCC()) {
            for (String name : t.TrainName.split("/")) {
                if (name.equals(train) || Common.removeLastZM(name).equals(train)) {
                    ArrayList<CCItem> stops = core.getStops(t);
                    TrainInfo info = core.newTrainInfo(t, stops, 0, stops.size() - 1, date);
                    info.CC = name;
                    trains.add(info);
                    stopLists.add(stops);
                    break;
                }
            }
        }
        listener.onCompleted(trains, stopLists);
    }

    /**
     * The query for today.
     */
    public CCCXFactory(String train, int type, Context context, IOnQueryEvent listener) {
        this(context, train, type, Integer.parseInt(DateUtils.getCurrentDateTime("yyyyMMdd")), listener);
    }
}
