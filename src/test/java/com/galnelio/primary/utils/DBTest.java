/*
 * Checks DB's per-user storage. Progress saved for an episode reads back as its latest value, and
 * history and favourites are kept apart. A user's database, chosen by App.DBNAME, shows only that
 * user's rows. Favourites still load under a changed default time zone, and deleted progress reads
 * back as 0. Every test uses a database name made unique with System.nanoTime.
 */
package com.galnelio.primary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.bean.RecordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    @Test
    public void savedProgressIsReadBackFromTheSameUsersDatabaseOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // DataBaseOpenHelper keeps one helper per name for the whole process: fresh names.
        String userA = "userA" + System.nanoTime();
        App.DBNAME = userA;
        DB.saveProgress(context, Backend.watchedEpisode("TB0701SX0001", 1000), 1000);
        DB.saveProgress(context, Backend.watchedEpisode("TB0701SX0002", 5000), 5000);
        // Saving TB0701SX0001 again updates its row instead of adding one: three saves of two
        // episodes give a list of 2, and the episode saved last comes first with 250000.
        DB.saveProgress(context, Backend.watchedEpisode("TB0701SX0001", 250000), 250000);

        List<RecordItem> history = DB.getHistoryList(context, 1, 999, false);
        assertEquals(2, history.size());
        assertEquals("TB0701SX-TB0701SX0001", history.get(0).getId());
        assertEquals(250000, history.get(0).getProgress());
        assertEquals(250000, DB.getProgress(context, "TB0701SX-TB0701SX0001"));

        // A new name opens a different database, so the same id gives an empty history and a
        // progress of 0.
        App.DBNAME = "userB" + System.nanoTime();
        assertTrue(DB.getHistoryList(context, 1, 999, false).isEmpty());
        assertEquals(0, DB.getProgress(context, "TB0701SX-TB0701SX0001"));
    }

    @Test
    public void favouritesAreStoredAndListedApartFromHistory() {
        Context context = RuntimeEnvironment.getApplication();
        App.DBNAME = "fav" + System.nanoTime();
        DB.saveProgress(context, Backend.watchedEpisode("TB0701SX0002", 5000), 5000);
        // Only TB0701SX0002 is in history and only TB0701SX0001 is a favourite, so a favourite
        // list holding just 0001 shows that the two are stored apart.
        DB.fav(context, "TB0701SX-TB0701SX0001", 1000, 1);

        List<RecordItem> favs = DB.getFavList(context, 1, 999, false);
        assertEquals(1, favs.size());
        assertEquals("TB0701SX-TB0701SX0001", favs.get(0).getId());
    }

    @Test
    public void favouritesLoadWhereTheZoneNameIsUnknownToDateParsing() {
        Context context = RuntimeEnvironment.getApplication();
        App.DBNAME = "fav" + System.nanoTime();
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed before the favourite is written and read. The finally block
        // restores it so that later tests in the same JVM keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            DB.fav(context, "TB0701SX-TB0701SX0001", 1000, 1);
            assertEquals(1, DB.getFavList(context, -1, 999, false).size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deletedProgressReadsBackAsUnwatched() {
        Context context = RuntimeEnvironment.getApplication();
        App.DBNAME = "his" + System.nanoTime();
        // setWatched and getWatched take no Context, yet deleteProgress must still clear the value
        // that setWatched stored.
        DB.setWatched("TB0701SX0001", 5000);
        DB.deleteProgress(context, 1, "TB0701SX0001");
        assertEquals(0, DB.getWatched("TB0701SX0001"));
    }
}
