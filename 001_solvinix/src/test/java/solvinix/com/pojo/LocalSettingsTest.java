package solvinix.com.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solvinix.com.utils.GsonUtil;
import solvinix.com.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    @Test
    public void savedSettingsReadBackAndMissingOnesTakeDefaults() {
        Context context = RuntimeEnvironment.getApplication();

        LocalSettings fresh = new LocalSettings(SharedPreferencesUtils.dbGetJSONObject(context, "localSettings"));
        assertEquals(15, fresh.getFontSize());
        assertEquals(2, fresh.getMobileLayoutMode());
        assertEquals(-1, fresh.getUpdateTipMode());
        assertTrue(fresh.isShowHistoryInZZCX());

        fresh.getHistoryZZ().add(new HistoryZZCX("北京", "上海"));
        fresh.getHistoryCC().add("G1");
        fresh.setHistory12306(new Account12306("user", "pwd", "张三", "110"));
        fresh.setFontSize(20);
        fresh.setMobileLayoutMode(0);
        fresh.setGxzMode(true);
        fresh.setUpdateTipMode(1);
        fresh.saveAll(context);

        LocalSettings read = new LocalSettings(SharedPreferencesUtils.dbGetJSONObject(context, "localSettings"));
        assertEquals(new HistoryZZCX("北京", "上海"), read.getHistoryZZ().get(0));
        assertEquals("G1", read.getHistoryCC().get(0));
        assertEquals("user", read.getHistory12306().getUserName());
        assertEquals("张三", read.getHistory12306().getTrueName());
        assertEquals(20, read.getFontSize());
        assertEquals(0, read.getMobileLayoutMode());
        assertTrue(read.isGxzMode());
        assertEquals(1, read.getUpdateTipMode());
        assertFalse(read.isHideOffline());
    }

    @Test
    public void filterConditionSurvivesTheJsonExtraBetweenScreens() {
        FilterCondition condition = new FilterCondition();
        condition.setDATE("20240118");
        condition.setTimeFrom(360);
        condition.setTimeTo(720);
        condition.getFilterEx().setOrderBy(FilterOrder.OrderByYXSJ);
        condition.getFilterEx().getFilterTrainTypes().clear();
        condition.getFilterEx().getFilterTrainTypes().put("G", "G");

        FilterCondition back = GsonUtil.fromJson(GsonUtil.toJson(condition), FilterCondition.class);
        assertEquals("20240118", back.getDATE());
        assertEquals(360, back.getTimeFrom());
        assertEquals(720, back.getTimeTo());
        assertEquals(FilterOrder.OrderByYXSJ, back.getFilterEx().getOrderBy());
        assertEquals("G", back.getFilterEx().getFilterTrainTypes().get("G"));
        assertEquals(1, back.getFilterEx().getFilterTrainTypes().size());
    }
}
