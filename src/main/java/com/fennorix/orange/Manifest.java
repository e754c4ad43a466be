/*
 * Holds one permission name string as a constant in a nested class.
 */
package com.fennorix.orange;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fennorix.orange.lite.permission.C2D_MESSAGE";
  }
}
