/*
 * createDataBase must run before anything else opens the file, because onCreate reads script,
 * which only createDataBase fills. It reads the asset only when the file is missing. The following
 * getWritableDatabase call then makes the helper call onCreate, which runs the script one
 * statement at a time. openDataBase and getReadableDatabase open the existing file.
 */
package ir.lormevel.estekhare.multi;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

/**
 * The estekhare database. On the first run it is built from the shipped assets/estekhare.sql; after
 * that the file is kept as it is, with the results saved in table selective.
 */
public class DB3 extends SQLiteOpenHelper {
    private static final String DB_NAME = "estekhare.db";
    private final Context myContext;
    private String script;

    public DB3(Context context) {
	super(context, DB_NAME, null, 1);
	myContext = context;
    }

    public void createDataBase() throws IOException {
	// An existing file ends the call here, so the asset is read only on the first run and saved
	// rows are kept.
	if (myContext.getDatabasePath(DB_NAME).exists())
	    return;
	Scanner scanner = new Scanner(myContext.getAssets().open("estekhare.sql"), "UTF-8");
	// The "\\A" delimiter matches only at the start of input, so next() returns the whole file as
	// one string.
	script = scanner.useDelimiter("\\A").next();
	scanner.close();
	// onCreate runs the script, all of it or none, since the helper holds it in one transaction
	getWritableDatabase();
    }

    public void openDataBase() throws SQLException {
	getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// Statements must end in a semicolon followed by a newline, so a semicolon inside a line stays
	// within its statement.
	for (String statement : script.split(";\n"))
	    db.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
