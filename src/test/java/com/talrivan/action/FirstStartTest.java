/*
 * Runs the app's launch path against the stub backend. A fresh device goes from the splash through
 * gender and profile steps to registration and the main screen, and a second launch goes straight
 * to the main screen. Another test denies the device id and gives the phone a random ANDROID_ID,
 * then checks that the phone is not matched to an account registered under the Wi-Fi MAC address.
 * The last test checks that the static MainActivity.mainActivity points to the recreated instance.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.activities.FillActorInfoActivity;
import com.talrivan.action.activities.FillActorInfoStep2Activity;
import com.talrivan.action.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

/** A new device registers from the launcher; the next start goes straight to the main screen. */
public class FirstStartTest extends AppHost {

    @Test
    public void newDeviceRegistersThenLogsInAtOnce() {
        Activity splash = launch();
        assertTrue(splash instanceof AppStartActivity);
        // The clock is advanced two seconds so the splash's timed steps can run before the login
        // reply is awaited.
        pass(Duration.ofSeconds(2));
        waitFor("the login reply", () -> shadowOf(splash).peekNextStartedActivity() != null);

        Activity gender = next(splash);
        assertTrue(gender instanceof FillActorInfoActivity);
        gender.findViewById(R.id.icon_actor_female).performClick();

        Activity profile = next(gender);
        assertTrue(profile instanceof FillActorInfoStep2Activity);
        EditText nickname = profile.findViewById(R.id.actor_nickname);
        // The profile step must arrive with a generated nickname already filled in.
        assertFalse("a random nickname is filled in", nickname.getText().toString().isEmpty());
        profile.findViewById(R.id.begin_act).performClick();
        waitFor("the registration reply", () -> shadowOf(profile).peekNextStartedActivity() != null);

        Activity main = next(profile);
        assertTrue(main instanceof MainActivity);
        ViewPager tabs = main.findViewById(R.id.main_viewpager);
        assertEquals(4, tabs.getAdapter().getCount());

        // The second launch on the same device must reach MainActivity using the account
        // registered above.
        Activity again = launch();
        pass(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A phone that refuses its device id is known by its ANDROID_ID, not by the MAC that all such phones give. */
    @Test
    public void aPhoneWithoutItsDeviceIdIsANewUserNotAnotherPhonesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the phone-state permission, the app cannot read a device id from
        // TelephonyManager.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // A random ANDROID_ID ensures that no account from another test matches this phone.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + UUID.randomUUID());
        // Every emulated phone reports the same Wi-Fi MAC address, so an account registered with
        // it as the imei stands for another phone.
        String mac = app.getSystemService(WifiManager.class).getConnectionInfo().getMacAddress();
        // another such phone signed up before
        Peer.call("", "openlogin", new JSONObject().put("imei", mac).put("nickname", "Ann").put("gender", 1)
                .put("avatar", "").put("birthday", "20000101").put("gid", ""));
        Activity splash = launch();
        pass(Duration.ofSeconds(2));
        waitFor("the login reply", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash must lead to the first profile step, which shows the phone was treated as a
        // new user.
        assertEquals(FillActorInfoActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen made anew (a configuration change) is the one the app's calls reach. */
    @Test
    public void aRecreatedMainScreenIsTheOneTheAppReaches() {
        Activity main = signedIn();
        main.recreate();
        // Passing zero time runs the tasks already queued on the main looper, which completes the
        // recreation.
        pass(Duration.ZERO);
        // The static field must now hold the new, live instance and not the destroyed one.
        assertNotSame(main, MainActivity.mainActivity);
        assertFalse(MainActivity.mainActivity.isDestroyed());
    }
}
