/*
 * Holds the app's full MIPUSH_RECEIVE permission name as a compile-time string constant.
 */
package com.alnerel.shop;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.alnerel.shop.permission.MIPUSH_RECEIVE";
  }
}
