/*
 * Shared configuration values: a debug flag, server and chat host endpoints, a timeout, the
 * charset and page sizes.
 */
package com.talrivan.action.utils;

public class ActionConstant {
    public static final boolean IS_DEBUG = false;
    /**
     * Can be overridden through the talrivan.host system property, read once at class load;
     * SERVICE_URL appends /api/ to it.
     */
    public static final String HOST_URL = System.getProperty("talrivan.host", "http://server.app-host.example");
    public static final String SERVICE_URL = HOST_URL + "/api/";
    public static final String URL = "http://www.app-host.example/";
    public static final int TIMEOUT = 15000;

    public static final String CHAR_SET = "UTF-8";

    public static int CHAT_PAGE_SIZE = 20;

    public static int COMMON_PAGE_SIZE = 20;

    public static final String XMPP_HOST = System.getProperty("talrivan.xmpp.host", "203.0.113.10");

    public static final int XMPP_PORT = 8881;

}
