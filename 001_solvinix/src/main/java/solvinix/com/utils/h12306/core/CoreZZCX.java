package solvinix.com.utils.h12306.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import solvinix.com.SmApplication;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.DFInfo;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.SimpleTrainInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.TransferEx;
import solvinix.com.pojo.TransferExCollection;
import solvinix.com.pojo.YunXingInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.datacenter.DataCenter;

/**
 * 站站查询核心: the trains between two stations in the loaded timetable, the stations to change
 * trains at, and the fares. A station name stands for that station and the stations whose names
 * start with it (北京 takes in 北京南), so zmhzsy1.txt keeps the stations sorted by name.
 */
public class CoreZZCX {

    /**
     * Outcome of the last query, shared by every instance (the screens read it from their own
     * CoreZZCX): 0 no direct train, 1 no such station, 2 nothing (also after a query that found
     * trains, so a list that filters emptied reads as "no result").
     */
    private static int errCode = 2;

    /** 硬座基本票价, yuan a km */
    static final double RATE = 0.05861;
    /** the last km of each distance band and the share of RATE charged in it (递远递减) */
    static final int[] BANDS = { 200, 500, 1000, 1500, 2500, Integer.MAX_VALUE };
    static final double[] BAND_RATES = { 1, 0.9, 0.8, 0.7, 0.6, 0.5 };
    static final String[] DJ_NAMES = { "普客", "普快", "快速", "特快", "直达特快", "动车组", "高速动车", "城际高速" };

    private Context context;
    /** hard-seat base fare of each distance band, added up by CountPJ until resetNessaryVariable */
    private double[] pjParts = new double[BANDS.length];

    public CoreZZCX(Context context) {
        this.context = context;
    }

    /**
     * The trains from fz to dz (yyyyMMdd date for the fares), each from its stop at fz to its
     * first later stop at dz; empty with getErrCode() telling why when there is none.
     */
    public ArrayList<TrainInfo> query(String fz, String dz, int date) {
        errCode = 2;
        ArrayList<TrainInfo> result = new ArrayList<TrainInfo>();
        if (!getDataCenter().getZMHZSY1().contains(fz) || !getDataCenter().getZMHZSY1().contains(dz)) {
            errCode = 1;
            return result;
        }
        for (int[] run : findDirect(fz, dz)) {
            SimpleTrainInfo train = getTraininfo(run[0]);
            result.add(newTrainInfo(train, getStops(train), run[1], run[2], date));
        }
        if (result.isEmpty() && !fz.equals(dz)) {
            errCode = 0;
        }
        return result;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getZM(int zmwz) {
        return getDataCenter().getZMHZSY1().get(zmwz);
    }

    /**
     * The cctk records (first, last) of the station name and of the stations whose names start
     * with it; {0, -1} when there are none. Every caller asks with type 0.
     */
    public int[] getstation(String name, int type) {
        int first = 0;
        int last = -1;
        List<String> names = getDataCenter().getZMHZSY1();
        for (int z = 0; z < names.size(); z++) {
            int[] range = getDataCenter().getStationCCTK(z);
            if (names.get(z).startsWith(name) && range[0] <= range[1]) {
                if (last < 0) {
                    first = range[0];
                }
                last = range[1];
            }
        }
        return new int[] { first, last };
    }

    public SimpleTrainInfo getTraininfo(int ccwz) {
        return getDataCenter().getCC().get(ccwz);
    }

    /**
     * The train class's name, "新空调" before the classes below 动车组 when air conditioned.
     */
    public String lcdj(int dj, boolean sfkt) {
        String name = dj >= 0 && dj < DJ_NAMES.length ? DJ_NAMES[dj] : "";
        return sfkt && dj < 5 ? "新空调" + name : name;
    }

    public void resetNessaryVariable() {
        pjParts = new double[BANDS.length];
    }

    /**
     * Adds the hard-seat base fare of lc km, band by band, to the running parts and returns them.
     */
    public double[] CountPJ(int lc) {
        int from = 0;
        for (int i = 0; i < BANDS.length && from < lc; i++) {
            int to = Math.min(lc, BANDS[i]);
            pjParts[i] += (to - from) * RATE * BAND_RATES[i];
            from = to;
        }
        return pjParts;
    }

    /**
     * The fares of the seats in xw ("YZ,YW,RW"), from the base fare parts no: the seat, plus the
     * 加快 part of the class dj (普快 20%, 快速 to 直达特快 40%) and the air-conditioning part (25%),
     * plus the sleeper part (硬卧 110/120/130%, 软卧 on the soft-seat fare 175/195%), all raised by
     * sf percent; lc is the distance no was counted for.
     */
    public PJInfo CountSJPJ(int dj, int sf, boolean sfkt, double[] no, int lc, String xw) {
        double base = 0;
        for (double part : no) {
            base += part;
        }
        double seat = base * (1 + (dj == 1 ? 0.2 : (dj >= 2 && dj <= 4 ? 0.4 : 0)) + (sfkt ? 0.25 : 0));
        double rise = 1 + sf / 100.0;
        PJInfo pj = new PJInfo();
        if (xw.contains("YZ")) {
            pj.YZ = price(seat * rise);
        }
        if (xw.contains("RZ")) {
            pj.RZ = price((seat + base) * rise);
        }
        if (xw.contains("YW")) {
            pj.YWs = price((seat + base * 1.1) * rise);
            pj.YWz = price((seat + base * 1.2) * rise);
            pj.YWx = price((seat + base * 1.3) * rise);
        }
        if (xw.contains("RW")) {
            pj.RWs = price((seat + base + base * 1.75) * rise);
            pj.RWx = price((seat + base + base * 1.95) * rise);
        }
        return pj;
    }

    private static String price(double yuan) {
        return String.format(Locale.US, "%.1f", Math.round(yuan * 2) / 2.0);
    }

    /**
     * The fare table's price from station zm1 to zm2 among the train's records
     * pjdmStart..pjdmEnd (these are the train's own, so name, rq and ts pick nothing more).
     */
    public PJInfo getPrice(String name, int zm1, int zm2, int pjdmStart, int pjdmEnd, int rq, int ts) {
        List<String[]> rows = getDataCenter().getPJ();
        for (int i = pjdmStart; i <= pjdmEnd && i < rows.size(); i++) {
            if (Integer.parseInt(rows.get(i)[1]) == zm1 && Integer.parseInt(rows.get(i)[2]) == zm2) {
                return toPJInfo(rows.get(i));
            }
        }
        return new PJInfo();
    }

    /**
     * The fare table's price from station zm1 to zm2 of the train ccwz; all "—" when none.
     */
    public PJInfo getPrice(int zm1, int zm2, int ccwz) {
        for (String[] row : getDataCenter().getPJ()) {
            if (Integer.parseInt(row[0]) == ccwz && Integer.parseInt(row[1]) == zm1 && Integer.parseInt(row[2]) == zm2) {
                return toPJInfo(row);
            }
        }
        return new PJInfo();
    }

    private static PJInfo toPJInfo(String[] row) {
        PJInfo pj = new PJInfo();
        for (int i = 3; i < row.length; i++) {
            String[] kv = row[i].split("=");
            switch (kv[0]) {
                case "YZ": pj.YZ = kv[1]; break;
                case "RZ": pj.RZ = kv[1]; break;
                case "YWs": pj.YWs = kv[1]; break;
                case "YWz": pj.YWz = kv[1]; break;
                case "YWx": pj.YWx = kv[1]; break;
                case "RWs": pj.RWs = kv[1]; break;
                case "RWx": pj.RWx = kv[1]; break;
                case "YD": pj.YD = kv[1]; break;
                case "ED": pj.ED = kv[1]; break;
                case "TD": pj.TD = kv[1]; break;
                case "SW": pj.SW = kv[1]; break;
                case "GR": pj.GR = kv[1]; break;
                case "WZ": pj.WZ = kv[1]; break;
                default: break;
            }
        }
        return pj;
    }

    /**
     * The ways to go from fz to dz changing trains once, one collection a city: a train from fz
     * reaches a station, from which (or from another station of its city) a train reaches dz.
     */
    public List<TransferExCollection> searchByTransfer(String fz, String dz) {
        ArrayList<TransferExCollection> result = new ArrayList<TransferExCollection>();
        List<String> names = getDataCenter().getZMHZSY1();
        if (!names.contains(fz) || !names.contains(dz)) {
            return result;
        }
        LinkedHashSet<Short> reached = stopsBeside(fz, true);
        LinkedHashSet<Short> reaching = stopsBeside(dz, false);
        LinkedHashMap<Integer, TransferExCollection> cities = new LinkedHashMap<Integer, TransferExCollection>();
        for (short x : reached) {
            for (short y : reaching) {
                int city = getCity(x);
                if (city != getCity(y) || names.get(x).startsWith(fz) || names.get(x).startsWith(dz)
                        || names.get(y).startsWith(fz) || names.get(y).startsWith(dz)) {
                    continue;
                }
                TransferEx ex = new TransferEx(x, y, city);
                TransferExCollection collection = cities.get(city);
                if (collection == null) {
                    collection = new TransferExCollection();
                    cities.put(city, collection);
                    result.add(collection);
                }
                collection.getList().add(ex);
                if (collection.getMainStation() == null || (x == city && y == city)) {
                    collection.setMainStation(ex);
                }
            }
        }
        return result;
    }

    /**
     * The shortest km from a to b by a direct train, and how many trains go: {km, count};
     * {99999, 0} when none.
     */
    public int[] getMinDistance(String a, String b) {
        int km = 99999;
        HashSet<Integer> trains = new HashSet<Integer>();
        if (getDataCenter().getZMHZSY1().contains(a) && getDataCenter().getZMHZSY1().contains(b)) {
            for (int[] run : findDirect(a, b)) {
                ArrayList<CCItem> stops = getStops(getTraininfo(run[0]));
                km = Math.min(km, stops.get(run[2]).LC - stops.get(run[1]).LC);
                trains.add(run[0]);
            }
        }
        return new int[] { km, trains.size() };
    }

    /**
     * Each run of a train from a station of fz to its first later stop at a station of dz:
     * {ccwz, index of that fz stop, index of that dz stop} in the train's stops.
     */
    private ArrayList<int[]> findDirect(String fz, String dz) {
        ArrayList<int[]> runs = new ArrayList<int[]>();
        int[] range = getstation(fz, 0);
        for (int i = range[0]; i <= range[1]; i++) {
            short ccwz = new CCTKBlock(getDataCenter().getCCTK().get(i)).getCcwz();
            SimpleTrainInfo train = getTraininfo(ccwz);
            int from = -1;
            for (int j = train.TrainInCCTKSYs; j <= train.TrainInCCTKSYe; j++) {
                int k = getDataCenter().getCCTKSY()[0].get(j);
                if (k == i) {
                    from = j;
                } else if (from >= 0 && getZM(new CCTKBlock(getDataCenter().getCCTK().get(k)).getZmwz()).startsWith(dz)) {
                    runs.add(new int[] { ccwz, from - train.TrainInCCTKSYs, j - train.TrainInCCTKSYs });
                    break;
                }
            }
        }
        return runs;
    }

    /**
     * The stations (zmwz) that the trains calling at a station of name call at after it (after)
     * or before it.
     */
    private LinkedHashSet<Short> stopsBeside(String name, boolean after) {
        LinkedHashSet<Short> stations = new LinkedHashSet<Short>();
        int[] range = getstation(name, 0);
        for (int i = range[0]; i <= range[1]; i++) {
            SimpleTrainInfo train = getTraininfo(new CCTKBlock(getDataCenter().getCCTK().get(i)).getCcwz());
            boolean passed = false;
            for (int j = train.TrainInCCTKSYs; j <= train.TrainInCCTKSYe; j++) {
                int k = getDataCenter().getCCTKSY()[0].get(j);
                if (k == i) {
                    passed = true;
                } else if (passed == after) {
                    stations.add(new CCTKBlock(getDataCenter().getCCTK().get(k)).getZmwz());
                }
            }
        }
        return stations;
    }

    /**
     * The city's main station of the station zmwz: the station with the shortest name that
     * starts its name (上海 for 上海虹桥).
     */
    private int getCity(int zmwz) {
        List<String> names = getDataCenter().getZMHZSY1();
        int city = zmwz;
        for (int z = 0; z < names.size(); z++) {
            if (names.get(zmwz).startsWith(names.get(z)) && names.get(z).length() < names.get(city).length()) {
                city = z;
            }
        }
        return city;
    }

    /**
     * The train's stops in travel order.
     */
    ArrayList<CCItem> getStops(SimpleTrainInfo train) {
        ArrayList<CCItem> stops = new ArrayList<CCItem>();
        for (int j = train.TrainInCCTKSYs; j <= train.TrainInCCTKSYe; j++) {
            int k = getDataCenter().getCCTKSY()[0].get(j);
            CCTKBlock block = new CCTKBlock(getDataCenter().getCCTK().get(k));
            CCItem item = new CCItem();
            item.number = stops.size();
            item.ZM = getZM(block.getZmwz());
            item.DD = block.getDd();
            item.KD = block.getKd();
            item.LC = block.getLc();
            item.TS = block.getDay() - 0x30;
            item.Ext1 = block.getCzcc() - 0x30;
            item.Ext2 = block.getZmwz();
            item.ccwz = block.getCcwz();
            item.cctkWz = k;
            stops.add(item);
        }
        return stops;
    }

    /**
     * The train from its stop from to its stop to (indexes in stops); rq is the date for the fares.
     */
    TrainInfo newTrainInfo(SimpleTrainInfo train, ArrayList<CCItem> stops, int from, int to, int rq) {
        CCItem f = stops.get(from);
        CCItem d = stops.get(to);
        TrainInfo t = new TrainInfo();
        t.fullTrainNo = train.TrainName;
        String[] names = train.TrainName.split("/");
        int n = (Integer) f.Ext1 - 1;
        t.CC = names[n >= 0 && n < names.length ? n : 0];
        t.DJ = lcdj(train.TrainDJ, train.TrainSFKT);
        t.SFKT = train.TrainSFKT ? 1 : 0;
        t.FZ = f.ZM;
        t.DZ = d.ZM;
        t.SFZ = stops.get(0).ZM;
        t.ZDZ = stops.get(stops.size() - 1).ZM;
        t.KD = Common.toTime(f.KD);
        t.DD = Common.toTime(d.DD);
        t.DD1 = t.DD;
        t.LC = d.LC - f.LC;
        t.LS = Common.covert2StringTime(Common.getMinites(d.DD, d.KD, f.KD, d.TS - f.TS));
        if (train.TrainBJ == 1) {
            resetNessaryVariable();
            t.PJ = CountSJPJ(train.TrainDJ, train.TrainSF, train.TrainSFKT, CountPJ(t.LC), t.LC, train.TrainXW);
        } else if (train.pjdmStart != 99999) {
            t.PJ = getPrice(train.TrainName, (Short) f.Ext2, (Short) d.Ext2, train.pjdmStart, train.pjdmEnd, rq, f.TS);
        } else {
            t.PJ = getPrice((Short) f.Ext2, (Short) d.Ext2, train.ID);
        }
        t.ksrq = train.TrainKSRQ;
        t.jsrq = train.TrainJSRQ;
        t.kxzq = train.TrainKXZQ;
        t.kxgl = train.TrainKXGL;
        t.yxts = f.TS;
        t.fzCCTKBlock = new CCTKBlock(getDataCenter().getCCTK().get(f.cctkWz));
        t.dzCCTKBlock = new CCTKBlock(getDataCenter().getCCTK().get(d.cctkWz));
        t.noticeStart = train.noticeStart;
        t.noticeEnd = train.noticeEnd;
        t.DDJ = String.valueOf(train.ddj);
        t.trainBJ = train.TrainBJ;
        t.hcStart = train.hcStart;
        t.hcEnd = train.hcEnd;
        t.caceStart = train.caceStart;
        t.caceEnd = train.caceEnd;
        NoticeBlock rule = new NoticeBlock();
        rule.setKsrq(t.ksrq);
        rule.setJsrq(t.jsrq);
        rule.setKxgl(t.kxgl);
        rule.setKxzq((byte) t.kxzq);
        rule.setDay((byte) t.yxts);
        t.noticeBlock = rule;
        t.setSimpleTrainInfo(train);
        t.setBasicYunXingInfo(new YunXingInfo(train.TrainKXZQ, train.TrainKXGL, train.TrainKSRQ, train.TrainJSRQ));
        t.setFzDFInfo(new DFInfo(f.ZM, Common.toTime(f.DD), Common.toTime(f.KD)));
        return t;
    }

    private DataCenter getDataCenter() {
        return ((SmApplication) context.getApplicationContext()).getDataCenter();
    }
}
