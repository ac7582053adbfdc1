package com.galnolor.ledmeknow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.TestSupport;
import com.galnolor.ledmeknow.object.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("samsung");
    }

    @Test
    public void launchShowsTheSetupChecklist() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.accessibilityCard));
        Constants constants = activity.getConstants();
        assertEquals(1, constants.getPrefLong(constants.LAUNCH_COUNT));
        assertTrue(constants.getPrefBoolean(constants.APP_RUNNING, false));
    }
}
