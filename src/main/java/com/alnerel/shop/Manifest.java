package com.alnerel.shop;

public final class Manifest {
  public static final class permission {
    /**
     * Fully qualified permission name; the string itself is the identity.
     */
    public static final String MIPUSH_RECEIVE = "com.alnerel.shop.permission.MIPUSH_RECEIVE";
  }
}
