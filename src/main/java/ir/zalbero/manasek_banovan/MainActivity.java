/*
 * Shows a book's pages from an SQLite contents table in a right-to-left ViewPager, where pager
 * position i holds the page at list index size − i − 1, so position 0 shows the last page. init
 * loads every row into the static pages list and wires the toolbar buttons; onCreate then builds
 * the pager, links it with the seek bar and opens the page named by the PageID extra. Each
 * PlaceholderFragment renders its page through toPersianHtml and setTextViewHTML and tags its
 * views with its position, so set_font_setting, share and search find the page on screen by those
 * tags. Reader settings live in the "Setting" preferences and are reapplied by set_font_setting
 * after every change and page selection. Static fields let the static fragment class and static
 * helpers share this state, so every instance of the activity sees the same values.
 */
package ir.zalbero.manasek_banovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.zalbero.manasek_banovan.Models.Page;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Toolbar containers above and below the pager; long presses on a page and the back key show
     * or hide them together, and the settings popup is placed just under top.
     */
    public static FrameLayout top, bottom;
    /**
     * Static so the static set_font_setting and the fragments can reach it; it is assigned in
     * onCreate after init, so the handlers that read it only run once setup is done.
     */
    static ViewPager mViewPager;
    /**
     * Every row of contents in PageNumber order; index k is shown at pager position size − k − 1.
     * The adapter, fragments and seek bar all size themselves from this list.
     */
    private static List<Page> pages = new ArrayList<>();
    /**
     * The "Setting" preferences: FontName 0 to 6, FontSize 0 to 100 and LineSpace 0 to 50 in steps
     * of 10, BackColor "white", "gray" or "black", plus Brightness and LastPage.
     */
    static SharedPreferences sharedPreferences;
    /**
     * Intent extras: PageID is the 1-based page to open, and an optional Search string is
     * highlighted once and then removed.
     */
    static Bundle Extras;
    static DataBaseHelper dbhelper;
    /**
     * 1-based number of the page on screen, kept in step by onPageSelected and the seek bar; the
     * star button and footnote lookups key on it.
     */
    static int current_page = 1;

    /**
     * Display size read in init; the popup's first size is half of each.
     */
    int width;
    int height;
    PopupWindow pw = null;

    TextView page_as_page;
    ImageView search;
    EditText search_et;
    ImageView fav, back, aa, search1, search_exit;
    /**
     * 1 when the current page's Fav column is 1, else 0; the star button flips between the two and
     * writes the new value back.
     */
    static int fav_state = 0;
    /**
     * Page slider: progress p stands for page p + 1.
     */
    SeekBar seek1;

    int allpage;

    @SuppressLint("WrongConstant")
    public void init() {
        fav = (ImageView) findViewById(R.id.fav);

        sharedPreferences = getSharedPreferences("Setting", Context.MODE_APPEND);

        Extras = this.getIntent().getExtras();

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        top = (FrameLayout) findViewById(R.id.top);
        bottom = (FrameLayout) findViewById(R.id.bottom);

        seek1 = (SeekBar) findViewById(R.id.seek1);

        dbhelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM contents Order By PageNumber", null);
        // pages is static, and the back button leaves without onBackPressed, so it is emptied
        // before loading; otherwise a reopened activity would hold every page twice.
        pages.clear();
        if (cursor.moveToFirst()) {
            do {
                // Each row becomes a Page of its PageNumber and Content; the reversed pager
                // positions rely on the order given by the query.
                pages.add(new Page(cursor.getInt(cursor.getColumnIndex("PageNumber")), cursor.getString(cursor.getColumnIndex("Content"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        allpage = pages.size();
        // With 10 pages the max is 9, so progress 0 maps to page 1 and progress 9 to page 10.
        seek1.setMax(pages.size() - 1);

        page_as_page = (TextView) findViewById(R.id.page_as_page);
        // toPersianHtml turns the Latin digits of the label into Persian digits before display.
        page_as_page.setText(toPersianHtml("صفحه " + current_page + " از " + pages.size()));

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes the activity directly, so this button skips onBackPressed and its
                // toolbar handling.
                finish();
            }
        });


        aa = (ImageView) findViewById(R.id.aa);
        aa.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")

            public void onClick(View view) {
                // Each press inflates a fresh settings popup and binds its controls to the current
                // preference values.
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.show_text_font_setting, null, false);
                pw = new PopupWindow(customView, width / 2, height / 2, true);
                // The half-screen size given to the constructor is replaced here, so the popup
                // takes the size of its content.
                pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
                pw.setFocusable(true);
                // Focusable and outside-touchable with a background set, so a tap outside the
                // popup dismisses it.
                pw.setOutsideTouchable(true);

                Rect rectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                // The visible frame's top edge sits below the status bar; this local hides the
                // static field, so the toolbar is named as MainActivity.top on the next line.
                int top = rectangle.top;
                // Placed at the top right of the pager, 5 px from the edge and just below the top
                // toolbar.
                pw.showAtLocation((View) findViewById(R.id.center), Gravity.TOP | Gravity.RIGHT, 5, top + MainActivity.top.getHeight());

                final Spinner font_name = (Spinner) pw.getContentView().findViewById(R.id.font_name);
                List<String> list = new ArrayList<String>();
                // The list order must match the case numbers in set_font_setting: index 0 is the
                // system default and 1 to 6 load the asset fonts in this order.
                list.add("پیش فرض سیستم");
                list.add("میترا");
                list.add("یکان");
                list.add("دروید نسخ");
                list.add("زر");
                list.add("نسیم");
                list.add("ادوب عربیک");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner, list);
                adapter.setDropDownViewResource(R.layout.spinner);
                font_name.setAdapter(adapter);
                // Starts on the saved index, which is also the number passed to set_font_setting.
                font_name.setSelection(sharedPreferences.getInt("FontName", 0));
                font_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // commit writes synchronously, so the reads in the set_font_setting call
                        // below already see the new index.
                        SharedPreferences.Editor pref = sharedPreferences.edit();
                        pref.putInt("FontName", i);
                        pref.commit();
                        font_name.setSelection(i);
                        set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                final TextView show_size = (TextView) pw.getContentView().findViewById(R.id.show_size);
                // Shows the stored offset added to 100, so FontSize 30 reads as 130 %.
                show_size.setText(toPersianHtml(String.valueOf(sharedPreferences.getInt("FontSize", 0) + 100) + " %"));
                pw.getContentView().findViewById(R.id.inc_size).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // FontSize rises in steps of 10 up to 100, so the display tops out at 200
                        // %; at 100 a press does nothing.
                        if (sharedPreferences.getInt("FontSize", 0) < 100) {
                            SharedPreferences.Editor pref = sharedPreferences.edit();
                            pref.putInt("FontSize", sharedPreferences.getInt("FontSize", 0) + 10);
                            pref.commit();
                            show_size.setText(toPersianHtml(String.valueOf(sharedPreferences.getInt("FontSize", 0) + 100) + " %"));
                            set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
                        }
                    }
                });
                pw.getContentView().findViewById(R.id.dec_size).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // FontSize cannot go below 0, which is shown as 100 %.
                        if (sharedPreferences.getInt("FontSize", 0) > 0) {
                            SharedPreferences.Editor pref = sharedPreferences.edit();
                            pref.putInt("FontSize", sharedPreferences.getInt("FontSize", 0) - 10);
                            pref.commit();
                            show_size.setText(toPersianHtml(String.valueOf(sharedPreferences.getInt("FontSize", 0) + 100) + " %"));
                            set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
                        }
                    }
                });

                final TextView show_space = (TextView) pw.getContentView().findViewById(R.id.show_space);
                final ImageView inc_space = (ImageView) pw.getContentView().findViewById(R.id.inc_space);
                show_space.setText(toPersianHtml(String.valueOf(sharedPreferences.getInt("LineSpace", 0) + 100) + " %"));
                inc_space.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // LineSpace rises in steps of 10 and stops at 50, shown as 150 %.
                        if (sharedPreferences.getInt("LineSpace", 0) < 50) {
                            SharedPreferences.Editor pref = sharedPreferences.edit();
                            pref.putInt("LineSpace", sharedPreferences.getInt("LineSpace", 0) + 10);
                            pref.commit();
                            show_space.setText(toPersianHtml(String.valueOf(sharedPreferences.getInt("LineSpace", 0) + 100) + " %"));
                            set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));

                        }
                    }
                });
                pw.getContentView().findViewById(R.id.dec_space).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // LineSpace cannot go below 0, shown as 100 %.
                        if (sharedPreferences.getInt("LineSpace", 0) > 0) {
                            SharedPreferences.Editor pref = sharedPreferences.edit();
                            pref.putInt("LineSpace", sharedPreferences.getInt("LineSpace", 0) - 10);
                            pref.commit();
                            show_space.setText(toPersianHtml(String.valueOf(sharedPreferences.getInt("LineSpace", 0) + 100) + " %"));
                            set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));

                        }
                    }
                });


                SeekBar brightness = (SeekBar) pw.getContentView().findViewById(R.id.brightness);
                // 255 matches the 0 to 255 range of the system brightness setting, so progress
                // values can be written unchanged.
                brightness.setMax(255);
                try {
                    // If the setting is not found, the catch below skips the rest of this block
                    // and the slider gets no listener.
                    int curBrightnessValue = Settings.System.getInt(
                            getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    brightness.setProgress(curBrightnessValue);
                    brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        // Holds the last value seen, since onStopTrackingTouch only receives the
                        // seek bar; it stays 0 until the slider moves.
                        int progress = 0;

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // The write may be refused by the system, for example without
                            // permission to change system settings; the exception is ignored and
                            // the value is still saved under Brightness.
                            try {
                                Settings.System.putInt(getContentResolver()
                                        , Settings.System.SCREEN_BRIGHTNESS, progress);
                            } catch (Exception e) {
                            }
                            SharedPreferences.Editor pref = sharedPreferences.edit();
                            pref.putInt("Brightness", progress);
                            pref.commit();

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                            // Switches the system to manual mode on each move so a written value
                            // is not replaced by automatic brightness.
                            progress = progresValue;
                            try {
                                Settings.System.putInt(getContentResolver()
                                        , Settings.System.SCREEN_BRIGHTNESS_MODE
                                        , Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                            } catch (Exception e) {
                            }

                        }
                    });

                } catch (Settings.SettingNotFoundException e1) {
                    e1.printStackTrace();
                }
                pw.getContentView().findViewById(R.id.back_gray).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each background button stores a color name and reapplies;
                        // set_font_setting maps the name to a background and text color pair.
                        SharedPreferences.Editor pref = sharedPreferences.edit();
                        pref.putString("BackColor", "gray");
                        pref.commit();
                        set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
                    }
                });
                pw.getContentView().findViewById(R.id.back_black).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor pref = sharedPreferences.edit();
                        pref.putString("BackColor", "black");
                        pref.commit();
                        set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
                    }
                });
                pw.getContentView().findViewById(R.id.back_white).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor pref = sharedPreferences.edit();
                        pref.putString("BackColor", "white");
                        pref.commit();
                        set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
                    }
                });
                pw.getContentView().findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset writes the same values the getters use as defaults, so the page
                        // looks as it does with no saved settings.
                        SharedPreferences.Editor pref = sharedPreferences.edit();
                        pref.putInt("FontName", 0);
                        pref.putInt("FontSize", 0);
                        pref.putInt("LineSpace", 0);
                        pref.putString("BackColor", "white");
                        pref.commit();
                        set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));

                    }
                });

            }
        });

        final ImageView share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the page on screen through the position tags set in
                // PlaceholderFragment.onCreateView.
                TextView mTextView = (TextView) mViewPager.findViewWithTag("textView" + mViewPager.getCurrentItem());
                TextView mTitle=(TextView) mViewPager.findViewWithTag("title" + mViewPager.getCurrentItem());
                TextView mCount=(TextView) mViewPager.findViewWithTag("pagecount" + mViewPager.getCurrentItem());
                // Shared text is the page text, a dashed separator, the book title and the page
                // number as shown in the footer.
                final String text = mTextView.getText().toString()+"\n---------------\n"+mTitle.getText().toString()+"/صفحه: "+mCount.getText().toString();
                // ACTION_SEND of type text/plain inside a chooser lets the user pick any app that
                // accepts plain text.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                startActivity(Intent.createChooser(sharingIntent, "اشتراک متن"));


            }
        });

        search = (ImageView) findViewById(R.id.search);


        search1 = (ImageView) findViewById(R.id.search1);

        search_exit = (ImageView) findViewById(R.id.search_exit);


        search_et = (EditText) findViewById(R.id.search_et);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while the field is hidden: the toolbar icons give way to the field,
                // its search button and its close button, and the keyboard opens on the focused
                // field.
                if (search_et.getVisibility() == View.GONE) {
                    share.setVisibility(View.GONE);
                    fav.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                    aa.setVisibility(View.GONE);
                    search_et.setVisibility(View.VISIBLE);
                    search1.setVisibility(View.VISIBLE);
                    search_exit.setVisibility(View.VISIBLE);
                    search_et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(search_et, 0);


                }
            }
        });

        // Restores the toolbar, clears the query and closes the keyboard; getCurrentFocus can
        // return null, and then there is no window token to pass.
        search_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share.setVisibility(View.VISIBLE);
                fav.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                aa.setVisibility(View.VISIBLE);

                search1.setVisibility(View.GONE);
                search_et.setVisibility(View.GONE);
                search_exit.setVisibility(View.GONE);
                search_et.setText("");

                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        search1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty query is rejected before the loop; with an empty string indexOf would
                // match at every index.
                if (search_et.getText().length() == 0) {
                    Toast.makeText(MainActivity.this, "جهت جستجو متنی وارد نمایید", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Searches only the page on screen; other pages keep their text.
                TextView mTextView = (TextView) mViewPager.findViewWithTag("textView" + mViewPager.getCurrentItem());
                String find = search_et.getText().toString();
                String text = mTextView.getText().toString();
                int pos = text.indexOf(find, 0);
                Spannable spannable = new SpannableString(mTextView.getText());
                for (BackgroundColorSpan old : spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class))
                    spannable.removeSpan(old);
                // Earlier highlights are removed and a transparent background span covers the whole
                // text before the yellow spans are added.
                spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, mTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int color = Color.YELLOW;
                int count = 0;
                int fromIndex = 0;
                // The search restarts one character after each match, so overlapping matches
                // count: "aa" in "aaaa" is found at 0, 1 and 2, giving 3.
                while (fromIndex < text.length() && pos != -1) {
                    pos = text.indexOf(find, fromIndex);
                    if (pos == -1) break;
                    count++;
                    spannable.setSpan(new BackgroundColorSpan(color), pos, pos + find.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The text is set again after each span; the last call holds every highlight.
                    mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
                    fromIndex = pos + 1;
                }
                // Reports the number of matches found, overlaps included.
                Toast.makeText(getApplicationContext(), String.valueOf(count) + " مورد یافت شد.", Toast.LENGTH_LONG).show();
            }
        });

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // This repeats the search1 highlighting when the keyboard action is pressed.
                if (search_et.getText().length() == 0) {
                    Toast.makeText(MainActivity.this, "جهت جستجو متنی وارد نمایید", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // The page on screen is found through its position tag, as in search1.
                TextView mTextView = (TextView) mViewPager.findViewWithTag("textView" + mViewPager.getCurrentItem());
                String find = search_et.getText().toString();
                String text = mTextView.getText().toString();
                int pos = text.indexOf(find, 0);
                Spannable spannable = new SpannableString(mTextView.getText());
                for (BackgroundColorSpan old : spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class))
                    spannable.removeSpan(old);
                spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, mTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int color = Color.YELLOW;
                int count = 0;
                int fromIndex = 0;
                while (fromIndex < text.length() && pos != -1) {
                    pos = text.indexOf(find, fromIndex);
                    if (pos == -1) break;
                    count++;
                    spannable.setSpan(new BackgroundColorSpan(color), pos, pos + find.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
                    fromIndex = pos + 1;
                }
                Toast.makeText(getApplicationContext(), String.valueOf(count) + " مورد یافت شد.", Toast.LENGTH_LONG).show();

                // Returning true marks the keyboard action as handled.
                return true;
            }
        });

    }

    /**
     * Applies the reader settings to the text, title and page number of the pager's current item,
     * found through their tags; if the text view is not found, for example before that page's
     * fragment has views, nothing changes.
     */
    public static void set_font_setting(Context context, int FontName, int FontSize, int LineSpace, String BackColor) {
        TextView mTextView = (TextView) mViewPager.findViewWithTag("textView" + mViewPager.getCurrentItem());
        TextView mTitle=(TextView) mViewPager.findViewWithTag("title" + mViewPager.getCurrentItem());
        TextView mCount=(TextView) mViewPager.findViewWithTag("pagecount" + mViewPager.getCurrentItem());
        if (mTextView != null) {

            // Each 10 points of FontSize adds 1 sp: FontSize 50 gives 21 sp text and 23 sp title
            // and number.
            mTextView.setTextSize(16 + FontSize / 10);
            mTitle.setTextSize(18 + FontSize / 10);
            mCount.setTextSize(18 + FontSize / 10);

            Typeface typeface;
            // Case order matches the spinner list; any other value falls back to the default
            // typeface. The asset fonts are loaded from file on each call.
            switch (FontName) {
                case 0:
                    typeface = Typeface.DEFAULT;
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/mitra.ttf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/yekan.ttf");
                    break;
                case 3:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid.ttf");
                    break;
                case 4:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/zar.ttf");
                    break;
                case 5:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/nasim.ttf");
                    break;
                case 6:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/adob.ttf");
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            mTextView.setTypeface(typeface);
            mTitle.setTypeface(typeface);
            mCount.setTypeface(typeface);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // LineSpace is stored from 0 to 50 in steps of 10 and shown as 100% to 150%.
                // LineSpace 30 gives 4 px of extra spacing and a multiplier of 1.3, and 0 gives
                // 1 px and 1.
                mTextView.setLineSpacing(1 + LineSpace / 10, 1 + LineSpace / 100f);
                mTitle.setLineSpacing(1 + LineSpace / 10, 1 + LineSpace / 100f);
                mCount.setLineSpacing(1 + LineSpace / 10, 1 + LineSpace / 100f);
            }
            // Starts as white background with black text, so a BackColor not listed below shows as
            // white.
            String bg_color = "#ffffff", font_color = "#000000";
            switch (BackColor) {
                case "gray":
                    bg_color = "#e6dfc5";
                    font_color = "#2e2418";
                    break;
                case "black":
                    bg_color = "#000000";
                    font_color = "#ffffff";
                    break;
                case "white":
                    bg_color = "#ffffff";
                    font_color = "#000000";
                    break;
            }


            // The same text color goes to all three views, so the footer always matches the page
            // text.
            mTextView.setTextColor(Color.parseColor(font_color));
            mTitle.setTextColor(Color.parseColor(font_color));
            mCount.setTextColor(Color.parseColor(font_color));

            // The background goes on the whole pager, so every page shares it.
            mViewPager.setBackgroundColor(Color.parseColor(bg_color));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init runs first so pages is filled before the adapter's count is read.
        init();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // mViewPager is set only here, after init, so init's handlers must not touch it until the
        // user acts.
        mViewPager = (ViewPager) findViewById(R.id.center);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the position back to the slider and page: position 0 of 10 pages is
                // progress 9 and page 10. Setting the progress calls the slider listener, which
                // asks for the same position and sets the same page number.
                seek1.setProgress(pages.size() - i - 1);
                current_page = pages.size() - i;
                page_as_page.setText(toPersianHtml("صفحه " + current_page + " از " + pages.size()));
                // The star and fav_state are shared by all pages, so they are read again for the
                // selected page.
                Cursor cursor = dbhelper.getReadableDatabase().rawQuery("SELECT Fav FROM contents WHERE PageNumber=?", new String[]{String.valueOf(current_page)});
                fav_state = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
                fav.setImageResource(fav_state == 1 ? R.drawable.fav1 : R.drawable.fav0);
                // Reapplies the styles because the newly shown page's views may have been built
                // while another page was current.
                set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
                SharedPreferences.Editor pref = sharedPreferences.edit();
                // LastPage stores the 1-based page number, the same value as current_page.
                pref.putInt("LastPage", pages.size() - i);
                pref.commit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        mViewPager.setOnPageChangeListener(pageChangeListener);

        seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress p shows position size − p − 1 and page p + 1: with 10 pages, progress 2
                // shows position 7 and page 3. A change of position also fires onPageSelected.
                mViewPager.setCurrentItem(pages.size() - i - 1);
                current_page = i + 1;
                page_as_page.setText(toPersianHtml("صفحه " + current_page + " از " + pages.size()));
                set_font_setting(getApplicationContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // PageID is a 1-based page number, so it is mirrored into a pager position. With 10 pages,
        // PageID 1 opens position 9. The call runs after the adapter and listeners are set, so
        // onPageSelected can update the label and LastPage. The pager does not report the position
        // it already holds, 0 (the last page), so that one is reported here.
        mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - Extras.getInt("PageID"));
        if (mViewPager.getCurrentItem() == 0) pageChangeListener.onPageSelected(0);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the menu_main items to the action bar.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the HTML with inline images, turns every link into a footnote dialog, highlights each
     * occurrence of find and puts the result on text.
     */
    protected static void setTextViewHTML(final Activity context, TextView text, String html, String find) {
        // Inline images are base64 data URIs; the 23-character prefix is skipped before decoding
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Log.d("ssssssss", source);
                // Restores Latin digits in the image data: toPersianHtml converted every digit of
                // the page, including those inside the encoded image, before the HTML reached
                // here.
                source = toLatinDigits(source);
                byte[] decodedString = Base64.decode(source.substring(23, source.length()), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);


                BitmapDrawable d = new BitmapDrawable(context.getResources(), decodedByte);

                DisplayMetrics metrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Images take 60 % of the screen width and keep their aspect ratio: on a 1080 px
                // screen a 400 × 300 image becomes 648 × 486.
                int width = metrics.widthPixels * 60 / 100;
                int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                d.setBounds(0, 0, width, height);

                return d;
            }
        }, null);

        // A mutable copy is needed to swap spans; its characters match spanned, so positions found
        // in spanned.toString() apply to it unchanged.
        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] urls = strBuilder.getSpans(0, spanned.length(), URLSpan.class);


        // Footnote links show their text from the extra_text table in a dialog
        for (final URLSpan span : urls) {
            // The link's range and flags are read before it is replaced, so the clickable span
            // covers exactly the same characters.
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan footnoteLink = new ClickableSpan() {
                public void onClick(View view) {

                    SQLiteDatabase db = dbhelper.getReadableDatabase();
                    // The link text was wrapped as "[n]" by toPersianHtml, so start + 1 and end - 1
                    // drop the brackets. The number is converted back to Latin digits so it matches
                    // the stored pavaragh_number. The lookup also depends on current_page, so it
                    // uses whichever page the pager last reported.
                    Cursor cursor = db.rawQuery("SELECT * FROM extra_text WHERE page_number=? and pavaragh_number=?", new String[]{String.valueOf(current_page), toLatinDigits(strBuilder.subSequence(start + 1, end - 1).toString())});
                    cursor.moveToFirst();
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    // The title shows the footnote number from the row, converted to Persian
                    // digits.
                    alertDialog.setTitle("پاورقی شماره: " + toPersianHtml(String.valueOf(cursor.getInt(cursor.getColumnIndex("pavaragh_number")))));


                    alertDialog.setView(context.getLayoutInflater().inflate(R.layout.spinner, null));
                    // The footnote text is converted by toPersianHtml, each period gets a line
                    // break after it and each colon is colored red; the parsed result is then cut
                    // to drop its first two characters and its last one.
                    alertDialog.setMessage(Html.fromHtml(toPersianHtml(cursor.getString(cursor.getColumnIndex("title"))).replace(".", ".<br />").replace(":", "<font color=\"#ff0000\">:</font>")).subSequence(2, Html.fromHtml(toPersianHtml(cursor.getString(cursor.getColumnIndex("title"))).replace(".", ".<br />").replace(":", "<font color=\"#ff0000\">:</font>")).length() - 1));

                    cursor.close();

                    alertDialog.show();

                }
            };
            // The URL span is removed after the new span is added, so a tap runs only the footnote
            // dialog and does not open the link target.
            strBuilder.setSpan(footnoteLink, start, end, flags);
            strBuilder.removeSpan(span);
        }

        if (find != "") {
            // Each match is highlighted in yellow; the search steps one character past each match,
            // so overlapping matches are all marked.
            int color = Color.YELLOW;
            int fromIndex = 0;
            int pos = spanned.toString().indexOf(find, 0);
            while (fromIndex < spanned.toString().length() && pos != -1) {
                pos = spanned.toString().indexOf(find, fromIndex);
                if (pos == -1) break;
                strBuilder.setSpan(new BackgroundColorSpan(color), pos, pos + find.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fromIndex = pos + 1;
            }
        }
        // Set as spannable text so the clickable and highlight spans stay on the view.
        text.setText(strBuilder, TextView.BufferType.SPANNABLE);

    }


    @Override
    public void onBackPressed() {
        // The first back press only hides visible toolbars; the activity is left only when they
        // are already hidden.
        if (top.getVisibility() == View.VISIBLE) {
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            // pages is static; init empties it too before loading.
            pages.clear();
            super.onBackPressed();

        }
    }

    /**
     * One pager page; its argument is the pager position, from which it reads pages[size −
     * position − 1] and tags its views so the activity can find them.
     */
    public static class PlaceholderFragment extends android.support.v4.app.Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        ImageView pp;
        TextView textView;

        public void setTextViewText(String s) {
            // Replaces the rendered page with plain text, without the links, images and highlights
            // set by setTextViewHTML.
            textView.setText(s);
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The position is kept in the arguments so a fragment recreated by the system gets it
            // back.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("Setting", Context.MODE_APPEND);


            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            textView = (TextView) rootView.findViewById(R.id.section_label);
            // set_font_setting, share and search locate this page's text by this tag.
            textView.setTag("textView" + getArguments().getInt(ARG_SECTION_NUMBER));
            // Pager positions run in reverse page order
            if (pages.get(pages.size() - getArguments().getInt(ARG_SECTION_NUMBER) - 1).getContent() != null) {

                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // LinkMovementMethod makes the footnote spans clickable; no search string is
                // passed here, so highlights come only from the Search extra below.
                setTextViewHTML(getActivity(), textView, "<p>" + toPersianHtml(pages.get(pages.size() - getArguments().getInt(ARG_SECTION_NUMBER) - 1).getContent()) + "</p>", "");

            }

            // The star button lives in the activity's toolbar, so each fragment built resets its
            // icon and listener.
            ImageView fav = (ImageView) getActivity().findViewById(R.id.fav);

            SQLiteDatabase db = dbhelper.getReadableDatabase();
            // Reads Fav for current_page, the page last set by the pager or slider, not for this
            // fragment's own position.
            Cursor cursor = db.rawQuery("SELECT * FROM contents WHERE PageNumber=" + current_page, null);
            cursor.moveToFirst();

            if (cursor.getInt(cursor.getColumnIndex("Fav")) == 1) {
                fav_state = 1;
                fav.setImageResource(R.drawable.fav1);
            } else {
                fav_state = 0;
                fav.setImageResource(R.drawable.fav0);
            }
            cursor.close();
            // Closing the helper here means later queries open the database again through
            // getReadableDatabase or getWritableDatabase.
            db.close();
            dbhelper.close();

            // A press flips Fav between 0 and 1 for current_page, then sets fav_state and the icon
            // to the new value.
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fav_state == 1) {
                        SQLiteDatabase db = dbhelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("Fav", 0);
                        db.update("contents", values, "PageNumber=?", new String[]{String.valueOf(current_page)});
                        db.close();
                        fav_state = 0;
                        fav.setImageResource(R.drawable.fav0);
                    } else {
                        SQLiteDatabase db = dbhelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("Fav", 1);
                        db.update("contents", values, "PageNumber=?", new String[]{String.valueOf(current_page)});
                        db.close();
                        fav_state = 1;
                        fav.setImageResource(R.drawable.fav1);
                    }
                }
            });


            // The extra is removed at the end of this block, so only the first fragment built
            // after opening gets the highlight.
            if (Extras.getString("Search") != null) {
                String find = Extras.getString("Search");
                String text = textView.getText().toString();
                int pos = text.indexOf(find, 0);
                Spannable spannable = new SpannableString(textView.getText());
                spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, textView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int color = Color.YELLOW;
                int fromIndex = 0;
                // Each occurrence is highlighted, stepping one character past each match so
                // overlaps are marked too.
                while (fromIndex < text.length() && pos != -1) {
                    pos = text.indexOf(find, fromIndex);
                    if (pos == -1) break;
                    spannable.setSpan(new BackgroundColorSpan(color), pos, pos + find.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spannable, TextView.BufferType.SPANNABLE);
                    fromIndex = pos + 1;
                }

                Extras.remove("Search");
            }

            final TextView title = (TextView) rootView.findViewById(R.id.book_title);
            title.setTag("title" + getArguments().getInt(ARG_SECTION_NUMBER));

            // The title text is the same on every page.
            title.setText("احکام بانوان");
            TextView page_number = (TextView) rootView.findViewById(R.id.book_page_number);
            page_number.setTag("pagecount" + getArguments().getInt(ARG_SECTION_NUMBER));

            // The footer shows the page's own PageID in Persian digits.
            page_number.setText(toPersianHtml(String.valueOf(pages.get(pages.size() - getArguments().getInt(ARG_SECTION_NUMBER) - 1).getPageID())));


            // A long press toggles both toolbars; returning false leaves the event unconsumed.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (top.getVisibility() == View.VISIBLE) {
                        top.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                    } else {
                        top.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });

            // The text view gets the same toggle because it handles its own touches for the
            // footnote links, so presses on the text do not reach the root view.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (top.getVisibility() == View.VISIBLE) {
                        top.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                    } else {
                        top.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                    }

                    return false;
                }
            });

            // This styles the pager's current item through its tags; this fragment's views are not
            // attached yet, so it restyles the page already on screen, and this page is styled
            // when it is selected.
            set_font_setting(getContext(), sharedPreferences.getInt("FontName", 0), sharedPreferences.getInt("FontSize", 0), sharedPreferences.getInt("LineSpace", 0), sharedPreferences.getString("BackColor", "white"));

            return rootView;
        }

    }


    /**
     * Creates one fragment per position; FragmentPagerAdapter keeps created fragments in the
     * fragment manager, so getItem runs only the first time a position is needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {

            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default answer, so existing fragments stay at their positions when the
            // adapter is notified of a change.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // The page count follows the list, so init must have filled it before the pager asks.
            return pages.size();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads pages directly by position, not in the reversed order the fragments use, so
            // position 0 returns the first page's content.
            return pages.get(position).getContent();
        }
    }

    // Converts Persian digits back to Latin digits
    public static String toLatinDigits(String text) {
        // Only these ten digit characters are replaced, each by the Latin digit at the same index;
        // all other characters are left as they are.
        String[] persianDigits = {"۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "۰"};
        String[] latinDigits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

        for (int i = 0; i < persianDigits.length; i++)
            text = text.replace(persianDigits[i], latinDigits[i]);

        return text;
    }

    // Converts Latin digits to Persian digits and the content's custom tags to HTML
    public static String toPersianHtml(String text) {
        // Digits are converted before the tags are rewritten, so the digits in the content's tag
        // names are Persian below, and the color values written later in this method stay Latin.
        String[] persianDigits = {"۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "۰"};
        String[] latinDigits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

        for (int i = 0; i < persianDigits.length; i++)
            text = text.replace(latinDigits[i], persianDigits[i]);


        // The closing tag first becomes the opening one so both map to the same paragraph start:
        // "<ParagraphTag>a</ParagraphTag>" gives "<p>\na<p>\n".
        text = text.replace("</ParagraphTag>", "<ParagraphTag>");
        text = text.replace("<ParagraphTag>", "<p>\n");


        // The footnote paragraph tags are handled the same way, both becoming a paragraph start.
        text = text.replace("</PavaraghTag>", "<PavaraghTag>");
        text = text.replace("<PavaraghTag>", "<p>\n");

        // Swap square brackets for right-to-left text
        text = text.replace("[", "©©");
        // The temporary marker keeps the two replacements from undoing each other: "[۳]" becomes
        // "]۳[".
        text = text.replace("]", "[");
        text = text.replace("©©", "]");

        // These brackets are added after the swap, so they stay as written: a marked number
        // becomes a link "[n]", which setTextViewHTML turns into a footnote dialog and whose
        // brackets its click handler strips.
        text = text.replace("<pavaragh>", "<a href=\"#\">[");
        text = text.replace("</pavaragh>", "]</a>");

        // All four subtitle levels use the same bold blue styling as TitleTag below.
        text = text.replace("<UnderTitleTag۱>", "<b><font color =\"#0049c3\" >");
        text = text.replace("</UnderTitleTag۱>", "</font></b>");

        text = text.replace("<UnderTitleTag۲>", "<b><font color =\"#0049c3\" >");
        text = text.replace("</UnderTitleTag۲>", "</font></b>");

        text = text.replace("<UnderTitleTag۳>", "<b><font color =\"#0049c3\" >");
        text = text.replace("</UnderTitleTag۳>", "</font></b>");

        text = text.replace("<UnderTitleTag۴>", "<b><font color =\"#0049c3\" >");
        text = text.replace("</UnderTitleTag۴>", "</font></b>");


        text = text.replace("<TitleTag>", "<b><font color =\"#0049c3\" >");
        text = text.replace("</TitleTag>", "</font></b>");


        // QuranTag and HadithTag text is made bold, each in its own color.
        text = text.replace("<QuranTag>", "<b><font color =\"#095509\" >");
        text = text.replace("</QuranTag>", "</font></b>");


        text = text.replace("<HadithTag>", "<b><font color =\"#523703\" >");
        text = text.replace("</HadithTag>", "</font></b>");


        // Each BeinMesra marker is replaced by five en spaces.
        text = text.replace("<BeinMesra>", "&ensp;&ensp;&ensp;&ensp;&ensp;");

        // SherTag text is set in blue between line breaks.
        text = text.replace("<SherTag>", "<br><font color =\"#0049c3\" >");
        text = text.replace("</SherTag>", "</font><br>");


        // A horizontal rule becomes a line of underscores in its own paragraph.
        text = text.replace("<hr/>", "<p>___________</p>");

        // Removes page markers together with their page number, now in Persian digits, both with
        // and without whitespace around the number.
        text = text.replaceAll("\\<PageTag\\>\\p{Nd}*\\<\\/PageTag\\>", "");
        text = text.replaceAll("<PageTag>\\s*\\p{Nd}*\\s*</PageTag>", "");


        // The result is HTML with Persian digits, ready for Html.fromHtml in setTextViewHTML.
        return text;
    }
}
