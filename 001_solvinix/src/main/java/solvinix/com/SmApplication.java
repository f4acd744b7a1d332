package solvinix.com;

import android.app.Application;
import android.content.Context;

import com.beizi.fusion.BeiZis;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalnotra.open.InitSDKManager;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import solvinix.com.inter.OnSVRSettingListener;
import org.json.JSONArray;

import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAnalysisTracker;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.pojo.ScreenInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.GsonUtil;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.H12306;
import solvinix.com.utils.h12306.beans.LoginUser;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.SeatInfo;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.beans.TicketDetailInfo;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.server.SVRSettingFactory;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import solvinix.com.inter.IOnDataCenterProgress;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.MapTrain;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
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

    // ---- server settings (ad-update.xml) ----

    /**
     * The last settings file that parsed, kept in the folder of other files.
     */
    static final String SETTINGS_FILE = "ad-update.xml";

    private volatile SVRSettings svrSettings;

    private volatile boolean settingFileDownloadOk;

    /**
     * The settings in force: those last set, else the saved copy, else the defaults.
     */
    public SVRSettings getSVRSettings() {
        if (svrSettings == null) {
            SVRSettings last = hasLastSVRSettings() ? loadLastSVRSettings() : null;
            svrSettings = last != null ? last : new SVRSettings();
        }
        return svrSettings;
    }

    public void setSVRSettings(SVRSettings settings) {
        svrSettings = settings;
    }

    /**
     * True once a settings file was downloaded and parsed in this run.
     */
    public boolean isSettingFileDownloadOk() {
        return settingFileDownloadOk;
    }

    public boolean hasLastSVRSettings() {
        return new File(getCacheDir(4102), SETTINGS_FILE).exists();
    }

    /**
     * The saved copy parsed again (which also sets its ticket host); null when it cannot be read.
     */
    public SVRSettings loadLastSVRSettings() {
        try {
            return new SVRSettingFactory().parseSVRSettingsString(Common.readFile(new File(getCacheDir(4102), SETTINGS_FILE)));
        } catch (Exception e) {
            LogPrinter.v("读取上次的配置文件出错：" + e);
            return null;
        }
    }

    public void checkRemoteSettings(Context context, OnSVRSettingListener listener) {
        checkRemoteSettings(context, "http://config2.app.example:8081/down/ad-update.xml", "http://cdn.app.example/down/ad-update.xml", listener, 10, 15);
    }

    /**
     * Downloads the settings file from url, or from altUrl when url gives no file that parses, on
     * a new thread; saves the copy and calls onSuccess with the parsed settings (the listener
     * applies them), or onError when neither gives one.
     */
    public void checkRemoteSettings(Context context, String url, String altUrl, OnSVRSettingListener listener,
                                    int connectTimeOutSeconds, int readTimeOutSeconds) {
        new Thread() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(connectTimeOutSeconds, TimeUnit.SECONDS)
                        .readTimeout(readTimeOutSeconds, TimeUnit.SECONDS).build();
                SVRSettings settings = null;
                for (String u : new String[]{url, altUrl}) {
                    try (Response response = client.newCall(new Request.Builder().url(u).build()).execute()) {
                        if (response.isSuccessful()) {
                            String xml = response.body().string().trim();
                            settings = new SVRSettingFactory().parseSVRSettingsString(xml);
                            settings.setUpdateAction(checkUpdateAction(settings));
                            Common.writeFile(Common.getCacheDir(context, 4102), xml, SETTINGS_FILE, false, "utf-8");
                            break;
                        }
                        LogPrinter.v(String.format("获取配置文件失败：%s %d", u, response.code()));
                    } catch (Exception e) {
                        LogPrinter.v(String.format("获取配置文件出错：%s %s", u, e));
                    }
                }
                if (settings == null) {
                    if (listener != null) listener.onError();
                    return;
                }
                if (listener != null) listener.onSuccess(settings);
                settingFileDownloadOk = true;
            }
        }.start();
    }

    /**
     * True when the ad settings (splash, Baike, support-us, interstitial) differ, so the ad
     * counters must start again.
     */
    public boolean needResetRunTimes(SVRSettings oldSettings, SVRSettings newSettings) {
        return !adSettingsOf(oldSettings).equals(adSettingsOf(newSettings));
    }

    private String adSettingsOf(SVRSettings s) {
        return GsonUtil.toJson(s.getAdSplash()) + GsonUtil.toJson(s.getAdBaiKe())
                + GsonUtil.toJson(s.getAdSuportUs()) + GsonUtil.toJson(s.getAdChaPingSettings());
    }

    // ---- ad and analytics SDKs ----

    private boolean gdtInited;

    private boolean cjsInited;

    private AdAnalysisTracker adAnalysisTracker;

    public void initGDT(String appId) {
        GDTAdSdk.init(this, appId);
        gdtInited = true;
    }

    public boolean isGDTInited() {
        return gdtInited;
    }

    /**
     * Sets the CSJ (ByteDance) SDK up with the app id; TTAdManagerHolder then gives its manager.
     */
    public void initBytedance(String appId) {
        TTAdSdk.init(this, new TTAdConfig.Builder().appId(appId).appName(getString(R.string.app_name)).build());
        cjsInited = true;
    }

    public boolean isCJSInited() {
        return cjsInited;
    }

    public void iniBytedance(String appId) {
        initBytedance(appId);
    }

    public void initKuaiShou(String appId) {
        KsAdSDK.init(this, new SdkConfig.Builder().appId(appId).build());
    }

    public void initAdview(String appId) {
        InitSDKManager.getInstance().init(this, appId);
    }

    public void initAdscope(String appId) {
        BeiZis.init(this, appId);
    }

    public void initAdmobile(String appId) {
        ADSuyiSdk.getInstance().init(this, new ADSuyiInitConfig.Builder().appId(appId).build());
    }

    /**
     * Analytics, started once the user accepted the policies.
     */
    public void initUMeng() {
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * The splash ads' events of this start for the ad report; set to null by the launcher, and a
     * new empty one is made on the next read.
     */
    public AdAnalysisTracker getAdAnalysisTracker() {
        if (adAnalysisTracker == null) {
            adAnalysisTracker = new AdAnalysisTracker();
        }
        return adAnalysisTracker;
    }

    public void setAdAnalysisTracker(AdAnalysisTracker adAnalysisTracker) {
        this.adAnalysisTracker = adAnalysisTracker;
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

    private static SmApplication instance;

    public SmApplication() {
        instance = this;
    }

    /**
     * The server's settings for trains that do not run yet.
     */
    public static OverflowTrainSettings getOverflowTrainSettings() {
        return instance.getSVRSettings().getOverflowTrainSettings();
    }

    // ---- the 12306 session ----

    private H12306 h12306;
    private YPInfo ypInfo;
    private ArrayList<Passenger> h12306Passenger;
    private ArrayList<SeatInfo> h12306Seat;
    private LoginUser loginUser;
    private boolean login12306;
    private Account12306 tmp12306Account;
    private ArrayList<Passenger> bookedPassengers;
    private ArrayList<TicketDetailInfo> ticketOrders;
    private Ticket ticketForPay;

    /**
     * The 12306 client of this run (its cookies are the session); a new one after setH12306(null).
     */
    public H12306 getH12306() {
        if (h12306 == null) {
            h12306 = new H12306(this, null, null, null);
        }
        return h12306;
    }

    public void setH12306(H12306 h12306) {
        this.h12306 = h12306;
    }

    /**
     * The train picked from the left tickets, on its way to the seat and booking screens.
     */
    public YPInfo getYpInfo() {
        return ypInfo;
    }

    public void setYpInfo(YPInfo ypInfo) {
        this.ypInfo = ypInfo;
    }

    /**
     * The logged-in user's contacts, the holder first; null until fetched.
     */
    public ArrayList<Passenger> getH12306Passenger() {
        return h12306Passenger;
    }

    public void setH12306Passenger(ArrayList<Passenger> h12306Passenger) {
        this.h12306Passenger = h12306Passenger;
    }

    /**
     * The seat classes of the locked train.
     */
    public ArrayList<SeatInfo> getH12306Seat() {
        return h12306Seat;
    }

    public void setH12306Seat(ArrayList<SeatInfo> h12306Seat) {
        this.h12306Seat = h12306Seat;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    public boolean is12306Login() {
        return login12306;
    }

    public void set12306Login(boolean login12306) {
        this.login12306 = login12306;
    }

    /**
     * The 12306 accounts saved on this device (pref "h12306Users"), last used first.
     */
    public ArrayList<HistoryLoginUserInfo> get12306Users() {
        ArrayList<HistoryLoginUserInfo> users = new ArrayList<HistoryLoginUserInfo>();
        try {
            JSONArray ja = new JSONArray(SharedPreferencesUtils.dbGetString(this, "h12306Users", "[]"));
            for (int i = 0; i < ja.length(); i++) {
                users.add(new HistoryLoginUserInfo(ja.getJSONObject(i)));
            }
        } catch (Exception e) {
            LogPrinter.v("读取12306账号出错：" + e);
        }
        return users;
    }

    public void save12306Users(ArrayList<HistoryLoginUserInfo> users) {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < users.size(); i++) {
            ja.put(users.get(i).getJSONObject());
        }
        SharedPreferencesUtils.dbSetValue(this, "h12306Users", ja.toString());
    }

    /**
     * Puts user first in users (dropping an older entry of the same user name) and saves them.
     */
    public void add12306User(ArrayList<HistoryLoginUserInfo> users, HistoryLoginUserInfo user) {
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUsername().equals(user.getUsername())) {
                users.remove(i);
            }
        }
        users.add(0, user);
        save12306Users(users);
    }

    /**
     * The account last typed on the login screen in this run; an empty one before that.
     */
    public Account12306 getTmp12306Account() {
        if (tmp12306Account == null) {
            tmp12306Account = new Account12306();
        }
        return tmp12306Account;
    }

    public void setTmp12306Account(Account12306 tmp12306Account) {
        this.tmp12306Account = tmp12306Account;
    }

    /**
     * The contacts on the unpaid order.
     */
    public ArrayList<Passenger> getBookedPassengers() {
        return bookedPassengers;
    }

    public void setBookedPassengers(ArrayList<Passenger> bookedPassengers) {
        this.bookedPassengers = bookedPassengers;
    }

    /**
     * The passengers' tickets of the unpaid order.
     */
    public ArrayList<TicketDetailInfo> getTicketOrders() {
        return ticketOrders;
    }

    public void setTicketOrders(ArrayList<TicketDetailInfo> ticketOrders) {
        this.ticketOrders = ticketOrders;
    }

    /**
     * The ticket being paid, for the payment page.
     */
    public Ticket getTicketForPay() {
        return ticketForPay;
    }

    public void setTicketForPay(Ticket ticketForPay) {
        this.ticketForPay = ticketForPay;
    }

    /**
     * The screen's size in pixels.
     */
    public ScreenInfo getScreenInfo() {
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        return new ScreenInfo(dm.widthPixels, dm.heightPixels);
    }

    private CityAdapter cityAdapter;
    private ArrayList<MapTrain> mapTrains = new ArrayList<>();
    private ArrayList<TrainInfo> exportPDFTrains = new ArrayList<>();

    /**
     * The station suggestions the query screens share, made from the loaded data on first use.
     */
    public CityAdapter getCityAdapter() {
        if (cityAdapter == null) {
            DataCenter dc = getDataCenter();
            cityAdapter = new CityAdapter(this, R.layout.dropdown_item, dc.getAutoCompleteHZ(), dc.getAutoCompleteZM(),
                    dc.getPinYinStart(), dc.getPinYinEnd());
        }
        return cityAdapter;
    }

    public void setCityAdapter(CityAdapter cityAdapter) {
        this.cityAdapter = cityAdapter;
    }

    /**
     * The trains the route map draws.
     */
    public ArrayList<MapTrain> getMapTrains() {
        return mapTrains;
    }

    public void setMapTrains(ArrayList<MapTrain> mapTrains) {
        this.mapTrains = mapTrains;
    }

    /**
     * The trains the PDF export prints.
     */
    public ArrayList<TrainInfo> getExportPDFTrains() {
        return exportPDFTrains;
    }

    public void setExportPDFTrains(ArrayList<TrainInfo> exportPDFTrains) {
        this.exportPDFTrains = exportPDFTrains;
    }

    private HashMap<String, org.json.JSONObject> bigStationHashMap;

    /**
     * The stations the station board knows (by station_name), loaded once per run.
     */
    public HashMap<String, org.json.JSONObject> getBigStationHashMap() {
        if (bigStationHashMap == null) {
            bigStationHashMap = new HashMap<>();
        }
        return bigStationHashMap;
    }

    public void setBigStationHashMap(HashMap<String, org.json.JSONObject> bigStationHashMap) {
        this.bigStationHashMap = bigStationHashMap;
    }

    // ---- the More screens: update check, data update, discovery page ----

    /**
     * The update the settings offer: newer software than this one (R.string.softver) or newer
     * data than the data folder's; a version that does not parse counts as 0.
     */
    public SVRSettings.UpdateAction checkUpdateAction(SVRSettings settings) {
        return new SVRSettingFactory().checkUpdateAction((float) versionOf(getString(R.string.softver)),
                (float) versionOf(settings.getMapSoftVer()), getDataCenter().getDataVer(), (int) versionOf(settings.getMapDataVer()));
    }

    private static double versionOf(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Deletes dir with everything in it on the calling thread, then tells listener whether it is
     * gone.
     */
    public void deleteFileDir(File dir, solvinix.com.inter.OnWorkListener listener) {
        if (deleteAll(dir)) {
            listener.onSuccess();
        } else {
            listener.onError();
        }
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * The discovery page saved by an earlier visit for the settings' page and version (older
     * versions are deleted); null when the settings do not cache it or none is saved.
     */
    public File getDiscoveryHistoryCachedPage() {
        solvinix.com.pojo.DiscoveryInfo info = getSVRSettings().getDiscoveryInfo();
        return info.getSettings().isCache() ? solvinix.com.utils.DiscoveryPageManager.hasCachedPageFile(info, getCacheDir(4102)) : null;
    }

    /**
     * The folder downloads go to (getCacheDir(4099)), ending with '/'.
     */
    public String getDownLoadFloder() {
        return getCacheDir(4099);
    }

    // ---- train-number and station query (CCCZActivity) ----

    private solvinix.com.adapter.CCFilterAdapter<String> ccAdapter;
    private boolean needResetCCCX;
    private solvinix.com.pojo.CrashReport crashReport;

    /**
     * Every train number of the loaded data (each name of "K101/K102"), for the train-number input.
     */
    public java.util.List<String> initCCCXAutocompleteList() {
        ArrayList<String> list = new ArrayList<>();
        for (solvinix.com.pojo.SimpleTrainInfo t : getDataCenter().getCC()) {
            for (String name : t.TrainName.split("/")) {
                if (!list.contains(name)) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    /**
     * The train-number suggestions the query screens share, made on first use.
     */
    public solvinix.com.adapter.CCFilterAdapter<String> getCcAdapter() {
        if (ccAdapter == null) {
            ccAdapter = new solvinix.com.adapter.CCFilterAdapter<>(this, R.layout.dropdown_item, initCCCXAutocompleteList());
        }
        return ccAdapter;
    }

    /**
     * Set when the train query screen should drop its results on its next resume.
     */
    public boolean isNeedResetCCCX() {
        return needResetCCCX;
    }

    public void setNeedResetCCCX(boolean needResetCCCX) {
        this.needResetCCCX = needResetCCCX;
    }

    /**
     * What the user last queried (stations, train, station), kept for a crash report.
     */
    public solvinix.com.pojo.CrashReport getCrashReport() {
        if (crashReport == null) {
            crashReport = new solvinix.com.pojo.CrashReport();
        }
        return crashReport;
    }

    // ---- station-to-station query, booking management ----

    private boolean needResetZZCX;
    private String zzcxFz, zzcxDz, zzcxRq;

    /**
     * Set when the station-to-station query screens should drop their results on their next resume.
     */
    public boolean isNeedResetZZCX() {
        return needResetZZCX;
    }

    public void setNeedResetZZCX(boolean needResetZZCX) {
        this.needResetZZCX = needResetZZCX;
    }

    /**
     * The stations and date (yyyy-MM-dd) last queried station to station, which the booking
     * management screen offers to the ticket query.
     */
    public String getZZCXfz() {
        return zzcxFz;
    }

    public void setZZCXfz(String fz) {
        this.zzcxFz = fz;
    }

    public String getZZCXdz() {
        return zzcxDz;
    }

    public void setZZCXdz(String dz) {
        this.zzcxDz = dz;
    }

    public String getZZCXrq() {
        return zzcxRq;
    }

    public void setZZCXrq(String rq) {
        this.zzcxRq = rq;
    }

    // ---- start (launcher, default splash) and the main screen ----

    private long launcherStartedTime;
    private Boolean needDiscoveryTip;

    /**
     * True until the first start has copied the bundled data (kept in the preferences).
     */
    public boolean isFirstRun() {
        return SharedPreferencesUtils.dbGetBoolean(this, "firstRun", true);
    }

    public void setFirstRun(boolean firstRun) {
        SharedPreferencesUtils.dbSetValue(this, "firstRun", firstRun);
    }

    /**
     * When the launcher last started in this process (ms), so that a second launch right after
     * it is dropped.
     */
    public long getLauncherStartedTime() {
        return launcherStartedTime;
    }

    public void setLauncherStartedTime(long launcherStartedTime) {
        this.launcherStartedTime = launcherStartedTime;
    }

    /**
     * True once the user accepted the service agreement and privacy policy (ActivitySplashDefault).
     */
    public boolean hasConfirmPolicies(Context context) {
        return SharedPreferencesUtils.dbGetBoolean(context, "privacypolicies", false);
    }

    /**
     * The main screen's start step for the crash report: the code names no server for it, so what
     * the report holds (the last queries) is logged.
     */
    public void processCrashReport() {
        LogPrinter.v("crash report: " + getCrashReport().getJSONObject());
    }

    /**
     * Whether the discovery tab shows its tip dot: as the discovery settings' "notice" says until
     * the main screen set it.
     */
    public boolean isNeedDiscoveryTip() {
        return needDiscoveryTip != null ? needDiscoveryTip : getSVRSettings().getDiscoveryInfo().isNotice();
    }

    public void setNeedDiscoveryTip(boolean needDiscoveryTip) {
        this.needDiscoveryTip = needDiscoveryTip;
    }
}
