/*
 * Checks the favourites flow from end to end: stars set in the reader appear in the Bookmarks
 * list, a tap opens the reader at that page with no search word, and a star cleared later drops
 * out of the list once Bookmarks comes back to the front. Its helpers come from TOCTest and
 * MainActivityTest, and every screen reads and writes the same app database.
 */
package ir.zalbero.manasek_banovan;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    @Test
    public void pagesMarkedInTheReaderAreListedAndOpen() {
        MainActivityTest.open(3).findViewById(R.id.fav).performClick();
        MainActivityTest.open(6).findViewById(R.id.fav).performClick();

        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        ((NavigationView) toc.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fav, 0);
        // The screen is built from the intent that TOC started for the drawer's favourites item,
        // so it opens the way a user would reach it.
        ActivityController<Bookmarks> controller = Robolectric.buildActivity(Bookmarks.class, shadowOf(toc).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.list);
        assertEquals(Arrays.asList("صفحه ۳", "صفحه ۶"), TOCTest.rows(list));

        TOCTest.tap(list, "صفحه ۶");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("PageID", 0));
        // Bookmarks never sets the adapter's find, so no Search extra is sent.
        assertFalse(intent.hasExtra("Search"));

        // Cleared in the reader, the page is gone when the list comes back to the front.
        controller.pause().stop();
        Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.fav).performClick();
        // Restart and resume run onResume again, which reruns the Fav=1 query; page 6 leaves the
        // list only because of that second query.
        controller.restart().resume();
        assertEquals(Collections.singletonList("صفحه ۳"), TOCTest.rows(list));
    }
}
