/*
 * Exercises the dbHelper singleton's tables through its public calls only. Search history is keyed
 * by keyword, and users are keyed by id. Images are looked up by path. Update rows are replaced by
 * type and key, and data rows match on type, id and a third field.
 */
package com.melsadex.join.homed.database;

import com.melsadex.join.homed.photo.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * Sets only the keyword, which is all the save, delete and lookup calls below need to match a
     * row.
     */
    private static SearchHistory search(String keyword) {
        SearchHistory history = new SearchHistory();
        history.setKeyword(keyword);
        return history;
    }

    @Test
    public void searchHistoryKeepsEachKeywordOnceAndPages() {
        dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.saveSearch(search("news"));
        db.saveSearch(search("film"));
        db.saveSearch(search("news"));
        // "news" was saved twice but counts once, so a repeated keyword does not add a row.
        assertEquals(2, db.getSearchCount());
        // A page of one row taken from the two stored keywords.
        List<SearchHistory> page = db.getSearchHistory(1, 1);
        assertEquals(1, page.size());
        // A new object carrying only the keyword is enough to delete the matching row.
        db.deleteSearch(search("film"));
        assertEquals("news", db.getSearchHistory(10, 0).get(0).getKeyword());
        db.clearSearch();
        assertEquals(0, db.getSearchCount());
    }

    @Test
    public void usersAreKeyedByIdAndSavedAgainInPlace() {
        dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.setUserId("50001");
        user.setName("alice");
        user.setToken("secret");
        user.setStatus(1);
        db.saveUser(user);
        user.setStatus(0);
        // The second save has the same user id, so it replaces the first row instead of adding
        // one: one user, with status 0.
        db.saveUser(user);
        assertEquals(1, db.getAllUsers().size());
        UserInfo stored = db.getUser("50001");
        assertEquals("alice", stored.getName());
        assertEquals(0, stored.getStatus());
        assertTrue(db.deleteUser("50001"));
        // deleteUser reports whether a row was removed, so a second delete of the same id returns
        // false.
        assertFalse(db.deleteUser("50001"));
        assertNull(db.getUser("50001"));
    }

    @Test
    public void imagesUpdatesAndViewedDataRoundTrip() {
        dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
        ImageItem image = new ImageItem();
        image.setImagePath("/sdcard/a.jpg");
        db.saveImage(image);
        // The image is found again by the same path it was saved with.
        assertEquals("/sdcard/a.jpg", db.getImage("/sdcard/a.jpg").getImagePath());
        assertEquals(1, db.getImageCount());

        db.saveUpdate(dbHelper.UpdateType.UpdateVersion, "k", "v1", "e", 1);
        // Same type and key "k", so v2 replaces v1 rather than adding a second row.
        db.saveUpdate(dbHelper.UpdateType.UpdateVersion, "k", "v2", "e", 2);
        assertEquals("v2", db.getUpdate(dbHelper.UpdateType.UpdateVersion, "k").getValue());

        db.saveData(dbHelper.DataType.DataNews, "n1", "read", "x");
        assertNotNull(db.getData(dbHelper.DataType.DataNews, "n1", "read"));
        // The third argument is part of the match: "unread" finds nothing for the row stored as
        // "read".
        assertNull(db.getData(dbHelper.DataType.DataNews, "n1", "unread"));
    }
}
