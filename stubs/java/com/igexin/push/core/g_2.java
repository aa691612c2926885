// Stand-in for a class of the Getui push SDK (obfuscated name), which no registry serves: holds
// the key that com.igexin.push.f.d passes to com.igexin.a.a.a.a.b. The real key is not known.
package com.igexin.push.core;

public class g_2 {

    public static String B = "";
}
