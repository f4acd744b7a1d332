package solvinix.com;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import solvinix.com.inter.OnSVRSettingListener;
import org.json.JSONArray;

import solvinix.com.logger.LogPrinter;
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
}
