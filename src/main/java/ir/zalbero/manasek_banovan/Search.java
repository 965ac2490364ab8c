package ir.zalbero.manasek_banovan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Search screen: lists the pages whose content holds the typed word, in page order, and opens
 * the chosen one in the reader with the word highlighted.
 */
public class Search extends AppCompatActivity {
    EditText search_et;
    RecyclerView list;
    Bookmarks.MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        search_et = (EditText) findViewById(R.id.search_et);
        list = (RecyclerView) findViewById(R.id.list);
        // This is the same adapter as Bookmarks; its find stays null until the first search.
        adapter = new Bookmarks.MyAdapter(this);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(adapter);
        findViewById(R.id.search1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty word would match every page, so it is refused as in the reader.
                if (search_et.getText().length() == 0) {
                    Toast.makeText(Search.this, "جهت جستجو متنی وارد نمایید", Toast.LENGTH_SHORT).show();
                    return;
                }
                // find is set before the query, so a later tap passes this word to the reader.
                adapter.find = search_et.getText().toString();
                // instr is a plain, case-sensitive substring test that returns 0 when the word is
                // absent. LIKE wildcards have no effect, and the word is bound as an argument
                // rather than pasted into the SQL. Each page is listed once however often it
                // matches.
                int count = adapter.show("SELECT PageNumber FROM contents WHERE instr(Content, ?) > 0 ORDER BY PageNumber", adapter.find);
                // The count is of pages, not occurrences, and its digits stay Latin: two pages
                // give "2 مورد یافت شد.".
                Toast.makeText(getApplicationContext(), String.valueOf(count) + " مورد یافت شد.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
