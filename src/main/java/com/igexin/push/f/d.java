/*
 * Returns the result of calling com.igexin.a.a.a.a.b on the data together with g_2.B.
 */
package com.igexin.push.f;

import com.igexin.push.core.g_2;

public class d {
  public static byte[] a(byte[] data) {
    return com.igexin.a.a.a.a.b(data, g_2.B);
  }
}
