package solvinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.stub.server.StubServer;

/**
 * The server settings fetched by SmApplication from the stand-in config host (stubs/hosts maps
 * the host names to this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    static final String URL = "http://config2.app.example:8081/down/ad-update.xml";
    static final String ALT_URL = "http://cdn.app.example/down/ad-update.xml";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    /** As the launcher does: the listener applies the settings; "true" on success, "false" on error. */
    String check(String url, String altUrl) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        String[] result = new String[1];
        app.checkRemoteSettings(app, url, altUrl, new OnSVRSettingListener() {
            @Override
            public void onSuccess(SVRSettings settings) {
                app.setSVRSettings(settings);
                result[0] = "true";
                done.countDown();
            }

            @Override
            public void onError() {
                result[0] = "false";
                done.countDown();
            }
        }, 1, 1);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void settingsAreFetchedAppliedAndSaved() throws Exception {
        Keys.URL_SERVER = "http://unset.example";
        assertFalse(app.hasLastSVRSettings());
        app.checkRemoteSettings(app, new OnSVRSettingListener() {
            @Override
            public void onSuccess(SVRSettings settings) {
                app.setSVRSettings(settings);
            }

            @Override
            public void onError() {
            }
        });
        long start = System.currentTimeMillis();
        while (!app.isSettingFileDownloadOk() && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(20);
        }
        assertTrue(app.isSettingFileDownloadOk());

        assertEquals("http://api.railapp.example:8085", Keys.URL_SERVER);
        SVRSettings svr = app.getSVRSettings();
        assertEquals("20240201", svr.getMapDataVer());
        assertEquals("http://cdn.app.example/down/data.zip", svr.getDataPackageURL());
        assertTrue(svr.isJpZZCX());
        assertTrue(svr.isZwdAutoQuery());
        assertEquals("016", svr.getAdSplash().getPattern());
        assertEquals(5, svr.getAdSplash().getDuration());
        assertEquals("1", svr.getAdSuportUs().getChannels().get(0).getId());
        assertEquals(3, svr.getAdContributor().getFrequency());
        assertEquals("csj-cp", svr.getAdContributor().getChannels().get(0).getId());
        assertEquals("http://config2.app.example:8081/ggfx/report", svr.getGgfxSettings().getSettings().getUrl());
        assertEquals(30, svr.getOverflowTrainSettings().getDays());
        assertEquals(15, svr.getRailwaySettings().getYushou().getYstsNet());
        assertTrue(svr.getWeatherSettings().getWeatherURL().contains("%s"));
        assertEquals("大屏", svr.getCcczTabSettings().getDpSettings().getName());
        assertEquals(90, svr.getNecessaryUpdate().getDays());

        assertTrue(app.hasLastSVRSettings());
        assertEquals("20240201", app.loadLastSVRSettings().getMapDataVer());
    }

    @Test
    public void theFallbackHostServesWhenTheFirstDoesNotAnswer() throws Exception {
        Keys.URL_SERVER = "http://unset.example";
        StubServer.stop(8081);
        try {
            assertEquals("true", check(URL, ALT_URL));
        } finally {
            StubServer.start(8081);
        }
        assertEquals("http://api.railapp.example:8085", Keys.URL_SERVER);
        assertEquals("20240201", app.getSVRSettings().getMapDataVer());
    }

    @Test
    public void whenNeitherHostAnswersTheSavedSettingsStayInForce() throws Exception {
        assertEquals("true", check(URL, ALT_URL));
        SVRSettings saved = app.getSVRSettings();
        StubServer.stop(8081);
        StubServer.stop(80);
        try {
            assertEquals("false", check(URL, ALT_URL));
        } finally {
            StubServer.start();
        }
        assertSame(saved, app.getSVRSettings());
        // a later start without the network reads the saved copy
        app.setSVRSettings(null);
        assertEquals("20240201", app.getSVRSettings().getMapDataVer());
        assertEquals("016", app.getSVRSettings().getAdSplash().getPattern());
    }

    @Test
    public void runTimesAreResetOnlyWhenTheAdSettingsChange() throws Exception {
        SVRSettings before = app.getSVRSettings();
        assertEquals("true", check(URL, ALT_URL));
        SVRSettings fetched = app.getSVRSettings();
        assertTrue(app.needResetRunTimes(before, fetched));

        SVRSettings again = app.loadLastSVRSettings();
        assertFalse(app.needResetRunTimes(fetched, again));
        again.setZwdMode(1);
        again.setTicketHost("http://other.example");
        assertFalse(app.needResetRunTimes(fetched, again));
        again.getAdChaPingSettings().setEnable(false);
        assertTrue(app.needResetRunTimes(fetched, again));
    }
}
