package com.talrivan.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.api.AsynHttpHelper;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric as a phone would: a fresh install per test, started from the
 * manifest's launcher, against the backend stand-in on this machine (pom.xml sets talrivan.host).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /** The app's singletons: a fresh install starts without them. */
    private static final String[] SINGLETONS = {
            "com.talrivan.action.cache.ActionCache", "com.talrivan.action.manager.ActionInitManger",
            "com.talrivan.action.manager.ActionDetailDb", "com.talrivan.action.manager.ActionUserInfoDb",
            "com.talrivan.action.manager.DraftsManger", "com.talrivan.action.utils.ActionDiskCacheSaver",
            "com.talrivan.message.chat.ActionMessageSetting", "com.talrivan.message.manager.AMChatManager",
            "com.talrivan.message.manager.ActionConversationManager", "com.talrivan.message.db.ActionChatDb",
            "com.talrivan.message.core.AMessageNotifier", "com.talrivan.action.widget.lximage.ImageChooseUtil",
            "com.talrivan.action.activities.MatchActorActivity", "com.talrivan.action.activities.ActionPlayActivity"};

    /** Before any app of the class starts: its Application already calls the backend. */
    @BeforeClass
    public static void startBackend() throws Exception {
        try {
            BackendServer.start(Integer.getInteger("talrivan.port", 18080));
        } catch (BindException alreadyRunning) {
            // one server serves the whole run
        }
    }

    @Before
    public void newPhone() {
        // each test is another phone, with a device id of its own
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("phone-" + UUID.randomUUID());
    }

    /** Clears the app's singletons, so that the next test's app starts as a fresh install. */
    @After
    public void uninstall() throws InterruptedException {
        // the replies on their way reach this test's screens, not the next test's
        for (long end = System.currentTimeMillis() + 5000; !calls().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        hangUpChat();
        for (String name : SINGLETONS) {
            try {
                Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(name, e);
            }
        }
        MainActivity.mainActivity = null;
        calls().clear();
    }

    /** Starts the activity that the manifest names as launcher. */
    static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher in the manifest", intent);
        return start(intent);
    }

    static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        return start(intent);
    }

    /** Signs this phone up from the launcher and returns the main screen. */
    static Activity signedIn() {
        Activity splash = launch();
        pass(Duration.ofSeconds(2));
        waitFor("the login reply", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity gender = next(splash);
        gender.findViewById(R.id.icon_actor_male).performClick();
        Activity profile = next(gender);
        profile.findViewById(R.id.begin_act).performClick();
        waitFor("the registration reply", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Activity main = next(profile);
        waitFor("my profile", () -> ActionUserInfoDb.getInstance().getMineModel() != null);
        return main;
    }

    /** Waits until the app has no API call on its way (AsynHttpHelper drops a POST equal to one on its way). */
    static void settle() {
        waitFor("the app's calls", () -> calls().isEmpty());
    }

    /** The API calls on their way (a test's app may end before their replies). */
    private static Map<?, ?> calls() {
        try {
            Field f = AsynHttpHelper.class.getDeclaredField("cmdMap");
            f.setAccessible(true);
            return (Map<?, ?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The backend's calls by name, to have one fail (removed) or answer with another's work for a while. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> serverCalls() throws Exception {
        Field calls = BackendServer.class.getDeclaredField("CALLS");
        calls.setAccessible(true);
        return (Map<String, Object>) calls.get(null);
    }

    /** Lets time pass on the main thread (the app's delayed posts). */
    static void pass(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Closes this phone's XMPP connection for good: the app's keep-alive thread would otherwise log
     * the next test's user in on it (same resource), and the two sessions would keep kicking each other.
     */
    private static void hangUpChat() {
        try {
            Field f = Class.forName("com.talrivan.message.manager.AMChatManager").getDeclaredField("instance");
            f.setAccessible(true);
            com.talrivan.message.manager.AMChatManager chat = (com.talrivan.message.manager.AMChatManager) f.get(null);
            if (chat != null && chat.connection != null) {
                chat.connection.disconnect();
                chat.connection = null; // the keep-alive thread ends at its next turn
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
