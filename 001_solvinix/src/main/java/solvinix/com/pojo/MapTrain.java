package solvinix.com.pojo;

import java.util.List;

/**
 * A train drawn on the route map: its stops, and the stops regionStart..regionEnd (inclusive)
 * that are highlighted (all of them unless given).
 */
public class MapTrain {

    private String trainName;
    private List<CCInfo> stations;
    private int regionStart;
    private int regionEnd;

    public MapTrain(String trainName, List<CCInfo> stations) {
        this(trainName, stations, 0, stations.size() - 1);
    }

    public MapTrain(String trainName, List<CCInfo> stations, int regionStart, int regionEnd) {
        this.trainName = trainName;
        this.stations = stations;
        this.regionStart = regionStart;
        this.regionEnd = regionEnd;
    }

    public String getTrainName() {
        return trainName;
    }

    public List<CCInfo> getStations() {
        return stations;
    }

    public int getRegionStart() {
        return regionStart;
    }

    public int getRegionEnd() {
        return regionEnd;
    }
}
