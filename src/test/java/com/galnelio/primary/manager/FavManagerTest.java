/*
 * Checks that a favourite stored through FavManager under a tag can be found, read back with its
 * name and deleted, and that every lookup is scoped by App.DBNAME: the entry saved while the name
 * is userA is not found once the name is switched to userB.
 */
package com.galnelio.primary.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnelio.primary.App;
import com.galnelio.primary.bean.DetailResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavManagerTest {

    @Test
    public void favouriteIsStoredCheckedAndDeletedForTheUser() {
        Context context = RuntimeEnvironment.getApplication();
        App.DBNAME = "userA";
        DetailResource course = new DetailResource();
        course.setParentCode("TB0701SX");
        course.setResourceCode("TB0701SX0001");
        course.setName("第1讲 正数和负数");
        String tag = "TB0701SX-TB0701SX0001";

        assertFalse(FavManager.hasFav(context, tag));
        FavManager.putHashMapData(context, tag, course);
        assertTrue(FavManager.hasFav(context, tag));
        assertEquals("第1讲 正数和负数", FavManager.getHashMapData(context, DetailResource.class).get(tag).getName());

        // Only the static App.DBNAME changes here, with nothing cleared, yet userA's entry must no
        // longer be visible.
        App.DBNAME = "userB";
        assertFalse(FavManager.hasFav(context, tag));

        // The name is set back before the delete so that it removes userA's entry; the last hasFav
        // confirms the removal.
        App.DBNAME = "userA";
        FavManager.deleteHashMapData(context, tag);
        assertFalse(FavManager.hasFav(context, tag));
    }
}
