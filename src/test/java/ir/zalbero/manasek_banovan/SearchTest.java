/*
 * Opens Search the way the TOC search icon does and checks three things: a word lists its pages in
 * order, a tap hands both the page and the word to the reader, which highlights it, and an empty
 * word lists nothing. Toasts are read through ShadowToast, and rows through TOCTest.rows.
 */
package ir.zalbero.manasek_banovan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    Search search;
    RecyclerView list;

    @Before
    public void openFromTheContents() {
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        toc.findViewById(R.id.search_icon).performClick();
        // The screen is built from the intent that TOC started, as a tap on the icon would open
        // it.
        search = Robolectric.buildActivity(Search.class, shadowOf(toc).getNextStartedActivity()).setup().get();
        list = (RecyclerView) search.findViewById(R.id.list);
    }

    @Test
    public void wordListsItsPagesAndOpensTheChosenOneHighlighted() {
        ((EditText) search.findViewById(R.id.search_et)).setText("نیت");
        search.findViewById(R.id.search1).performClick();
        // "نیت" is found on pages 3 and 6, so the toast counts 2 and the rows follow PageNumber
        // order.
        assertEquals("2 مورد یافت شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("صفحه ۳", "صفحه ۶"), TOCTest.rows(list));

        TOCTest.tap(list, "صفحه ۶");
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(6, intent.getIntExtra("PageID", 0));
        // The search click set the adapter's find, so the tap sends the word as the Search extra.
        assertEquals("نیت", intent.getStringExtra("Search"));
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("صفحه ۶ از ۱۰", ((android.widget.TextView) reader.findViewById(R.id.page_as_page)).getText().toString());
        // Page 6 holds one match, so one span is yellow; MainActivityTest.view works here because
        // the static pager now belongs to this reader.
        assertEquals(1, MainActivityTest.yellow(MainActivityTest.view("textView")));
    }

    @Test
    public void emptyWordIsRefused() {
        search.findViewById(R.id.search1).performClick();
        assertEquals("جهت جستجو متنی وارد نمایید", ShadowToast.getTextOfLatestToast());
        // The refusal returns before show runs, so the list stays empty.
        assertTrue(TOCTest.rows(list).isEmpty());
    }
}
