/*
 * Holds the app's one custom permission name as a constant.
 */
package com.selravan.kids;

public final class Manifest {
  public static final class permission {
    public static final String locawatch = "getui.permission.GetuiService.com.selravan.kidsys.locawatch";
  }
}
