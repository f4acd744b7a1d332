package solvinix.com.utils.h12306.datacenter;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import solvinix.com.inter.IOnDataCenterProgress;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.JiaoLu;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.SimpleTrainInfo;
import solvinix.com.utils.Common;

/**
 * 该类用于在 SOLVINIX 启动时将所有的外部数据导入到内存变量中。
 * The data are read from the data folder (getIOFactory().getDefaultPath()), where the app copies
 * the bundled assets/data on first run. Besides the fixed-width and binary files below, the
 * timetable's own tables are UTF-8 text, one record a line, fields split by tabs, '#' lines
 * skipped (see the loaders at the end of this class).
 */
public class DataCenter {
    static String STR_ZhanMing = "zmhzsy1";
    static String STR_LoadComplete = "zmsy";
    private Context mContext;
    /**
     * 该类用于在 SOLVINIX 启动时将所有的外部数据导入到内存变量中。
     *
     * @param context 用于获得资源路径。
     */
    public DataCenter(Context context) {
        mContext = context;
        ioFactory = new IOFactory(Common.getCacheDir(context, 4098));
    }

    /**
     * 将所有的外部数据导入到内存变量中。因为整体载入时间较长，所以通过 ProgressEvent 反馈进度。
     * @param ProgressEvent 用于反馈进度。
     * @throws Exception
     */
    public void dataLoader(IOnDataCenterProgress ProgressEvent) throws Exception {
        // Must run first, because the autocomplete loop below indexes into this list.
        dataLoader_zmhzsy1 = loadDataByLine(mContext, "zmhzsy1.txt", 2950);

        ProgressEvent.onProgress(STR_ZhanMing);
        // Each record is 9 chars: 5 for the name, then 4 digits parsed as an index into zmhzsy1.
        dataLoader_zm = dataloader_utf(mContext, "zm.txt", new int[] { 5, 4 }, new int[] { 0, 1 }, 5000);

        //自动完成
        int iLen = dataLoader_zmhzsy1.size();
        autocomplete_hz = new String[iLen];
        autocomplete_zm = new String[iLen];
        int iLoop;
        for (iLoop = 0; iLoop < iLen; iLoop++) {
            autocomplete_zm[iLoop] = (String)dataLoader_zm[0].get(iLoop);
            int idx = (int)dataLoader_zm[1].get(iLoop);
            autocomplete_hz[iLoop] = (String)dataLoader_zmhzsy1.get(idx);
        }
        bts_cctk = dataloader_binary_BlockRead(mContext, "cctk.dat", 12);
        dataLoader_cctksy = dataloader_binary(mContext, "cctksy.dat", new int[] { 1 });
        dataLoader_zmsy = dataloader_binary(mContext, "zmsy.dat", new int[2]);
        // One PY_S/PY_E pair per zmsy record.
        PY_S = new short[dataLoader_zmsy[0].size()];
        PY_E = new short[dataLoader_zmsy[0].size()];
        for (iLoop = 0; iLoop < dataLoader_zmsy[0].size(); iLoop++) {
            PY_S[iLoop] = (short)dataLoader_zmsy[0].get(iLoop);
            PY_E[iLoop] = (short)dataLoader_zmsy[1].get(iLoop);
        }
        loadTables();
        ProgressEvent.onProgress(STR_LoadComplete);
    }

    /**
     * The first char is skipped, which drops a leading BOM; a file without one loses its first
     * real char.
     */
    private ArrayList<String> loadDataByLine(Context context, String filename, int iniSize) throws Exception {
        ArrayList<String> Rtns = (iniSize > 0) ? (new ArrayList<String>(iniSize)) : (new ArrayList<String>());
        InputStream is = getIOFactory().open(filename);
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        br.skip(1L);
        // ready() is used as the end test; it can stop early if the reader blocks, even though
        // data remains.
        while (br.ready()) {
            Rtns.add(br.readLine());
        }
        br.close();
        isr.close();
        is.close();
        return Rtns;
    }

    /**
     * Splits the asset into fixed byteCount records; trailing bytes that do not fill a record are
     * dropped.
     */
    private Vector<byte[]> dataloader_binary_BlockRead(Context context, String filename, int byteCount) {
        final int rLen = byteCount;
        int iLoop;
        try {
            Vector<byte[]> cols = null;
            try {
                InputStream is = getIOFactory().open(filename);
                BufferedInputStream bis = new BufferedInputStream(is);
                // available() gives the size here; for 27-byte records a 270-byte file gives 10
                // records.
                int loops = is.available() / rLen;
                cols = new Vector<byte[]>(loops);
                try {
                    byte[] buffer = new byte[rLen];
                    for (iLoop = 0; iLoop < loops; iLoop++) {
                        bis.read(buffer);
                        // The buffer is cloned because it is reused on every pass; without the
                        // clone all entries would share one array.
                        cols.add(buffer.clone());
                    }
                } catch (Exception e) {
                    Log.v("fuck", e.toString());
                }
                bis.close();
                is.close();
            } catch (Exception e) {
                System.out.println("readUTF Error:" + e.toString());
            }
            // Returns null if the open fails and a partial list if a read fails.
            return cols;
        } finally {
        }
    }

    /**
     * Type codes give the field sizes: 0 is short (2 bytes), 1 is int (4), 2 is byte (1), 3 is
     * long (8). Any other code adds nothing and leaves that column null.
     */
    private ArrayList[] dataloader_binary(Context context, String filename, int[] types) {
        int sCount = types.length;
        // For example {1,0} gives rLen 6 bytes per row.
        int rLen = 0; int loops;
        ArrayList[] cols = new ArrayList[sCount];
        int iLoop;
        for (iLoop = 0; iLoop < sCount; iLoop++) {
            switch (types[iLoop]) {
                case 0:
                    rLen += 2;
                    break;
                case 1:
                    rLen += 4;
                    break;
                case 2:
                    rLen += 1;
                    break;
                case 3:
                    rLen += 8;
                    break;
            }
        }
        int idxTriNull = 0;
        try {
            try {
                InputStream is = getIOFactory().open(filename);
                BufferedInputStream bis = new BufferedInputStream(is);
                DataInputStream dis = new DataInputStream(bis);
                // If every code is unknown, rLen stays 0 and this divides by zero; the outer catch
                // then returns all-null columns.
                loops = is.available() / rLen;
                for (iLoop = 0; iLoop < sCount; iLoop++) {
                    switch (types[iLoop]) {
                        case 0:
                            cols[iLoop] = new ArrayList<Short>(loops);
                            break;
                        case 1:
                            cols[iLoop] = new ArrayList<Integer>(loops);
                            break;
                        case 2:
                            cols[iLoop] = new ArrayList<Byte>(loops);
                            break;
                        case 3:
                            cols[iLoop] = new ArrayList<Long>(loops);
                            break;
                    }
                }
                try {
                    // Reads row by row: fields are interleaved, one value for each column in turn.
                    for (iLoop = 0; iLoop < loops; iLoop++) {
                        for (idxTriNull = 0; idxTriNull < sCount; idxTriNull++) {
                            switch (types[idxTriNull]) {
                                case 0:
                                    cols[idxTriNull].add(dis.readShort());
                                    break;
                                case 1:
                                    cols[idxTriNull].add(dis.readInt());
                                    break;
                                case 2:
                                    cols[idxTriNull].add(dis.readByte());
                                    break;
                                case 3:
                                    cols[idxTriNull].add(dis.readLong());
                                    break;
                            }
                        }
                    }
                } catch (Exception readException){// 读取出错时停止读取，保留已读出的数据
                }
                dis.close();
                bis.close();
                is.close();
                for (iLoop = 0; iLoop < sCount; iLoop++) {
                    // Throws on a null column, which happens for unknown type codes.
                    cols[iLoop].trimToSize();
                }
            } catch (Exception e) {
                System.out.println("readUTF Error:" + e.toString());
            }
            return cols;
        } finally {
        }
    }

    /**
     * Reads fixed-width char records; partslen gives each field's width in chars and types picks
     * String (0) or parsed Integer (1).
     */
    private ArrayList[] dataloader_utf(Context context, String filename, int[] partslen, int[] types, int iniVectorSize) {
        int iLoop;
        int sCount = partslen.length;
        int i, RcdLen = 0;
        ArrayList[] cols = new ArrayList[sCount];
        for (i = 0; i < sCount; i++) {
            switch (types[i]) {
                case 0:
                    cols[i] = new ArrayList<String>(iniVectorSize);
                    break;
                case 1:
                    cols[i] = new ArrayList<Integer>(iniVectorSize);
                    break;
            }
        }
        for (i = 0; i < partslen.length; i++) {
            RcdLen += partslen[i];
        }
        char[] word_utf = new char[RcdLen];
        try {
            try {
                InputStream is = getIOFactory().open(filename);
                // Uses the platform default charset, while loadDataByLine names UTF-8 explicitly.
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader buffer = new BufferedReader(isr);
                // Skips the 3-byte UTF-8 BOM on the raw stream; this must happen before the reader
                // buffers any data.
                is.skip(3L);
                int chrIdx;
                // A short final read still parses the whole buffer, so stale chars from the last
                // full record can be reused.
                while (buffer.read(word_utf) != -1) {
                    chrIdx = 0;
                    for (iLoop = 0; iLoop < sCount; iLoop++) {
                        switch (types[iLoop]) {
                            case 0:
                                cols[iLoop].add(String.valueOf(word_utf, chrIdx, partslen[iLoop]));
                                break;
                            case 1:
                                // A non-numeric field throws here and ends the load; the columns
                                // keep what was read so far.
                                cols[iLoop].add(Integer.parseInt(String.valueOf(word_utf, chrIdx, partslen[iLoop])));
                                break;
                        }
                        chrIdx += partslen[iLoop];
                    }
                }
                buffer.close();
                isr.close();
                is.close();
                for (iLoop = 0; iLoop < sCount; iLoop++) {
                    cols[iLoop].trimToSize();
                }
            } catch (Exception e) {
                System.out.println("readUTF Error:" + e.getLocalizedMessage());
            }
            return cols;
        } finally {
        }
    }

    private IOFactory ioFactory;
    private ArrayList<String> dataLoader_zmhzsy1 = new ArrayList<String>();
    private ArrayList[] dataLoader_zm;
    private String[] autocomplete_hz = new String[0];
    private String[] autocomplete_zm = new String[0];
    private Vector<byte[]> bts_cctk = new Vector<byte[]>();
    private ArrayList[] dataLoader_cctksy = new ArrayList[] { new ArrayList<Integer>() };
    private ArrayList[] dataLoader_zmsy;
    private short[] PY_S = new short[0];
    private short[] PY_E = new short[0];
    /** per station (zmwz): its first and last cctk record, {0, -1} when no train stops there */
    private int[][] stationCCTK = new int[0][];
    private ArrayList<SimpleTrainInfo> cc = new ArrayList<SimpleTrainInfo>();
    private ArrayList<String> notices = new ArrayList<String>();
    private ArrayList<String[]> pj = new ArrayList<String[]>();
    private ArrayList<String[]> hc = new ArrayList<String[]>();
    private ArrayList<String[]> cace = new ArrayList<String[]>();
    private ArrayList<JiaoLu> jiaoLu = new ArrayList<JiaoLu>();
    private HashMap<String, String> ddj = new HashMap<String, String>();
    private HashMap<String, String> stationLocation = new HashMap<String, String>();

    /**
     * The text tables. cctk.dat must hold the stop records grouped by station (zmwz ascending),
     * as getStationCCTK and the station timetable read a station's stops as one range.
     * <pre>
     * cc.txt      one train a line, line number = ccwz: name ("K1/K2"), dj, sfkt (0/1), sf (fare
     *             rise in percent), xw (seat kinds "YZ,YW"), bj (1: fares are computed), ksrq, jsrq,
     *             kxzq, kxgl, its stops in cctksy (start, end), notice.txt (start, end), ddj,
     *             hc.txt (start, end), cace.txt (start, end), pj.txt (start, end); 99999 = none
     * notice.txt  NoticeBlock: command ('0'..'4'), zmhz, day ('0' + days), ksrq, jsrq, kxzq, kxgl, dd, kd
     * pj.txt      ccwz, from zmwz, to zmwz, then SEAT=price (PJInfo field names)
     * hc.txt      zmwz, waiting room         cace.txt  ksrq, jsrq, dining car
     * jiaolu.txt  trains ("K1/2#T3/4"), train type
     * ddj.txt     key, bureau                zmjwd.txt station, "lng,lat"
     * </pre>
     */
    private void loadTables() throws IOException {
        if (bts_cctk == null || dataLoader_cctksy[0] == null) {
            throw new IOException("cctk.dat or cctksy.dat unreadable");
        }
        stationCCTK = new int[dataLoader_zmhzsy1.size()][];
        for (int i = 0; i < stationCCTK.length; i++) {
            stationCCTK[i] = new int[] { 0, -1 };
        }
        for (int i = 0; i < bts_cctk.size(); i++) {
            int[] range = stationCCTK[new CCTKBlock(bts_cctk.get(i)).getZmwz()];
            if (range[1] < 0) {
                range[0] = i;
            }
            range[1] = i;
        }
        cc = new ArrayList<SimpleTrainInfo>();
        for (String[] f : loadTable("cc.txt")) {
            SimpleTrainInfo t = new SimpleTrainInfo();
            t.ID = cc.size();
            t.TrainName = f[0];
            t.TrainDJ = Short.parseShort(f[1]);
            t.TrainSFKT = "1".equals(f[2]);
            t.TrainSF = Short.parseShort(f[3]);
            t.TrainXW = f[4];
            t.TrainBJ = Integer.parseInt(f[5]);
            t.TrainKSRQ = Integer.parseInt(f[6]);
            t.TrainJSRQ = Integer.parseInt(f[7]);
            t.TrainKXZQ = Short.parseShort(f[8]);
            t.TrainKXGL = Short.parseShort(f[9]);
            t.TrainInCCTKSYs = Integer.parseInt(f[10]);
            t.TrainInCCTKSYe = Integer.parseInt(f[11]);
            t.noticeStart = Integer.parseInt(f[12]);
            t.noticeEnd = Integer.parseInt(f[13]);
            t.ddj = Integer.parseInt(f[14]);
            t.hcStart = Integer.parseInt(f[15]);
            t.hcEnd = Integer.parseInt(f[16]);
            t.caceStart = Integer.parseInt(f[17]);
            t.caceEnd = Integer.parseInt(f[18]);
            t.pjdmStart = Integer.parseInt(f[19]);
            t.pjdmEnd = Integer.parseInt(f[20]);
            cc.add(t);
        }
        notices = new ArrayList<String>();
        for (String[] f : loadTable("notice.txt")) {
            notices.add(String.join("\t", f));
        }
        pj = loadTable("pj.txt");
        hc = loadTable("hc.txt");
        cace = loadTable("cace.txt");
        jiaoLu = new ArrayList<JiaoLu>();
        for (String[] f : loadTable("jiaolu.txt")) {
            jiaoLu.add(new JiaoLu(f[0], f[1]));
        }
        ddj = new HashMap<String, String>();
        for (String[] f : loadTable("ddj.txt")) {
            ddj.put(f[0], f[1]);
        }
        stationLocation = new HashMap<String, String>();
        for (String[] f : loadTable("zmjwd.txt")) {
            stationLocation.put(f[0], f[1]);
        }
    }

    /**
     * The records of a UTF-8 text table, fields split by tabs; empty and '#' lines are skipped.
     */
    private ArrayList<String[]> loadTable(String filename) throws IOException {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        BufferedReader br = new BufferedReader(new InputStreamReader(getIOFactory().open(filename), "UTF-8"));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.length() > 0 && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        } finally {
            br.close();
        }
        return rows;
    }

    /** station names; the index is the station's zmwz */
    public List<String> getZMHZSY1() {
        return dataLoader_zmhzsy1;
    }

    public List<String> getAutoCompleteHZ() {
        return Arrays.asList(autocomplete_hz);
    }

    /** the station codes of getAutoCompleteHZ(), in the same order (space padded to 5) */
    public List<String> getAutoCompleteZM() {
        return Arrays.asList(autocomplete_zm);
    }

    /** per letter a..z: first index in getAutoCompleteZM() of the codes starting with it, -1 if none */
    public short[] getPinYinStart() {
        return PY_S;
    }

    /** per letter a..z: last index in getAutoCompleteZM() of the codes starting with it, -1 if none */
    public short[] getPinYinEnd() {
        return PY_E;
    }

    /** the 12-byte stop records (CCTKBlock) */
    public List<byte[]> getCCTK() {
        return bts_cctk;
    }

    /** column 0: the stops of each train in travel order, as cctk record indexes */
    @SuppressWarnings("unchecked")
    public ArrayList<Integer>[] getCCTKSY() {
        return (ArrayList<Integer>[]) dataLoader_cctksy;
    }

    /** first and last cctk record of the station zmwz; {0, -1} when none */
    public int[] getStationCCTK(int zmwz) {
        return zmwz >= 0 && zmwz < stationCCTK.length ? stationCCTK[zmwz] : new int[] { 0, -1 };
    }

    /** the trains; the index is the train's ccwz */
    public List<SimpleTrainInfo> getCC() {
        return cc;
    }

    /** notice records start..end (new objects on each call) */
    public ArrayList<NoticeBlock> getNotice(int start, int end) {
        ArrayList<NoticeBlock> list = new ArrayList<NoticeBlock>();
        for (int i = start; i <= end && i < notices.size(); i++) {
            list.add(new NoticeBlock(notices.get(i)));
        }
        return list;
    }

    /** fare records: ccwz, from zmwz, to zmwz, SEAT=price ... */
    public List<String[]> getPJ() {
        return pj;
    }

    /**
     * The waiting room of the train's stop at zmwz: hcStart..hcEnd are the train's own records,
     * so ccwz and rq pick nothing more. "" when there is none.
     */
    public String getHCInfo(int ccwz, int zmwz, int rq, int hcStart, int hcEnd) {
        for (int i = hcStart; i <= hcEnd && i < hc.size(); i++) {
            if (Integer.parseInt(hc.get(i)[0]) == zmwz) {
                return hc.get(i)[1];
            }
        }
        return "";
    }

    /** the dining car of the train's records s..e valid on rq; "" when there is none */
    public String getCaceInfo(int rq, int s, int e) {
        for (int i = s; i <= e && i < cace.size(); i++) {
            String[] f = cace.get(i);
            if (Integer.parseInt(f[0]) <= rq && rq <= Integer.parseInt(f[1])) {
                return f[2];
            }
        }
        return "";
    }

    public List<JiaoLu> getJiaoLu() {
        return jiaoLu;
    }

    /** bureau names by key (String.valueOf(SimpleTrainInfo.ddj)) */
    public Map<String, String> getDDJ() {
        return ddj;
    }

    /** "lng,lat" by station name */
    public Map<String, String> getStationLocation() {
        return stationLocation;
    }

    public IOFactory getIOFactory() {
        return ioFactory;
    }

    /** version (yyyyMMdd) of the data in the data folder; 0 when it has none */
    public int getDataVer() {
        return getDataVer(false, getIOFactory().getDefaultPath());
    }

    /**
     * Version (yyyyMMdd) in folder/data.ver, folder being an assets folder (fromAssets) or a path;
     * 0 when it is missing or unreadable.
     */
    public int getDataVer(boolean fromAssets, String folder) {
        try {
            InputStream is = fromAssets ? mContext.getAssets().open(folder + "/data.ver")
                    : new FileInputStream(new File(folder, "data.ver"));
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                return Integer.parseInt(br.readLine().trim());
            } finally {
                br.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Where the data files are read from: the data folder on storage.
     */
    public static class IOFactory {
        private final String defaultPath;

        IOFactory(String path) {
            defaultPath = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        }

        /** the data folder, without a trailing '/' */
        public String getDefaultPath() {
            return defaultPath;
        }

        public InputStream open(String filename) throws IOException {
            return new FileInputStream(new File(defaultPath, filename));
        }
    }
}
