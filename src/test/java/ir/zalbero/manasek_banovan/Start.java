package ir.zalbero.manasek_banovan;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches TOC under Robolectric, the stand-in for the device, and prints what the
 * screen shows. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // setup runs TOC's whole start-up, so the list already holds its rows.
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        System.out.println(((TextView) toc.findViewById(R.id.title)).getText());
        RecyclerView list = (RecyclerView) toc.findViewById(R.id.list);
        // A RecyclerView has children only for the rows it laid out, so rows below the screen's
        // height are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }
}
