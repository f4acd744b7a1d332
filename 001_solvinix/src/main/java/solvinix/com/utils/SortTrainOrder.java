/*
 * Compares TrainInfo records by a clock time that the FilterOrder chooses. For OrderByCFSJ the
 * time is KD; when a station name is set, it is KD or DD depending on whether FZ contains that
 * name. For OrderByYXSJ the time is LS. Times are compared as integers after their colons are
 * removed, and any other order, including null, treats all trains as equal.
 */
package solvinix.com.utils;

import android.text.TextUtils;

import java.util.Comparator;

import solvinix.com.pojo.FilterOrder;
import solvinix.com.pojo.TrainInfo;

public class SortTrainOrder implements Comparator<TrainInfo> {

    FilterOrder filterOrder;
    /**
     * compare reuses these scratch fields on every call, so one instance cannot serve two sorts
     * running at the same time on different threads.
     */
    String tmpCur, tmpNxt;
    int thisInt, nextInt;
    String stationName;

    public SortTrainOrder(FilterOrder filterOrder) {
        setFilterOrder(filterOrder);
    }

    public SortTrainOrder(FilterOrder filterOrder, String stationName) {
        setFilterOrder(filterOrder);
        setStationName(stationName);
    }

    @Override
    public int compare(TrainInfo thisTrainInfo, TrainInfo nextTrainInfo) {
        if (getFilterOrder() == FilterOrder.OrderByCFSJ) {
            if (!TextUtils.isEmpty(getStationName())) {
                tmpCur = getKDByStationName(thisTrainInfo, getStationName());
                tmpNxt = getKDByStationName(nextTrainInfo, getStationName());
            } else {
                tmpCur = thisTrainInfo.KD;
                tmpNxt = nextTrainInfo.KD;
            }

            // Removing the colons turns "08:05" into "0805", which Integer.valueOf reads as 805,
            // so zero-padded hh:mm times compare in clock order. Text that is not all digits after
            // removal throws NumberFormatException.
            tmpCur = tmpCur.replace(":", "");
            tmpNxt = tmpNxt.replace(":", "");

            thisInt = Integer.valueOf(tmpCur);
            nextInt = Integer.valueOf(tmpNxt);

            if (thisInt > nextInt) {
                return 1;
            }

            if (thisInt < nextInt) {
                return -1;
            }
        } else if (getFilterOrder() == FilterOrder.OrderByYXSJ) {
            tmpCur = thisTrainInfo.LS;
            tmpNxt = nextTrainInfo.LS;

            // LS values are compared the same way, so a run time of "02:15" (215) sorts before
            // "11:40" (1140).
            tmpCur = tmpCur.replace(":", "");
            tmpNxt = tmpNxt.replace(":", "");

            thisInt = Integer.valueOf(tmpCur);
            nextInt = Integer.valueOf(tmpNxt);

            if (thisInt > nextInt) {
                return 1;
            }

            if (thisInt < nextInt) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * The match is a substring check: KD is used when FZ contains stationName anywhere, otherwise
     * DD is used.
     */
    private String getKDByStationName(TrainInfo trainInfo, String stationName) {
        return trainInfo.FZ.contains(stationName) ? trainInfo.KD : trainInfo.DD;
    }

    public FilterOrder getFilterOrder() {
        return filterOrder;
    }

    public void setFilterOrder(FilterOrder filterOrder) {
        this.filterOrder = filterOrder;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
