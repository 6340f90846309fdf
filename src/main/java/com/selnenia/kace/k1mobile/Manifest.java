/*
 * Holds the app's custom permission names as string constants for code that refers to them.
 */
package com.selnenia.kace.k1mobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.selnenia.kace.k1mobile.permission.C2D_MESSAGE" ;
    public static final String PREF_IMPORT="com.kace.k1mobile.permission.PREF_IMPORT" ;
  }
}
