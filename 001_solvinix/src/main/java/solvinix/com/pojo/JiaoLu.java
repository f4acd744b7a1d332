package solvinix.com.pojo;

/**
 * A train set's rotation (交路): its trains "K1234/5#T8/9" ('#' between trains, '/' between the
 * names of one train) and the train type.
 */
public class JiaoLu {

    private String trains;
    private String trainType;

    public JiaoLu(String trains, String trainType) {
        this.trains = trains;
        this.trainType = trainType;
    }

    public String getTrains() {
        return trains;
    }

    public String getTrainType() {
        return trainType;
    }
}
