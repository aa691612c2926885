/*
 * Exposes a single permission-name string constant inside the nested permission class.
 */
package com.talrivan.action;

public final class Manifest { 
  public static final class permission { 
    public static final String action="getui.permission.GetuiService.com.talrivan.action";
  }
}
