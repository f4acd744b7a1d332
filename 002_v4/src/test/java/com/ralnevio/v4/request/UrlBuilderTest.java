package com.ralnevio.v4.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

	@Test
	public void keepsTheAdsQueryAndAddsDeviceParametersAndSignature() {
		Application app = RuntimeEnvironment.getApplication();
		String url = new UrlBuilder("http://ads.example/click?adid=7&pos=top&model=x", app).buildUrl();

		assertTrue(url, url.startsWith("http://ads.example/click?"));
		Uri uri = Uri.parse(url);
		assertEquals("7", uri.getQueryParameter("adid"));
		assertEquals("top", uri.getQueryParameter("pos"));
		// a device parameter replaces the ad's own value of the same name
		assertEquals(Build.MODEL, uri.getQueryParameter("model"));
		assertEquals(Build.BRAND, uri.getQueryParameter("brand"));
		assertEquals(Build.VERSION.RELEASE, uri.getQueryParameter("osv"));
		assertEquals(app.getPackageName(), uri.getQueryParameter("hostpkg"));
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		assertEquals(String.valueOf(dm.widthPixels), uri.getQueryParameter("srw"));
		assertEquals(String.valueOf(dm.heightPixels), uri.getQueryParameter("srh"));
		assertEquals(Locale.getDefault().getLanguage(), uri.getQueryParameter("lang"));
		assertEquals("5.1.4", uri.getQueryParameter("sdkv"));
		assertTrue(uri.getQueryParameter("bt").matches("[0-9a-f]{32}"));
	}
}
