package solvinix.com.pojo;

/**
 * One row of the transfer-station list: station name, distance texts before / after / in all,
 * train-count texts before / after, and the ways to change there.
 */
public class TransferAdapterInfo {

    private String mainStationName;
    private String dis1;
    private String dis2;
    private String dis3;
    private String tc1;
    private String tc2;
    private TransferExCollection transferExCollection;

    public String getMainStationName() {
        return mainStationName;
    }

    public void setMainStationName(String mainStationName) {
        this.mainStationName = mainStationName;
    }

    public String getDis1() {
        return dis1;
    }

    public void setDis1(String dis1) {
        this.dis1 = dis1;
    }

    public String getDis2() {
        return dis2;
    }

    public void setDis2(String dis2) {
        this.dis2 = dis2;
    }

    public String getDis3() {
        return dis3;
    }

    public void setDis3(String dis3) {
        this.dis3 = dis3;
    }

    public String getTc1() {
        return tc1;
    }

    public void setTc1(String tc1) {
        this.tc1 = tc1;
    }

    public String getTc2() {
        return tc2;
    }

    public void setTc2(String tc2) {
        this.tc2 = tc2;
    }

    public TransferExCollection getTransferExCollection() {
        return transferExCollection;
    }

    public void setTransferExCollection(TransferExCollection transferExCollection) {
        this.transferExCollection = transferExCollection;
    }
}
