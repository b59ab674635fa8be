/*
 * onCreate first applies the locale that the launching intent passes as "locale". It then reads
 * every row of selective into two arrays in cursor order, so list position i pairs titles[i] with
 * pages[i]. onListItemClick uses that pairing to start Main with the page of the picked row.
 */
package ir.lormevel.estekhare.multi;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

/** The saved results: lists their titles, and a pick opens Main on that result's page. */
public class Selective extends ListActivity {
    /**
     * Kept apart from the adapter, indexed by list position and filled by onCreate.
     */
    int[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Main hands on its resource locale
	Resources res = getResources();
	Configuration conf = res.getConfiguration();
	// The intent must carry "locale", because new Locale(null) throws NullPointerException.
	conf.locale = new Locale(getIntent().getStringExtra("locale"));
	res.updateConfiguration(conf, res.getDisplayMetrics());

	SQLiteDatabase dbHelper = new DB3(this).getReadableDatabase();
	Cursor cursor = dbHelper.rawQuery("select title, page from selective;", null);
	// Both arrays are sized from the row count and filled at getPosition(), so with no saved rows
	// the list is empty.
	String[] titles = new String[cursor.getCount()];
	pages = new int[cursor.getCount()];
	while (cursor.moveToNext()) {
	    titles[cursor.getPosition()] = cursor.getString(0);
	    pages[cursor.getPosition()] = cursor.getInt(1);
	}
	cursor.close();
	dbHelper.close();
	setListAdapter(new ArrayAdapter<String>(this,
		android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	Intent intent = new Intent(this, Main.class);
	intent.putExtra("page", pages[position]);
	// Main below this list gives way to the one that shows the pick
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
    }
}
