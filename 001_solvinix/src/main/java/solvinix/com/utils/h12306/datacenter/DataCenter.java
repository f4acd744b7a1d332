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
import java.util.Vector;

import solvinix.com.inter.IOnDataCenterProgress;
import solvinix.com.utils.Common;

/**
 * 该类用于在 SOLVINIX 启动时将所有的外部数据导入到内存变量中。
 * The data are read from the data folder (getIOFactory().getDefaultPath()), where the app copies
 * the bundled assets/data on first run.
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

    public IOFactory getIOFactory() {
        return ioFactory;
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
