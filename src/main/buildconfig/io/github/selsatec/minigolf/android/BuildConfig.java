package io.github.selsatec.minigolf.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.github.jdoe.minigolf";
  public static final String BUILD_TYPE = "release";
  public static final String OFFICIAL_SERVER_URL = "${minigolf.officialServerUrl}";
  public static final String PUBLIC_BASE_URL = "${minigolf.publicBaseUrl}";
  public static final String LOCAL_SERVER_URL = "${minigolf.localServerUrl}";
  public static final boolean SERVER_SELECTION = ${minigolf.serverSelection};
  public static final int VERSION_CODE = 85;
  public static final String VERSION_NAME = "0.1.85";
}
