/*
 * Checks that createDatabase copies the shipped file only when no copy exists: a favourite written
 * after the first copy must survive a second call, which would overwrite it if the copy ran again.
 */
package ir.zalbero.manasek_banovan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
    @Test
    public void freshInstallCopiesTheDatabaseAndASecondCallKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The path starts empty, so the first call really copies.
        assertFalse(context.getDatabasePath("manasek_banovan.db").exists());
        DataBaseHelper helper = new DataBaseHelper(context);
        helper.createDatabase();
        helper.getWritableDatabase().execSQL("UPDATE contents SET Fav=1 WHERE PageNumber=2");
        helper.close();

        helper.createDatabase();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*), SUM(Fav) FROM contents", null);
        cursor.moveToFirst();
        // A Fav sum of 1 shows that the update made before the second call is still there.
        assertEquals(10, cursor.getInt(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
        helper.close();
    }
}
