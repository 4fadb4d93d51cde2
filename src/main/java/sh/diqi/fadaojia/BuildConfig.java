package sh.diqi.fadaojia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sh.diqi.fadaojia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 1000002;
  public static final String VERSION_NAME = "1.0.1";
  public static final boolean LOG_DEBUG = false;
}
