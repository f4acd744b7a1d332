package com.ralnevio.v4.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMonitorListTest {

	@Test
	public void parsesAdsWithTheirEventsAndMonitorUrls() throws Exception {
		AdMonitorList list = new AdMonitorList(new JSONArray("[{\"adid\":\"a1\",\"evtmonlists\":["
				+ "{\"evt\":1,\"monlists\":[\"http://m.example/show1\",\"http://m.example/show2\"]},"
				+ "{\"evt\":2,\"monlists\":[\"http://m.example/click\"]}]},"
				+ "{\"adid\":\"a2\",\"evtmonlists\":[]}]"));
		assertEquals(2, list.getAds().size());
		AdMonitor first = list.getAds().get(0);
		assertEquals("a1", first.getAdId());
		assertEquals(2, first.getMonitorEvents().size());
		assertEquals(1, first.getMonitorEvents().get(0).getEventType());
		assertArrayEquals(new String[] {"http://m.example/show1", "http://m.example/show2"},
				first.getMonitorEvents().get(0).getMonitors());
		assertEquals(2, first.getMonitorEvents().get(1).getEventType());
		assertEquals("a2", list.getAds().get(1).getAdId());
		assertEquals(0, list.getAds().get(1).getMonitorEvents().size());
	}

	@Test
	public void aBadEntryEndsParsingAndKeepsTheAdsBeforeIt() throws Exception {
		AdMonitorList list = new AdMonitorList(new JSONArray(
				"[{\"adid\":\"a1\",\"evtmonlists\":[]}, 7, {\"adid\":\"a3\",\"evtmonlists\":[]}]"));
		assertEquals(1, list.getAds().size());
		assertEquals("a1", list.getAds().get(0).getAdId());
	}
}
