/*
 * Robolectric test that the application starts as App with its singletons in place, and that a
 * resumed Activity becomes the one MyActivityManager reports as current.
 */
package com.galnelio.primary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galnelio.primary.utils.MyActivityManager;
import com.melveren.utillibrary.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsAsAppAndRecordsTheResumedActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertNotNull(BaseApplication.get().getMainHandler());

        // setup() takes a plain Activity through create, start and resume before the
        // current-activity check.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, MyActivityManager.getInstance().getCurrentActivity());
    }
}
