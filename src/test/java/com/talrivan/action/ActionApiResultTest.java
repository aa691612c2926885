/*
 * Tests that feed hand-written reply arrays and the asked interface names to
 * ActionApiResult.initWithJson, then check through Recorder which AsynHttpHandler callbacks fire
 * and in what order. The cases cover a single reply with object, array or null data; failures and
 * which of them are toasted; and batches, where only asked names are kept and a failure stops
 * delivery.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.api.ActionApiResult;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.cache.ActionCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The reply rules every job rests on: how ActionApiResult hands a server reply to the screen. */
public class ActionApiResultTest extends AppHost {

    /** Writes down the callbacks in the order they come. */
    static class Recorder extends AsynHttpHandler {
        /**
         * The order matters, because the tests compare this list with exact sequences.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Holds the payload of the last data callback.
         */
        Object data;

        @Override public void onFinish() { calls.add("finish"); }
        @Override public void onSuccess() { calls.add("success"); }
        @Override public void onFailure(int code) { calls.add("failure " + code); }
        @Override public void onFailureRefresh() { calls.add("refresh"); }
        @Override public void onCallBackOb(JSONObject o) { calls.add("object"); data = o; }
        @Override public void onCallBackArray(JSONArray a) { calls.add("array"); data = a; }
        @Override public void onCallBackResultList(HashMap<String, Object> map) { calls.add("list"); data = map; }
    }

    private static Recorder parse(String reply, String... names) throws Exception {
        Recorder r = new Recorder();
        // names are the interface names the caller asked for; in a batch, replies with other names
        // are left out of the result map.
        new ActionApiResult().initWithJson(new JSONArray(reply), Arrays.asList(names), r);
        return r;
    }

    @Test
    public void oneReplyHandsItsDataOnAndKeepsTheToken() throws Exception {
        Recorder r = parse("[{\"if\":\"getaction\",\"code\":200,\"token\":\"t1\",\"data\":{\"id\":3}}]", "getaction");
        // A single success calls onSuccess, then onFinish, then the data callback, and the token
        // in the reply is saved to ActionCache.
        assertEquals(Arrays.asList("success", "finish", "object"), r.calls);
        assertEquals(3, ((JSONObject) r.data).getInt("id"));
        assertEquals("t1", ActionCache.getInstance().getToken());

        r = parse("[{\"if\":\"getallactions\",\"code\":200,\"data\":[1,2]}]", "getallactions");
        assertEquals(Arrays.asList("success", "finish", "array"), r.calls);

        r = parse("[{\"if\":\"fanu\",\"code\":200,\"data\":null}]", "fanu");
        // With null data, no data callback is made at all.
        assertEquals(Arrays.asList("success", "finish"), r.calls);
    }

    @Test
    public void failuresAreToastedExceptUnknownDeviceAndMissingPlay() throws Exception {
        Recorder r = parse("[{\"if\":\"openlogin\",\"code\":404}]", "openlogin");
        // A 404 for openlogin reaches onFailure but shows no toast.
        assertEquals(Arrays.asList("failure 404", "finish"), r.calls);
        assertNull(ShadowToast.getLatestToast());

        r = parse("[{\"if\":\"getuserplay\",\"code\":404}]", "getuserplay");
        // A 404 for getuserplay calls only onFailureRefresh, with neither onFailure nor onFinish.
        assertEquals(Arrays.asList("refresh"), r.calls);

        r = parse("[{\"if\":\"fanu\",\"code\":500}]", "fanu");
        assertEquals(Arrays.asList("failure 500", "finish"), r.calls);
        // A 500 is toasted, once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void batchKeepsTheAskedNamesAndStopsAtTheFirstFailure() throws Exception {
        Recorder r = parse("[{\"if\":\"homebanners\",\"code\":200,\"data\":[]},"
                + "{\"if\":\"other\",\"code\":200,\"data\":[]}]", "homebanners");
        // In a batch the order is onFinish, onSuccess, then one map; the map holds only
        // homebanners, so the unasked reply is dropped.
        assertEquals(Arrays.asList("finish", "success", "list"), r.calls);
        assertEquals(1, ((HashMap<?, ?>) r.data).size());

        r = parse("[{\"if\":\"homebanners\",\"code\":200,\"data\":[]},{\"if\":\"recommendactions\",\"code\":480}]",
                "homebanners", "recommendactions");
        // A 480 in the second reply means no success and no list are delivered, and the app
        // restarts at AppStartActivity.
        assertEquals(Arrays.asList("failure 480", "finish"), r.calls);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), restart.getComponent().getClassName());
    }
}
