/*
 * Checks the contents screen: the book title, the tree of sections that rows open and close,
 * leaves that open the reader at their page, and the drawer items and icons that open the other
 * screens. rows lays the list out at 480 by 4000 so that every row gets a child view, since
 * RecyclerView only creates views for rows inside its bounds. tap finds a row by its trimmed text
 * and clicks that child.
 */
package ir.zalbero.manasek_banovan;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TOCTest {
    TOC toc;
    RecyclerView list;

    @Before
    public void start() {
        toc = Robolectric.buildActivity(TOC.class).setup().get();
        list = (RecyclerView) toc.findViewById(R.id.list);
    }

    /** The rows that the list shows, laid out tall enough to show them all. */
    static List<String> rows(RecyclerView list) {
        // Measuring before layout is needed; without a layout pass the list has no children to
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString().trim());
        }
        return rows;
    }

    static void tap(RecyclerView list, String title) {
        // A title that is not shown gives index −1, getChildAt returns null, and the tap fails
        // with an exception.
        list.getChildAt(rows(list).indexOf(title)).performClick();
    }

    List<String> rows() {
        return rows(list);
    }

    void tap(String title) {
        tap(list, title);
    }

    Intent next() {
        // Returns null once no started intent is left, which the assertNull checks rely on.
        return shadowOf(toc).getNextStartedActivity();
    }

    @Test
    public void startShowsTitleAndLevelsZeroAndOneInBookOrder() {
        TextView title = (TextView) toc.findViewById(R.id.title);
        assertEquals("احکام بانوان", title.getText().toString());
        // At the start only levels 0 and 1 show, which makes 7 rows.
        assertEquals(Arrays.asList("بخش اول: طهارت", "مقدمه", "وضو", "غسل", "بخش دوم: نماز و حج", "نماز", "حج"), rows());

        // A section header is centred and a real tap on it changes nothing.
        View header = list.getChildAt(0);
        assertEquals(View.TEXT_ALIGNMENT_CENTER, header.getTextAlignment());
        long now = SystemClock.uptimeMillis();
        // A real down and up touch is sent instead of performClick; idle lets any click run, and
        // then the row count and the started intents show nothing happened.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, rows().size());
        assertNull(next());
    }

    @Test
    public void tappingRowsShowsAndHidesChildrenAndOpensLeaves() {
        tap("وضو");
        // Tapping a level-1 row inserts its children right after it.
        assertEquals(Arrays.asList("بخش اول: طهارت", "مقدمه", "وضو", "واجبات وضو", "شرایط وضو", "غسل"), rows().subList(0, 6));
        tap("شرایط وضو");
        // After "شرایط وضو" at index 4 is opened, its two children follow it, and "غسل" moves down
        // to index 7.
        assertEquals(Arrays.asList("شرایط وضو", "شرط اول: پاک بودن آب", "شرط دوم: مباح بودن آب", "غسل"), rows().subList(4, 8));
        assertNull(next());

        tap("شرط دوم: مباح بودن آب");
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The leaf opens the reader at page 5.
        assertEquals(5, intent.getIntExtra("PageID", 0));

        // Collapsing hides the grandchildren too.
        tap("وضو");
        // Closing "وضو" also hides the grandchildren opened under it.
        assertEquals(Arrays.asList("وضو", "غسل"), rows().subList(2, 4));
        tap("وضو");
        // Opened again, "وضو" adds only its two children, 7 + 2 = 9, so the grandchildren stay
        // closed.
        assertEquals(9, rows().size());
    }

    @Test
    public void drawerAndSearchIconOpenTheirScreens() {
        // commit writes LastPage before the history item reads it.
        toc.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putInt("LastPage", 6).commit();
        NavigationView nav = (NavigationView) toc.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_history, 0);
        assertEquals(6, next().getIntExtra("PageID", 0));
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        Intent about = next();
        assertEquals(MainActivity.class.getName(), about.getComponent().getClassName());
        // The about item opens the reader at page 9.
        assertEquals(9, about.getIntExtra("PageID", 0));
        nav.getMenu().performIdentifierAction(R.id.nav_search, 0);
        assertEquals(Search.class.getName(), next().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_fav, 0);
        assertEquals(Bookmarks.class.getName(), next().getComponent().getClassName());
        // The favourites item does not stay checked after it opens its screen.
        assertFalse(nav.getMenu().findItem(R.id.nav_fav).isChecked());

        toc.findViewById(R.id.search_icon).performClick();
        assertEquals(Search.class.getName(), next().getComponent().getClassName());

        ((DrawerLayout) toc.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened first, without animation, so the android item in it can be clicked;
        // it opens an https link.
        toc.findViewById(R.id.android).performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }
}
