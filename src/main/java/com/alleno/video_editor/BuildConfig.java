package com.alleno.video_editor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alleno.video_editor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1601112354_v20.4c86606_c";
  public static final String MARKET_LINK = "http://vendor.example/video_editor_static/redirect/update/china";
  public static final String TRIM_VIDEO_MARKET_LINK = "market://details?id=com.alleno.video_editor";
}
