/*
 * Permission-name string constants under the app's package, kept as static fields of a nested
 * permission class.
 */
package com.fenrevel.dragonform;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenrevel.dragonform.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.fenrevel.dragonform.permission.MIPUSH_RECEIVE";
  }
}
