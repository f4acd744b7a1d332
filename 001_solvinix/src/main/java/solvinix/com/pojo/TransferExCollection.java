package solvinix.com.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to change trains in one city: the one at its main station (or the first found) and
 * all of them.
 */
public class TransferExCollection {

    private TransferEx mainStation;
    private List<TransferEx> list = new ArrayList<>();

    public TransferEx getMainStation() {
        return mainStation;
    }

    public void setMainStation(TransferEx mainStation) {
        this.mainStation = mainStation;
    }

    public List<TransferEx> getList() {
        return list;
    }
}
