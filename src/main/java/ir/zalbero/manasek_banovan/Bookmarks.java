package ir.zalbero.manasek_banovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Favourites screen: lists the pages whose Fav is 1, read again each time the screen comes to
 * the front, and opens the chosen one in the reader.
 */
public class Bookmarks extends AppCompatActivity {
    RecyclerView list;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        list = (RecyclerView) findViewById(R.id.list);
        adapter = new MyAdapter(this);
        // A RecyclerView lays out no rows until it has a layout manager.
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not once in onCreate, so a page un-starred in the reader is
        // gone when the list comes back. ORDER BY keeps the rows in page order.
        adapter.show("SELECT PageNumber FROM contents WHERE Fav=1 ORDER BY PageNumber");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * One row a page number; a tap opens the reader at that page, with the searched word as
     * "Search" when there is one. Search uses it too.
     */
    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {
        final Activity activity;
        List<Integer> pages = new ArrayList<>();
        /**
         * This stays null on this screen, so taps send no "Search" extra. Search sets it before
         * each query.
         */
        String find;

        MyAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Shows the page numbers that the query returns in its first column, and returns how
         * many there are.
         */
        int show(String sql, String... args) {
            // Column 0 of the query must hold the page number as an integer. A query with no rows
            // leaves an empty list and returns 0.
            DataBaseHelper dbhelper = new DataBaseHelper(activity.getApplicationContext());
            Cursor cursor = dbhelper.getReadableDatabase().rawQuery(sql, args);
            // Clearing first makes each call replace the rows rather than add to them.
            pages.clear();
            while (cursor.moveToNext()) {
                pages.add(cursor.getInt(0));
            }
            cursor.close();
            dbhelper.close();
            // Cursor and helper are closed before the refresh, so binding reads only the in-memory
            // list.
            notifyDataSetChanged();
            return pages.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_group, parent, false);
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // toPersianHtml turns the digits Persian, so page 6 shows as "صفحه ۶".
            holder.tv.setText(MainActivity.toPersianHtml("صفحه " + pages.get(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    // This is the book's page number, not a list or pager position.
                    intent.putExtra("PageID", pages.get(position));
                    if (find != null) {
                        intent.putExtra("Search", find);
                    }
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tv;

            public Holder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.listTitle);
            }
        }
    }
}
