// Stand-in for a class of the Getui push SDK (obfuscated name), which no registry serves. Its b
// transforms SDK data with a key; this stand-in decodes nothing and returns the data unchanged.
package com.igexin.a.a.a;

public class a {

    public static byte[] b(byte[] data, String key) {
        return data;
    }
}
