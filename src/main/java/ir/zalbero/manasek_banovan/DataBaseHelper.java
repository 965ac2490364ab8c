package ir.zalbero.manasek_banovan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the book's database: the file that ships in assets, copied into the app's databases
 * folder on first run so that favourites set later are kept.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "manasek_banovan.db";
    private final Context context;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Copies the shipped database into place unless a copy is already there.
     */
    public void createDatabase() throws IOException {
        // This must run before any getReadableDatabase or getWritableDatabase. Either of those
        // would create an empty file under this name, and the copy below would then be skipped.
        File file = context.getDatabasePath(DB_NAME);
        // An existing copy is never overwritten, so Fav values set since the first run survive.
        if (file.exists()) {
            return;
        }
        // On a fresh install the databases folder may not exist, and FileOutputStream cannot
        // create it.
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int length;
        // read returns -1 at the end of the asset, which ends the loop.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.close();
        in.close();
    }

    /**
     * The tables arrive with the asset copy, so there is nothing to build here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
