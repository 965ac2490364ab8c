/*
 * Drives MainActivity through the intent that TOC would send, and checks page order, footnotes,
 * images, the favourite star, text settings, sharing, in-page search and the bars. Pages come from
 * the ten-page shipped database. Views inside the pager are found by tag plus pager position, and
 * settings and Fav values are read back straight from SharedPreferences and the database.
 * mViewPager is static on MainActivity, so the helpers always read the pager of the reader opened
 * most recently.
 */
package ir.zalbero.manasek_banovan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the reader opened last; each call to open replaces it.
     */
    MainActivity reader;

    /** Opens the reader with the intent that TOC sends, after TOC has put the database in place. */
    static MainActivity open(int page) {
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        // setup runs create, start and resume, so the reader returned is already showing the page.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(toc, MainActivity.class).putExtra("PageID", page)).setup().get();
    }

    /** The view tagged tag + the pager's current position. */
    static TextView view(String tag) {
        // Example: on page 3 the pager sits at position 7, so view("textView") finds the view
        // tagged "textView7".
        return (TextView) MainActivity.mViewPager.findViewWithTag(tag + MainActivity.mViewPager.getCurrentItem());
    }

    String label() {
        // The label reads like "صفحه ۳ از ۱۰", with Persian digits.
        return ((TextView) reader.findViewById(R.id.page_as_page)).getText().toString();
    }

    int fav(int page) {
        // Reads Fav from the database with a fresh helper, so the assertions see what the star
        // click wrote rather than what the star shows.
        Cursor cursor = new DataBaseHelper(reader).getReadableDatabase().rawQuery("SELECT Fav FROM contents WHERE PageNumber=?", new String[]{String.valueOf(page)});
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    SharedPreferences settings() {
        // "Setting" is the preferences file whose LastPage, FontSize, LineSpace, FontName,
        // BackColor and Brightness keys the tests read.
        return reader.getSharedPreferences("Setting", Context.MODE_PRIVATE);
    }

    @Test
    public void pagesRunInReverseWithLabelSeekBarAndLastPage() {
        reader = open(3);
        assertEquals(10, MainActivity.mViewPager.getAdapter().getCount());
        // Pages run in reverse: position = count − page, so page 3 of 10 sits at 10 − 3 = 7.
        assertEquals(7, MainActivity.mViewPager.getCurrentItem());
        assertEquals("صفحه ۳ از ۱۰", label());
        String text = view("textView").getText().toString();
        assertTrue(text, text.contains("واجبات وضو") && text.contains("مسئله ۱۲:"));
        // The stored tags are turned into HTML, so no raw tag name is left in the text.
        assertFalse(text, text.contains("Tag"));
        assertEquals("احکام بانوان", view("title").getText().toString());
        assertEquals("۳", view("pagecount").getText().toString());
        SeekBar seek = (SeekBar) reader.findViewById(R.id.seek1);
        assertEquals(9, seek.getMax());
        // The seek bar runs from 0 to 9 with progress = page − 1, so page 3 gives 2.
        assertEquals(2, seek.getProgress());

        seek.setProgress(5);
        // Progress 5 is page 6, at position 10 − 6 = 4; idle lets the posted page change run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, MainActivity.mViewPager.getCurrentItem());
        assertEquals("صفحه ۶ از ۱۰", label());
        assertEquals("۶", view("pagecount").getText().toString());
        // LastPage follows the page now shown, not the one the reader opened on.
        assertEquals(6, settings().getInt("LastPage", 0));

        // The last page sits at the pager's first position.
        reader = open(10);
        assertEquals("صفحه ۱۰ از ۱۰", label());
        assertEquals(9, ((SeekBar) reader.findViewById(R.id.seek1)).getProgress());
        assertEquals(10, settings().getInt("LastPage", 0));
    }

    @Test
    public void footnoteLinkShowsItsTextInADialog() {
        reader = open(3);
        Spanned text = (Spanned) view("textView").getText();
        final ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Page 3 holds two footnote links; they are sorted by where they start, so links[1] is the
        // second one in reading order.
        assertEquals(2, links.length);
        final Spanned spanned = text;
        Arrays.sort(links, new Comparator<ClickableSpan>() {
            @Override
            public int compare(ClickableSpan a, ClickableSpan b) {
                return spanned.getSpanStart(a) - spanned.getSpanStart(b);
            }
        });
        assertEquals("[۲]", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(view("textView"));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The title carries the footnote's number in Persian digits, and the message carries its
        // text.
        assertEquals("پاورقی شماره: ۲", dialog.getTitle().toString());
        assertEquals("مسح باید با تری دست باشد.", dialog.getMessage().toString());
    }

    @Test
    public void imageIsDrawnAtSixtyPercentOfTheScreenWidth() {
        reader = open(5);
        Spanned text = (Spanned) view("textView").getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        Rect bounds = images[0].getDrawable().getBounds();
        // Example: on a 1000 px wide screen the image would be drawn at 600 by 300.
        int width = reader.getResources().getDisplayMetrics().widthPixels * 60 / 100;
        assertEquals(width, bounds.width());
        assertEquals(width / 2, bounds.height());
    }

    @Test
    public void starTogglesFavOfTheCurrentPage() {
        reader = open(3);
        ImageView star = (ImageView) reader.findViewById(R.id.fav);
        // Page 3 starts unmarked in the shipped data, so the star shows fav0.
        assertEquals(R.drawable.fav0, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(1, fav(3));
        assertEquals(R.drawable.fav1, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(0, fav(3));
        assertEquals(R.drawable.fav0, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Another page shows and toggles its own state.
        star.performClick();
        // Page 3 is left marked; position 6 is page 10 − 6 = 4, whose star shows fav0, and the
        // next click marks page 4 while page 3 keeps its 1.
        MainActivity.mViewPager.setCurrentItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.fav0, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(1, fav(4));
        assertEquals(1, fav(3));
    }

    @Test
    public void textSettingsAreKeptAndApplied() {
        reader = open(3);
        // A device always has a brightness setting; Robolectric starts without one.
        Settings.System.putInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // The aa button opens the settings popup, held in pw.
        reader.findViewById(R.id.aa).performClick();
        View popup = reader.pw.getContentView();
        float sp = reader.getResources().getDisplayMetrics().scaledDensity;

        popup.findViewById(R.id.inc_size).performClick();
        popup.findViewById(R.id.inc_size).performClick();
        popup.findViewById(R.id.dec_size).performClick();
        // Each step moves FontSize by 10: 0 → 10 → 20 → 10.
        assertEquals(10, settings().getInt("FontSize", -1));
        assertEquals("۱۱۰ %", ((TextView) popup.findViewById(R.id.show_size)).getText().toString());
        // With the 16 sp base seen after reset, FontSize 10 gives 17 sp.
        assertEquals(17 * sp, view("textView").getTextSize(), 0.01);

        popup.findViewById(R.id.inc_space).performClick();
        assertEquals(10, settings().getInt("LineSpace", -1));
        assertEquals("۱۱۰ %", ((TextView) popup.findViewById(R.id.show_space)).getText().toString());
        // LineSpace 10 shows as 110 % and a line spacing multiplier of 1.1; the next decrement
        // brings it back to 0.
        assertEquals(1.1f, view("textView").getLineSpacingMultiplier(), 0.01);
        popup.findViewById(R.id.dec_space).performClick();
        assertEquals(0, settings().getInt("LineSpace", -1));

        ((Spinner) popup.findViewById(R.id.font_name)).setSelection(2);
        // The spinner reports its selection through a posted callback, so the looper is idled
        // before FontName is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, settings().getInt("FontName", -1));
        assertNotEquals(Typeface.DEFAULT, view("textView").getTypeface());

        popup.findViewById(R.id.back_black).performClick();
        assertEquals("black", settings().getString("BackColor", ""));
        // A black background pairs with white text; gray uses #e6dfc5.
        assertEquals(Color.BLACK, ((ColorDrawable) MainActivity.mViewPager.getBackground()).getColor());
        assertEquals(Color.WHITE, view("textView").getCurrentTextColor());
        popup.findViewById(R.id.back_gray).performClick();
        assertEquals(Color.parseColor("#e6dfc5"), ((ColorDrawable) MainActivity.mViewPager.getBackground()).getColor());

        // Reset puts FontSize and FontName back to 0, the default typeface, a white background and
        // 16 sp text.
        popup.findViewById(R.id.reset).performClick();
        assertEquals(0, settings().getInt("FontSize", -1));
        assertEquals(0, settings().getInt("FontName", -1));
        assertEquals(Typeface.DEFAULT, view("textView").getTypeface());
        assertEquals(Color.WHITE, ((ColorDrawable) MainActivity.mViewPager.getBackground()).getColor());
        assertEquals(16 * sp, view("textView").getTextSize(), 0.01);

        SeekBar brightness = (SeekBar) popup.findViewById(R.id.brightness);
        // The bar starts from the system brightness of 120 set above.
        assertEquals(120, brightness.getProgress());
        brightness.setProgress(200);
        // setProgress does not fire onStopTrackingTouch, so it is called directly; it writes both
        // the system setting and the Brightness key.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(200, Settings.System.getInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(200, settings().getInt("Brightness", 0));
    }

    @Test
    public void shareSendsTextTitleAndPageNumber() {
        reader = open(3);
        reader.findViewById(R.id.share).performClick();
        // Share starts a chooser that wraps a text/plain intent.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text is the page text, a dashed separator, then the title and the page number
        // in Persian digits.
        assertEquals(view("textView").getText() + "\n---------------\nاحکام بانوان/صفحه: ۳", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inPageSearchHighlightsEveryMatch() {
        reader = open(3);
        EditText field = (EditText) reader.findViewById(R.id.search_et);
        // The search icon shows the field and hides the share button.
        reader.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.share).getVisibility());

        reader.findViewById(R.id.search1).performClick();
        assertEquals("جهت جستجو متنی وارد نمایید", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the keyboard's search action is seen to give the same refusal
        // on its own.
        ShadowToast.reset();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("جهت جستجو متنی وارد نمایید", ShadowToast.getTextOfLatestToast());
        // A refused search leaves no yellow marks.
        assertEquals(0, yellow(view("textView")));

        field.setText("وضو");
        reader.findViewById(R.id.search1).performClick();
        // "وضو" appears twice on page 3: the toast counts 2 in Latin digits, and two yellow spans
        // are added.
        assertEquals("2 مورد یافت شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, yellow(view("textView")));
        ShadowToast.reset();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("2 مورد یافت شد.", ShadowToast.getTextOfLatestToast());

        // The exit button hides the field, clears it and brings the share button back.
        reader.findViewById(R.id.search_exit).performClick();
        assertEquals(View.GONE, field.getVisibility());
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.share).getVisibility());
    }

    /**
     * Counts only the yellow background spans that search adds; spans of any other colour are
     * ignored.
     */
    static int yellow(TextView view) {
        Spanned text = (Spanned) view.getText();
        int count = 0;
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            if (span.getBackgroundColor() == Color.YELLOW) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void longPressTogglesBarsAndBackHidesThemThenLeaves() {
        // The back button leaves, and the reader opened again holds each page once.
        reader = open(3);
        reader.findViewById(R.id.back).performClick();
        // The back button finishes this reader.
        assertTrue(reader.isFinishing());
        reader = open(3);
        assertEquals("صفحه ۳ از ۱۰", label());

        View top = reader.findViewById(R.id.top), bottom = reader.findViewById(R.id.bottom);
        // A long press on the text hides both bars, and a second long press shows them again.
        view("textView").performLongClick();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        view("textView").performLongClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // With the bars showing, the first back press only hides them; the second one finishes the
        // reader.
        reader.onBackPressed();
        assertEquals(View.GONE, top.getVisibility());
        assertFalse(reader.isFinishing());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void toPersianHtmlTurnsTagsIntoHtmlAndDigitsIntoPersianAndToLatinDigitsTurnsThemBack() {
        // ParagraphTag becomes "<p>\n" and digits become Persian, so "[3]" comes out as "]۳[".
        // pavaragh becomes a "[۴]" link, Quran, Hadith and title tags become bold coloured text,
        // UnderTitleTag2 shares the title colour, and PageTag is dropped with its content.
        assertEquals("<p>\n۱۲ ]۳[<p>\n<a href=\"#\">[۴]</a><b><font color =\"#095509\" >آیه</font></b>"
                        + "<b><font color =\"#523703\" >حدیث</font></b><b><font color =\"#0049c3\" >عنوان</font></b>"
                        + "<b><font color =\"#0049c3\" >زیر</font></b>",
                MainActivity.toPersianHtml("<ParagraphTag>12 [3]</ParagraphTag><pavaragh>4</pavaragh><QuranTag>آیه</QuranTag>"
                        + "<HadithTag>حدیث</HadithTag><TitleTag>عنوان</TitleTag><UnderTitleTag2>زیر</UnderTitleTag2><PageTag>12</PageTag>"));
        // toLatinDigits maps each Persian digit back to its Latin one.
        assertEquals("1234567890", MainActivity.toLatinDigits("۱۲۳۴۵۶۷۸۹۰"));
    }
}
