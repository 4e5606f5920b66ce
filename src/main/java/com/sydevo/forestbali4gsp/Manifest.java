/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.sydevo.forestbali4gsp;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE = "com.sydevo.forestbali4gsp.permission.C2D_MESSAGE";
  }
}
