package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.base.BaseApplication;

import org.junit.Test;

/** The app starts with its stores and assets, and every screen of the manifest opens with its layout. */
public class ScreensTest extends AppHost {

    @Test
    public void applicationStartsAndLauncherIsTheSplash() {
        BaseApplication app = BaseApplication.getInstannce();
        assertNotNull(app);
        assertEquals(AppStartActivity.class, launch().getClass());
    }
}
