package solvinix.com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sm.utils.AdSettingManager;
import com.sm.utils.Constants;
import com.sm.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solvinix.com.SmApplication;
import solvinix.com.pojo.AdAccount;
import solvinix.com.pojo.AdChaPingSettings;
import solvinix.com.pojo.AdSplashSettings;
import solvinix.com.pojo.SVRSettings;

/**
 * The ad channel choice as the splash screen and the main screen make it, and the limits kept by
 * AdSettingManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ADFactoryProTest {

    static final String CHANNELS = ",\"channels\":[{\"id\":\"0\"},{\"id\":\"3\"},{\"id\":\"5\"},{\"id\":\"6\"}]}";

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    static SVRSettings settings(String splash) throws Exception {
        SVRSettings svr = new SVRSettings();
        svr.setAdSplash(new AdSplashSettings(new JSONObject(splash + CHANNELS)));
        svr.setAdChaPingSettings(new AdChaPingSettings(new JSONObject("{\"enable\":true,\"pattern\":\"05\"" + CHANNELS)));
        return svr;
    }

    /** As ADManagerActivity.initAd: the splash channel, or null. */
    String splashId() {
        AdAccount account = new ADFactoryPro().getADPlant(app, app.getSVRSettings().getAdSplash(), Constants.AD_SPLASH, 1);
        return account == null ? null : account.getId();
    }

    /** As the launcher applies fetched settings. */
    void applyAsLauncher(SVRSettings fetched) {
        if (app.needResetRunTimes(app.getSVRSettings(), fetched)) {
            SharedPreferencesUtils.dbDelete(app, "AdSettingManager");
        }
        app.setSVRSettings(fetched);
    }

    @Test
    public void theChannelFollowsThePatternAndTheRunCountSkippingUnknownIds() throws Exception {
        app.setSVRSettings(settings("{\"enable\":true,\"pattern\":\"0236\""));
        // "2" and "3" have no splash fragment: the pattern is "06"
        assertEquals("0", splashId());
        assertEquals("6", splashId());
        assertEquals("0", splashId());
        // the interstitial (as MainActivity.chaPingProcedure) serves only "5" and counts apart
        AdAccount cp = new ADFactoryPro().getADPlant(app, app.getSVRSettings().getAdChaPingSettings(), Constants.AD_CHAPING, 5);
        assertEquals("5", cp.getId());
        assertEquals("6", splashId());

        app.setSVRSettings(settings("{\"enable\":false,\"pattern\":\"06\""));
        assertNull(splashId());
    }

    @Test
    public void theDailyCountAndTheFrequencyRefuseWithTheirErrorCodes() throws Exception {
        // as the support-us screen asks: 2 ads a day, 60 s apart
        AdSplashSettings suportUs = new AdSplashSettings(new JSONObject("{\"enable\":true,\"count\":2,\"frequency\":60,\"pattern\":\"1\"}"));
        AdSettingManager manager = new AdSettingManager();
        long t = DateUtils.getDateLng("20240118 10:00", "yyyyMMdd HH:mm");

        AdSettingManager.AdResult r = manager.isAdCanDisplay(app, 4, suportUs, t, true);
        assertTrue(r.isEnable());
        assertEquals(0, r.getTimes());
        r = manager.isAdCanDisplay(app, 4, suportUs, t + 30_000, true);
        assertFalse(r.isEnable());
        assertEquals(1, r.getErrCode());
        r = manager.isAdCanDisplay(app, 4, suportUs, t + 61_000, true);
        assertTrue(r.isEnable());
        assertEquals(1, r.getTimes());
        r = manager.isAdCanDisplay(app, 4, suportUs, t + 200_000, true);
        assertFalse(r.isEnable());
        assertEquals(2, r.getErrCode());
        // another place has its own limits; the next day counts afresh
        assertTrue(manager.isAdCanDisplay(app, 3, suportUs, t + 200_000, true).isEnable());
        r = manager.isAdCanDisplay(app, 4, suportUs, t + 24 * 3600_000L, true);
        assertTrue(r.isEnable());
        assertEquals(2, r.getTimes());
    }

    @Test
    public void aChangedServerSettingResetsTheLimits() throws Exception {
        app.setSVRSettings(settings("{\"enable\":true,\"count\":2,\"pattern\":\"60\""));
        assertEquals("6", splashId());
        assertEquals("0", splashId());
        assertNull(splashId());

        applyAsLauncher(settings("{\"enable\":true,\"count\":2,\"pattern\":\"60\""));
        assertNull(splashId());

        applyAsLauncher(settings("{\"enable\":true,\"count\":3,\"pattern\":\"60\""));
        assertEquals("6", splashId());
    }
}
