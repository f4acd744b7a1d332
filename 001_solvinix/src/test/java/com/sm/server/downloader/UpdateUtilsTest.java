package com.sm.server.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import solvinix.com.SmApplication;
import solvinix.com.activity.AboutActivity;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.server.SVRSettingFactory;
import solvinix.stub.server.StubServer;

/**
 * UpdateUtils.check() from a screen: the server's versions against the app's and its data's; a
 * newer data version downloads the data package into the download folder, equal versions say so.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** What check() ended with: the downloaded package, or the message. */
    static class Ended implements IOnFileDownload {
        String dataPackage, message;

        public void onDataPackageDownload(String path) { dataPackage = path; }
        public void onException(int flag, String m) { message = m; }
        public void onDownload(int downloadKB, int fileTotalLen) { }
        public void onFileDownload(String fileName, String url) { }
        public void onAPKDownload(String newApkPath) { }
        public void onSettingFileDownload(SVRSettings settings) { }
    }

    static String check(SVRSettings settings) throws Exception {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Ended ended = new Ended();
        new UpdateUtils(screen, settings, ended).check();
        for (int i = 0; i < 500 && ended.dataPackage == null && ended.message == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ended.dataPackage != null ? ended.dataPackage : ended.message;
    }

    @Test
    public void aNewerDataVersionDownloadsTheDataPackageElseNothingToDo() throws Exception {
        SVRSettings settings;
        try (InputStream in = SVRSettingFactory.class.getResourceAsStream("/solvinix/stub/server/ad-update.xml")) {
            settings = new SVRSettingFactory().parseSVRSettingsString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String path = check(settings);
        assertEquals(((SmApplication) RuntimeEnvironment.getApplication()).getDownLoadFloder() + "data.zip", path);
        assertTrue(new File(path).length() > 0);

        settings.setMapDataVer("0");
        assertEquals("　当前已是最新版本　", check(settings));
    }
}
