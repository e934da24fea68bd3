package com.nordevia.mine.block.hacker.god.craft.storymode.earth;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nordevia.mine.block.hacker.god.craft.storymode.earth";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3010000;
  public static final String VERSION_NAME = "3.1";
}
