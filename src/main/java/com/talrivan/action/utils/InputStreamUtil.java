/*
 * Reads an InputStream to its end into one String, using Guava's CharStreams and the named
 * charset.
 */
package com.talrivan.action.utils;

import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamUtil {
    /**
     * 按指定编码将InputStream转成String
     */
    public static String InputStreamTOString(InputStream in, String encoding) throws Exception {
        return CharStreams.toString(new InputStreamReader(in, encoding));
    }

}
