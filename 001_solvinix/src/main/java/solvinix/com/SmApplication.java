package solvinix.com;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import solvinix.com.inter.IOnDataCenterProgress;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.datacenter.DataCenter;

/**
 * The app: holds what the screens share (settings, data, the 12306 session) for the process.
 */
public class SmApplication extends Application {

    private LocalSettings locSettings;

    /**
     * The local settings, read once from the "localSettings" preference.
     */
    public LocalSettings getLocSettings() {
        if (locSettings == null) {
            locSettings = new LocalSettings(SharedPreferencesUtils.dbGetJSONObject(this, "localSettings"));
        }
        return locSettings;
    }

    /**
     * The folder of the given kind (4098 data, 4099 downloads, 4102 other files), created on
     * each call; the path ends with '/'.
     */
    public String getCacheDir(int type) {
        return Common.getCacheDir(this, type);
    }

    private volatile DataCenter dataCenter;
    private HashMap<String, TrainInfo> trainInfos = new HashMap<>();
    private FilterCondition zzcxFilterCondition;

    /**
     * The timetable data; empty until loadNesseryData has loaded them.
     */
    public DataCenter getDataCenter() {
        if (dataCenter == null) {
            dataCenter = new DataCenter(this);
        }
        return dataCenter;
    }

    /**
     * The data folder: its assets folder name (inAssets) or its path on storage.
     */
    public String getDataFloder(boolean inAssets) {
        return inAssets ? "data" : getCacheDir(4098);
    }

    /**
     * Copies the bundled data (assets/data) into the data folder on a worker thread, then calls
     * onFinish(folder, n, n) with n the number of files, or onError(folder).
     */
    public void copyAssetDataToSDCard(final OnFileCopyListener listener) {
        new Thread() {
            @Override
            public void run() {
                String dst = getDataFloder(false);
                try {
                    String[] files = getAssets().list(getDataFloder(true));
                    for (String name : files) {
                        InputStream in = getAssets().open(getDataFloder(true) + "/" + name);
                        OutputStream out = new FileOutputStream(new File(dst, name));
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                    }
                    LogPrinter.v("fuck", "数据复制完成：" + files.length);
                    listener.onFinish(dst, files.length, files.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(dst);
                }
            }
        }.start();
    }

    public void loadNesseryData(OnDataCenterListener listener) {
        loadNesseryData(listener, false);
    }

    /**
     * Loads the data folder on a worker thread (again when reload, e.g. after a data update) and
     * reports to listener; the data already loaded stay in use until the new load succeeds.
     */
    public void loadNesseryData(final OnDataCenterListener listener, final boolean reload) {
        if (!reload && dataCenter != null && dataCenter.getCCTK().size() > 0) {
            listener.onDataLoadSuccess();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                DataCenter dc = new DataCenter(SmApplication.this);
                try {
                    dc.dataLoader(new IOnDataCenterProgress() {
                        @Override
                        public void onProgress(String info) {
                            LogPrinter.v("fuck", "数据加载：" + info);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onDataLoadError(e);
                    return;
                }
                dataCenter = dc;
                listener.onDataLoadSuccess();
            }
        }.start();
    }

    /**
     * The trains a list screen hands to TrainInfoActivity, by their full train number.
     */
    public HashMap<String, TrainInfo> getTrainInfos() {
        return trainInfos;
    }

    public FilterCondition getZZCXFilterCondition() {
        return zzcxFilterCondition;
    }

    public void setZZCXFilterCondition(FilterCondition zzcxFilterCondition) {
        this.zzcxFilterCondition = zzcxFilterCondition;
    }

    /**
     * The settings for trains that do not run yet; the defaults (rule off) while the app holds no
     * server settings.
     */
    public static OverflowTrainSettings getOverflowTrainSettings() {
        return new OverflowTrainSettings();
    }
}
