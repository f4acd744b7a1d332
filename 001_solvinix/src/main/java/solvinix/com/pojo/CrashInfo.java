/*
 * Holds three values set only through setters: a long lastCrashTime, a needUserClearCache flag and
 * a crashInfo string, which start as 0, false and null.
 */
package solvinix.com.pojo;

/**
 * 汇报崩溃
 */
public class CrashInfo {

    private long lastCrashTime;

    private boolean needUserClearCache;

    private String crashInfo;

    public CrashInfo(){}

    public long getLastCrashTime() {
        return lastCrashTime;
    }

    public void setLastCrashTime(long lastCrashTime) {
        this.lastCrashTime = lastCrashTime;
    }

    public boolean isNeedUserClearCache() {
        return needUserClearCache;
    }

    public void setNeedUserClearCache(boolean needUserClearCache) {
        this.needUserClearCache = needUserClearCache;
    }

    public String getCrashInfo() {
        return crashInfo;
    }

    public void setCrashInfo(String crashInfo) {
        this.crashInfo = crashInfo;
    }
}
