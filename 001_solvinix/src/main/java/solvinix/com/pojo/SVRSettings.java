/*
 * Holds configuration from the server: download URLs and versions as plain strings, numeric and
 * boolean switches, and about twenty nested settings objects. String getters return whatever was
 * set, possibly null. Each getter for a nested settings object, and for updateAction, builds a
 * default on first read and stores it. Callers can therefore chain calls without null checks, and
 * changes made to a returned object stay in this instance. Passing null to a setter clears the
 * field, so the next read builds a fresh default. Nothing here parses input; callers fill the
 * fields through the setters.
 */
package solvinix.com.pojo;

public class SVRSettings {
	/**
	 * Result of an update decision; getUpdateAction reports NO_NEED_UPDATE whenever no value, or
	 * null, was stored.
	 */
	public enum UpdateAction{NO_NEED_UPDATE,NEED_APK,NEED_DATAPACKAGE};
	private  String apkUrl;
	private  String mapSoftVer;
	private  String mapDataVer;
	private int ypMode;
	private boolean jpZZCX;
	private boolean mobilePay;
	private String dataPackageURL;
    private String dataPackageURLAlt;
    /**
     * The Alt URL fields are independent of apkUrl and dataPackageURL; nothing in this class
     * chooses between a URL and its Alt counterpart.
     */
    private String apkURLAlt;
	private String tips;
    private String ticketHost;
    /**
     * adSplash, adBaiKe and adSuportUs share the AdSplashSettings type but are separate fields.
     * Each lazily gets its own instance, so changing one never affects the others.
     */
    private AdSplashSettings adSplash;
    private AdSplashSettings adBaiKe;
    private AdSplashSettings adSuportUs;
	private DiscoveryInfo discoveryInfo;
    private NecessaryUpdate necessaryUpdate;
    private UpdateAction updateAction;
    /**
     * darkBussiness and darkBusinessSettings are two different types in two fields, each with its
     * own lazy getter, so setting one leaves the other untouched.
     */
    private DarkBussiness darkBussiness;
	private DarkBusinessSettings darkBusinessSettings;
    private OverflowTrainSettings overflowTrainSettings;
	private ExportPDFSettings exportPDFSettings;
	private RailwaySettings railwaySettings;
	private PermissionSettings permissionSettings;

    private UpdateReserve updateReserve;
	private AdChaPingSettings adChaPingSettings;
	private AdContributor adContributor;
	private CCCZTabSettings ccczTabSettings;
    private WeatherSettings weatherSettings;
    private GGFXSettings ggfxSettings;
    private ForceUpdateSettings forceUpdateSettings;
    /**
     * zwdMode and ypMode start at 0 and accept any int; this class gives no value a meaning and
     * checks no range.
     */
    private int zwdMode;
    /**
     * Starts at 1000, unlike the other ints, which start at 0; the setter accepts any int,
     * including zero or negatives.
     */
    private int zwdQueryDelay = 1000;
    /**
     * jpZZCX, mobilePay and zwdAutoQuery read false until set, since boolean fields default to
     * false.
     */
    private boolean zwdAutoQuery;
    private JiaoLuSettings jiaoLuSettings;

	public String getMapSoftVer() {
		return mapSoftVer;
	}

	public void setMapSoftVer(String mapSoftVer) {
		this.mapSoftVer = mapSoftVer;
	}

	public String getMapDataVer() {
		return mapDataVer;
	}

	public void setMapDataVer(String mapDataVer) {
		this.mapDataVer = mapDataVer;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public int getYpMode() {
		return ypMode;
	}

	public void setYpMode(int ypMode) {
		this.ypMode = ypMode;
	}

	public boolean isJpZZCX() {
		return jpZZCX;
	}

	public void setJpZZCX(boolean jpZZCX) {
		this.jpZZCX = jpZZCX;
	}

	public String getDataPackageURL() {
		return dataPackageURL;
	}

	public void setDataPackageURL(String dataPackageURL) {
		this.dataPackageURL = dataPackageURL;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public boolean isMobilePay() {
		return mobilePay;
	}

	public void setMobilePay(boolean mobilePay) {
		this.mobilePay = mobilePay;
	}

	public String getTicketHost() {
		return ticketHost;
	}

	public void setTicketHost(String ticketHost) {
		this.ticketHost = ticketHost;
	}

    public String getApkURLAlt() {
        return apkURLAlt;
    }

    public void setApkURLAlt(String apkURLAlt) {
        this.apkURLAlt = apkURLAlt;
    }

    public String getDataPackageURLAlt() {
        return dataPackageURLAlt;
    }

    public void setDataPackageURLAlt(String dataPackageURLAlt) {
        this.dataPackageURLAlt = dataPackageURLAlt;
    }

    public JiaoLuSettings getJiaoLuSettings() {
        if(null == jiaoLuSettings)
            jiaoLuSettings = new JiaoLuSettings();
        return jiaoLuSettings;
    }

    public void setJiaoLuSettings(JiaoLuSettings jiaoLuSettings) {
        this.jiaoLuSettings = jiaoLuSettings;
    }

    /**
     * On a fresh instance the first call builds one AdSplashSettings and stores it. A second call
     * returns that same object, not a new one.
     */
    public AdSplashSettings getAdSplash() {
		if(null == adSplash){
			adSplash = new AdSplashSettings();
		}
		return adSplash;
	}

	public void setAdSplash(AdSplashSettings adSplash) {
		this.adSplash = adSplash;
	}

	public AdSplashSettings getAdBaiKe() {
		if(null == adBaiKe){
			adBaiKe = new AdSplashSettings();
		}
		return adBaiKe;
	}

	public void setAdBaiKe(AdSplashSettings adBaiKe) {
		this.adBaiKe = adBaiKe;
	}

	public AdSplashSettings getAdSuportUs() {
		if(null == adSuportUs){
			adSuportUs = new AdSplashSettings();
		}
		return adSuportUs;
	}

	public void setAdSuportUs(AdSplashSettings adSuportUs) {
		this.adSuportUs = adSuportUs;
	}

	/**
	 * Edits made to the returned DiscoveryInfo persist, because the same stored object is handed
	 * back each time.
	 */
	public DiscoveryInfo getDiscoveryInfo() {
        if(null == discoveryInfo){
            discoveryInfo = new DiscoveryInfo();
        }
		return discoveryInfo;
	}

	public void setDiscoveryInfo(DiscoveryInfo discoveryInfo) {
		this.discoveryInfo = discoveryInfo;
	}

    public NecessaryUpdate getNecessaryUpdate() {
        if(null == necessaryUpdate){
            necessaryUpdate = new NecessaryUpdate();
        }
        return necessaryUpdate;
    }

    public void setNecessaryUpdate(NecessaryUpdate necessaryUpdate) {
        this.necessaryUpdate = necessaryUpdate;
    }

    public UpdateAction getUpdateAction() {
        // This getter stores an enum constant rather than a new object, so a fresh instance
        // reports NO_NEED_UPDATE until another value is set.
        if( null == updateAction ){
            updateAction = UpdateAction.NO_NEED_UPDATE;
        }
        return updateAction;
    }

    /**
     * Storing null does not reach readers: the next getUpdateAction turns it back into
     * NO_NEED_UPDATE.
     */
    public void setUpdateAction(UpdateAction updateAction) {
        this.updateAction = updateAction;
    }

    public DarkBussiness getDarkBussiness() {
        if( null == darkBussiness){
            darkBussiness = new DarkBussiness();
        }
        return darkBussiness;
    }

    public void setDarkBussiness(DarkBussiness darkBussiness) {
        this.darkBussiness = darkBussiness;
    }

	public DarkBusinessSettings getDarkBusinessSettings() {
		if(null == darkBusinessSettings){
			darkBusinessSettings = new DarkBusinessSettings();
		}
		return darkBusinessSettings;
	}

	public void setDarkBusinessSettings(DarkBusinessSettings darkBusinessSettings) {
		this.darkBusinessSettings = darkBusinessSettings;
	}

	public int getZwdMode() {
		return zwdMode;
	}

	public void setZwdMode(int zwdMode) {
		this.zwdMode = zwdMode;
	}

	public int getZwdQueryDelay() {
		return zwdQueryDelay;
	}

	public void setZwdQueryDelay(int zwdQueryDelay) {
		this.zwdQueryDelay = zwdQueryDelay;
	}

	public boolean isZwdAutoQuery() {
		return zwdAutoQuery;
	}

	public void setZwdAutoQuery(boolean zwdAutoQuery) {
		this.zwdAutoQuery = zwdAutoQuery;
	}

    public UpdateReserve getUpdateReserve() {
        if(null == updateReserve){
            updateReserve = new UpdateReserve();
        }
        return updateReserve;
    }

    public OverflowTrainSettings getOverflowTrainSettings() {
        if(null == overflowTrainSettings){
            overflowTrainSettings = new OverflowTrainSettings();
        }
        return overflowTrainSettings;
    }

    public void setOverflowTrainSettings(OverflowTrainSettings overflowTrainSettings) {
        this.overflowTrainSettings = overflowTrainSettings;
    }

	public ExportPDFSettings getExportPDFSettings() {
		if(null == exportPDFSettings){
			exportPDFSettings = new ExportPDFSettings();
		}
		return exportPDFSettings;
	}

	public void setExportPDFSettings(ExportPDFSettings exportPDFSettings) {
		this.exportPDFSettings = exportPDFSettings;
	}

	/**
	 * The default comes from the no-argument RailwaySettings constructor, so both flags read false
	 * and yushou stays null until RailwaySettings.getYushou runs.
	 */
	public RailwaySettings getRailwaySettings() {
		if(null == railwaySettings){
			railwaySettings = new RailwaySettings();
		}
		return railwaySettings;
	}

	/**
	 * Keeps the reference as given, so later changes through the caller's object show up here too.
	 */
	public void setRailwaySettings(RailwaySettings railwaySettings) {
		this.railwaySettings = railwaySettings;
	}

    public PermissionSettings getPermissionSettings() {
        if(null == permissionSettings){
            permissionSettings = new PermissionSettings();
        }
        return permissionSettings;
    }

    public void setPermissionSettings(PermissionSettings permissionSettings) {
        this.permissionSettings = permissionSettings;
    }

    /**
     * Setter for updateReserve, placed apart from its getter. Null makes the next getUpdateReserve
     * build a new UpdateReserve.
     */
    public void setUpdateReserve(UpdateReserve updateReserve) {
        this.updateReserve = updateReserve;
    }

    public AdChaPingSettings getAdChaPingSettings() {
        if(null == adChaPingSettings){
            adChaPingSettings = new AdChaPingSettings();
    }
        return adChaPingSettings;
    }

    public void setAdChaPingSettings(AdChaPingSettings adChaPingSettings) {
        this.adChaPingSettings = adChaPingSettings;
    }

    public AdContributor getAdContributor() {
        if(null == adContributor){
            adContributor = new AdContributor();
        }
        return adContributor;
    }

    public void setAdContributor(AdContributor adContributor) {
        this.adContributor = adContributor;
    }

	public CCCZTabSettings getCcczTabSettings() {
		if(null == ccczTabSettings){
			ccczTabSettings = new CCCZTabSettings();
		}
		return ccczTabSettings;
	}

	public void setCcczTabSettings(CCCZTabSettings ccczTabSettings) {
		this.ccczTabSettings = ccczTabSettings;
	}

    public WeatherSettings getWeatherSettings() {
        if(null ==  weatherSettings){
            weatherSettings = new WeatherSettings();
        }
        return weatherSettings;
    }

    public void setWeatherSettings(WeatherSettings weatherSettings) {
        this.weatherSettings = weatherSettings;
    }

    public GGFXSettings getGgfxSettings() {
        if(null == ggfxSettings){
            ggfxSettings = new GGFXSettings();
        }
        return ggfxSettings;
    }

    public void setGgfxSettings(GGFXSettings ggfxSettings) {
        this.ggfxSettings = ggfxSettings;
    }

    /**
     * As with the other settings getters, this never returns null, even after
     * setForceUpdateSettings(null).
     */
    public ForceUpdateSettings getForceUpdateSettings() {
        if(null == forceUpdateSettings){
            forceUpdateSettings = new ForceUpdateSettings();
        }
        return forceUpdateSettings;
    }

    public void setForceUpdateSettings(ForceUpdateSettings forceUpdateSettings) {
        this.forceUpdateSettings = forceUpdateSettings;
    }
}
