package com.torvelix.virtualsports.vapormedianrl;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Built from the application id, so renaming the package changes it.
     */
    public static final String C2D_MESSAGE="com.torvelix.virtualsports.vapormedianrl.permission.C2D_MESSAGE";
  }
}
