/*
 * A second signed-up user of the backend that the tests drive over HTTP, one JSON request per
 * call. The constructor signs up through openlogin, keeps the token and the u and p values from
 * the reply, then reads its own user id with getprivateinfo. The instance call fails the test on
 * any code other than 200; the static call returns whatever came back.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Another user of the backend stand-in, who acts through its API directly (the other phone). */
final class Peer {
    final String token;
    final String u;
    final String p;
    /**
     * Each Peer gets its own random gid, which is sent at sign-up.
     */
    final String gid = "peer-" + UUID.randomUUID();
    final int userId;

    Peer(String nickname, int gender) throws Exception {
        // A random imei makes each Peer a new account on the server, and the empty token marks the
        // call as made before sign-in.
        JSONObject login = call("", "openlogin", new JSONObject().put("imei", UUID.randomUUID().toString())
                .put("nickname", nickname).put("gender", gender).put("avatar", "").put("birthday", "20000101")
                .put("gid", gid));
        token = login.getString("token");
        u = login.getJSONObject("data").getString("u");
        p = login.getJSONObject("data").getString("p");
        // The instance call is used here, so a failed lookup stops the constructor with an
        // assertion error.
        userId = call("getprivateinfo", new JSONObject()).getJSONObject("data").getInt("userid");
    }

    /** One call as this user; the reply entry must carry code 200. */
    JSONObject call(String name, JSONObject params) throws Exception {
        JSONObject entry = call(token, name, params);
        // The whole reply entry is the assertion message, so a failure shows what the server said.
        assertEquals(entry.toString(), 200, entry.getInt("code"));
        return entry;
    }

    /** One call with the given token; returns the reply entry whatever its code. */
    static JSONObject call(String token, String name, JSONObject params) throws Exception {
        // The body has the shape {"token":…,"request":[{"if":name,"params":params}]}, one call per
        // request.
        JSONObject body = new JSONObject().put("token", token)
                .put("request", new JSONArray().put(new JSONObject().put("if", name).put("params", params)));
        // The API lives under "/api/" on the host named by the talrivan.host system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("talrivan.host") + "/api/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the first element of "response" is returned, matching the single entry that was
            // sent.
            return new JSONObject(text).getJSONArray("response").getJSONObject(0);
        }
    }
}
