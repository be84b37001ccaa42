package com.taldavia.taldavia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The permission name starts with APPLICATION_ID, not with the Java package name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.taldavia.appoftheday2015.permission.C2D_MESSAGE";
  }
}
