package solvinix.com;

/** Auto-generated class. Used to expose build-time information for usage in Java code. */
public final class BuildConfig {


    public static final String APPLICATION_ID = "solvinix.com";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 20240118;

    public static final String VERSION_NAME = "2024.01.18";

    public static final String distributionChannel = "official";
    public static final boolean isDebug = false;
}
