/*
 * Shows a collapsible table of contents loaded from the titles table, together with a navigation
 * drawer and a search shortcut. onCreate copies every row into items and starts shownItems with
 * the level 0 and level 1 entries; MyAdapter renders only shownItems. Tapping a row with children
 * expands or collapses them by editing shownItems in place and re-sorting it by BookID. Tapping a
 * row without children opens MainActivity at that entry's page. Both lists share the same entry
 * objects, and the toggling logic depends on that.
 */
package ir.zalbero.manasek_banovan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TOC extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Every entry from the database, in query order; it is filled once in onCreate and only read
     * afterwards.
     */
    List<ir.zalbero.manasek_banovan.Models.TOC> items = new ArrayList<>();
    /**
     * The visible subset and the adapter's only data source, so RecyclerView positions are indices
     * into this list.
     */
    List<ir.zalbero.manasek_banovan.Models.TOC> shownItems = new ArrayList<>();
    RecyclerView list;
    MyAdapter adapter;
    TextView title;
    Typeface face;
    SharedPreferences sharedPreferences;
    ImageView search_icon;
    LinearLayoutManager layoutManager;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);
        // createFromAsset throws if sans.ttf is not in the app's assets.
        face = Typeface.createFromAsset(getAssets(), "sans.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read in onNavigationItemSelected for the LastPage key.
        sharedPreferences = this.getSharedPreferences("Setting",
                Context.MODE_APPEND);
        title = (TextView) findViewById(R.id.title);
        title.setText("احکام بانوان");
        title.setTypeface(face);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Search.class));
            }
        });
        // Declared final because the anonymous toggle subclass below reads it.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                TextView developer = (TextView) drawer.findViewById(R.id.android);
                developer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/sample_developer"));
                        startActivity(browserIntent);
                    }
                });
            }
        };
        drawer.setDrawerListener(toggle);
        // syncState draws the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
        try {
            // A failure here is only reported with a toast and a stack trace, and execution still
            // goes on to open the database below.
            myDbHelper.createDatabase();
        } catch (IOException ioe) {
            Toast.makeText(getApplicationContext(), ioe.toString(), Toast.LENGTH_SHORT).show();
            ioe.printStackTrace();
        }
        SQLiteDatabase database = myDbHelper.getWritableDatabase();
        // Ordering by BookID keeps each book's entries together, which matches the BookID sort
        // applied after each expand or collapse.
        Cursor cp = database.rawQuery("SELECT * FROM titles " +
                "ORDER BY BookID", null);
        // moveToFirst returns false on an empty table, which leaves items and the list empty.
        if (cp.moveToFirst()) {
            do {
                ir.zalbero.manasek_banovan.Models.TOC toc = new ir.zalbero.manasek_banovan.Models.TOC();
                // getColumnIndex returns -1 for a missing column, and reading index -1 fails, so
                // these names must match the titles table.
                toc.setTOCID(cp.getInt(cp.getColumnIndex("TitleID")));
                toc.setLevel(cp.getInt(cp.getColumnIndex("Level")));
                toc.setPageID(cp.getInt(cp.getColumnIndex("PageID")));
                toc.setParentID(cp.getInt(cp.getColumnIndex("ParentID")));
                toc.setTitle(cp.getString(cp.getColumnIndex("Title")));
                toc.setBookID(cp.getInt(cp.getColumnIndex("BookID")));
                items.add(toc);
            } while (cp.moveToNext());
        }
        // Every value has been copied into items, so the cursor and the database can be closed
        // before the UI is built.
        cp.close();
        database.close();
        // Start collapsed, with only header rows (level 0) and top-level entries (level 1)
        // visible.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLevel() == 0 || items.get(i).getLevel() == 1) {
                shownItems.add(items.get(i));
            }
        }
        list = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        adapter = new MyAdapter();
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.nav_history:
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                // Reopens the reader at the page saved under LastPage, or at page 0 when nothing
                // has been saved.
                intent1.putExtra("PageID", sharedPreferences.getInt("LastPage", 0));
                startActivity(intent1);
                break;
            case R.id.nav_search:
                startActivity(new Intent(getApplicationContext(), Search.class));
                break;
            case R.id.nav_fav:
                startActivity(new Intent(getApplicationContext(), Bookmarks.class));
                break;
            case R.id.nav_about:
                Intent intent2 = new Intent(getApplicationContext(), MainActivity.class);
                intent2.putExtra("PageID", 9);
                startActivity(intent2);
                break;
        }
        // Returning false leaves the tapped drawer item without the selected highlight.
        return false;
    }

    /**
     * Binds shownItems to toc_group rows and styles each row by the view type derived from its
     * level.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_group, parent, false);
            return new Holder(row);
        }

        @Override
        public int getItemViewType(int position) {
          // Maps level 0 to type 1, level 1 to type 2 and deeper levels to type 3. RecyclerView
          // only reuses a holder for rows of the same type, so the styles set in onBindViewHolder
          // never carry over from one type to another.
          if (shownItems.get(position).getLevel()==0){
              return 1;
          }else if (shownItems.get(position).getLevel()==1){
              return 2;
          }else {
              return 3;
          }
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            // Type 2 (level 1) rows get a light grey background.
            if (holder.getItemViewType()==2) {holder.tv.setText(shownItems.get(position).getTitle());
                holder.itemView.setBackgroundColor(Color.parseColor("#eeeeee"));}
            else if (holder.getItemViewType()==1){
                holder.tv.setText(shownItems.get(position).getTitle());
                // Disabled, so taps on header rows never run the click listener set below.
                holder.itemView.setEnabled(false);
                // setTextAlignment exists only from API 17 on, so older devices keep the default
                // alignment.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                holder.tv.setTextSize(18);
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.colorAccent));}
            else{
                // Deeper rows are indented with leading spaces rather than with padding.
                holder.tv.setText("      "+shownItems.get(position).getTitle());
            }

            // position is captured when the row is bound. After a toggle, notifyDataSetChanged
            // rebinds the rows, so each listener gets the row's new index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle the direct children of this entry; open its page if it has none
                    boolean up = false;
                    // Matches on ParentID equal to this row's TOCID, so only direct children are
                    // added or removed here; the rows below them are removed after the loop.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getParentID() == shownItems.get(position).getTOCID()) {
                            // contains and remove use object identity, which works because
                            // shownItems holds the same instances as items.
                            if (!shownItems.contains(items.get(i))) {
                                shownItems.add(items.get(i));
                            } else {
                                shownItems.remove(items.get(i));
                            }
                            up = true;
                        }
                    }
                    // items runs parents first, so a row whose parent is no longer shown is
                    // hidden before its own children are looked at.
                    for (ir.zalbero.manasek_banovan.Models.TOC toc : items) {
                        // Worked example: collapsing entry 5 removes its child 8 in the first
                        // loop. Here a level 2 entry 12 whose ParentID is 8 finds no shown parent
                        // and is removed too. Level 1 entries are never removed by this pass.
                        boolean shown = false;
                        for (ir.zalbero.manasek_banovan.Models.TOC parent : shownItems)
                            if (parent.getTOCID() == toc.getParentID()) shown = true;
                        if (toc.getLevel() > 1 && !shown) shownItems.remove(toc);
                    }
                    // up stays false only when no entry names the tapped row as its parent, so a
                    // leaf opens its page instead of toggling.
                    if (!up) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("PageID", shownItems.get(position).getPageID());
                        startActivity(intent);
                    }else {
                        // Expanded children were appended at the end of shownItems, and sorting by
                        // BookID moves them back into the block of rows that share their BookID.
                        Collections.sort(shownItems, new Comparator< ir.zalbero.manasek_banovan.Models.TOC >() {

                            @Override
                            public int compare(ir.zalbero.manasek_banovan.Models.TOC toc1, ir.zalbero.manasek_banovan.Models.TOC toc2) {

                                return  toc2.getBookID() > toc1.getBookID() ? -1 : 1;
                            }

                        });

                        // Rebinding every row refreshes the row styles and the click listeners'
                        // captured positions for the reordered list.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }

        /**
         * Every view type shares the toc_group layout, and the title TextView is looked up once
         * per holder.
         */
        public class Holder extends RecyclerView.ViewHolder {
            TextView tv;

            public Holder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.listTitle);
            }
        }

    }
}
