package syronor.hitpoint.mono;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "syronor.hitpoint.mono";
    public final static String BUILD_TYPE = "release";
    public final static String VERSION_NAME = "1.1.2g";
    public final static int VERSION_CODE = 112;
}
