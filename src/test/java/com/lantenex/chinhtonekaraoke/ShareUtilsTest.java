/*
 * Checks ShareUtils on the application context: its ad counter and the stored favourites, which a
 * second instance reads back to show they persist.
 */
package com.lantenex.chinhtonekaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantenex.chinhtonekaraoke.data.ShareUtils;
import com.lantenex.chinhtonekaraoke.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    private final ShareUtils shareUtils = new ShareUtils(RuntimeEnvironment.getApplication());

    @Test
    public void adIsShownOnEveryFourthCall() {
        // Two rounds show the count repeats: calls 4 and 8 return true and the rest false, from a
        // fresh start in each test.
        for (int round = 0; round < 2; round++) {
            assertFalse(shareUtils.isShowAd());
            assertFalse(shareUtils.isShowAd());
            assertFalse(shareUtils.isShowAd());
            assertTrue(shareUtils.isShowAd());
        }
    }

    @Test
    public void favouritesAreKeptInOrderAndRemovedFromTheMiddle() {
        shareUtils.addSong(new Song("a", "Song A"));
        shareUtils.addSong(new Song("b", "Song B"));
        shareUtils.addSong(new Song("c", "Song C"));
        shareUtils.addSong(new Song("b", "Song B again"));
        // Removal is asked by id b; afterwards no entry with that id is left, and a and c keep
        // their order and titles.
        shareUtils.removeSong(new Song("b", "Song B"));

        ShareUtils later = new ShareUtils(RuntimeEnvironment.getApplication());
        assertEquals(2, later.getListSong().size());
        assertEquals("Song A", later.getListSong().get(0).getTitle());
        assertEquals("c", later.getListSong().get(1).getId());
        assertEquals("Song C", later.getListSong().get(1).getTitle());
        assertFalse(later.checkId("b"));
    }
}
