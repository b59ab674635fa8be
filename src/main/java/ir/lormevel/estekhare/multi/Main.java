/*
 * Draws a random page from a bundled database and shows its first verse title, its sooreh name and
 * ayeh number, and an answer text in the chosen language. The user can share that result, stream
 * the recited verse, or save it under a title. onCreate applies the stored locale to resources,
 * picks a font and text alignment per language code, builds a popup menu, and opens the database.
 * A random draw and a "page" extra sent by another screen both go through query(), which stores
 * page, sooreh and ayeh in static fields that the audio task and the save dialog read later.
 * Picking a language stores the code and restarts the activity so onCreate runs again with it.
 */
package ir.lormevel.estekhare.multi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

@SuppressLint("NewApi")
public class Main extends Activity implements OnCheckedChangeListener {
    /**
     * All loaded in onCreate; animZoomout is loaded from the same zoom-in resource as animZoomin.
     */
    Animation animFadein, animFadeout, animZoomin, animZoomin2,
	    animZoomin3, animZoomin4, animZoomin5, animZoomout, animSlideDown,
	    animSlideDown2, animSlideDown3, animSlideDown4;
    ScrollView scrMain, scrResult, scrAbout;
    TextView besmellah, ayeh, pretext, pretext2, pretext3, pretext4, goodluck,
	    answerLabel, answer, about1, about2, about3, about4, numberayeh;
    ImageButton btnMore, btnEstekhare, btnShare, btnPlay, btnSelective;
    ImageView est, estagain;
    /**
     * Built at field initialisation but only created and opened in onCreate, before any query runs
     * against it.
     */
    DB3 db = new DB3(this);
    Typeface tf, selectFont;
    // page, sooreh and ayeh of the current result
    public static Integer pageNumber, soorehNumber, ayehNumber;
    /**
     * Set by the first back press and cleared by a Runnable posted for 2000 ms later; a second
     * press inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private PopupMenu popupMenu;
    /**
     * Three-digit padded forms written by AsyncLoadPlay; being static, they keep their last values
     * from one task to the next.
     */
    public static String resultAyeh,resultSooreh;
    /**
     * Default preferences with two keys: "Locale" sets the resource locale, and "setLocale" picks
     * the font, alignment and database column.
     */
    SharedPreferences shp;
    /**
     * Last radio id reported by onCheckedChanged; it stays 0 until a choice is made and keeps its
     * value between openings of the language dialog.
     */
    int RadioID = 0;
    Locale myLocale;
    /**
     * Language code used as the fallback whenever "setLocale" has not been saved yet.
     */
    String strLocale;
    String[] tmpLocale;
    /**
     * Ids given to the menu items and compared in onItemClick.
     */
    private static final int ID_LANGUAGE = 4;
    private static final int ID_GUIDE = 1;
    private static final int ID_ABOUT = 2;
    private static final int ID_EXIT = 5;
    private static final int ID_SELECTIVE = 3;
    /**
     * One static player shared by every instance; it is reset before each new source, because
     * MediaPlayer accepts setDataSource only in its idle state.
     */
    public static final MediaPlayer ayehPlayer = new MediaPlayer();
    /**
     * Prepares the stream on a background thread because prepare() blocks until the network source
     * is ready, then starts playback back on the UI thread.
     */
    private class AsyncLoadPlay extends AsyncTask<Void, Void, Void> {
	// set when the source can't be read or loaded, e.g. a network error or a missing file
	boolean failed;

	@Override
	protected void onPreExecute() {
	    // Shown on the UI thread before the download starts, so the user gets feedback while
	    // prepare() blocks.
	    Toast.makeText(Main.this,
		    getResources().getString(R.string.download_audio),
		    Toast.LENGTH_SHORT).show();
	    super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		int soorehLength = soorehNumber.toString().length();
		// Pads the sooreh and ayeh numbers to three digits for the audio file name, so sooreh 2
		// becomes "002" and ayeh 45 becomes "045". A number with four or more digits matches no
		// branch and keeps the value from the previous call.
		if (soorehLength == 1)
			resultSooreh = "00" + soorehNumber.toString();
		else if (soorehLength == 2)
			resultSooreh = "0" + soorehNumber.toString();
		else if (soorehLength == 3)
			resultSooreh = soorehNumber.toString();
		
		int ayehLength = ayehNumber.toString().length();
		if (ayehLength == 1)
			resultAyeh = "00" + ayehNumber.toString();
		else if (ayehLength == 2)
			resultAyeh = "0" + ayehNumber.toString();
		else if (ayehLength == 3)
			resultAyeh = ayehNumber.toString();
		
		try {
			// The folder is the unpadded sooreh number, followed by "PR" and both padded numbers.
			// For sooreh 2 and ayeh 45 this is folder "2" with file "PR002045.mp3".
			ayehPlayer
					.setDataSource("http://audio-host.example/quransound/parhizgar/"+soorehNumber+"/PR" + resultSooreh
							+ resultAyeh + ".mp3");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			failed = true;
			e.printStackTrace();
		}
		try {
			// Blocks until enough of the stream is buffered; an IOException here marks the task as
			// failed, so onPostExecute resets the player instead of starting it.
			ayehPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			failed = true;
			e.printStackTrace();
		}
	    return null;
	}

	@Override
	public void onPostExecute(Void unused) {

	    // Runs on the UI thread once prepare() has returned. A source that failed to load is not
	    // started: the player goes back to idle for the next press, and the user is told.
	    if (failed) {
		ayehPlayer.reset();
		Toast.makeText(Main.this,
			getResources().getString(R.string.connection_error),
			Toast.LENGTH_SHORT).show();
	    } else
		ayehPlayer.start();
	    super.onPostExecute(unused);
	}
    }

    /**
     * Resource configuration captured in onCreate; the saved-list action reads its locale to pass
     * along.
     */
    Configuration conf;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);

	shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	selectFont = Typeface.createFromAsset(getAssets(), "font/AdobeArabic.ttf");
	
	Resources res = getResources();
	DisplayMetrics dm = res.getDisplayMetrics();
	conf = res.getConfiguration();
	// Device locale split on "_", so "fa_IR" gives "fa", which is used only when no "Locale"
	// preference exists.
	String[] locale = conf.locale.toString().split("_");
	myLocale = new Locale(shp.getString("Locale", locale[0]));
	conf.locale = myLocale;
	// Strings read through getResources() after this point come from the chosen locale.
	res.updateConfiguration(conf, dm);
	
	// Re-split from the locale just applied, so with "Locale" set to "ru" and no "setLocale"
	// saved, strLocale becomes "ru".
	tmpLocale =conf.locale.toString().split("_");
	strLocale  = shp.getString("setLocale", tmpLocale[0]);
	// A device language with no answer column of its own reads English, as its default texts do.
	if (!Arrays.asList("fa", "en", "ar", "az", "ru", "ur").contains(strLocale))
		strLocale = "en";
	Log.i("ok",conf.locale.toString());
	Log.i("ok",strLocale);
	
	// Picks a font per language code.
	if (shp.getString("setLocale", strLocale).equalsIgnoreCase("ar"))
		tf = Typeface.createFromAsset(getAssets(), "font/taher_n.ttf");
    else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("en"))
		tf = Typeface.createFromAsset(getAssets(), "font/en_OIBR.ttf");
    else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("az"))
		tf = Typeface.createFromAsset(getAssets(), "font/az_pala.ttf");
    else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("ru"))
		tf = Typeface.createFromAsset(getAssets(), "font/ru_arial.ttf");
	else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("ur"))
		tf = Typeface.createFromAsset(getAssets(), "font/Nastaleeq_Lahori.ttf");
	else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("fa")) tf = Typeface
		    .createFromAsset(getAssets(), "font/AdobeArabic.ttf");
	
	
	// Each item carries an ID_ constant that the click listener below dispatches on.
	ActionItem guideItem = new ActionItem(ID_GUIDE,
		getResources().getString(R.string.menu_guide), getResources()
			.getDrawable(R.drawable.pic));
	ActionItem aboutItem = new ActionItem(ID_ABOUT,
		getResources().getString(R.string.menu_about), getResources()
			.getDrawable(R.drawable.pic));
	ActionItem selectiveItem = new ActionItem(ID_SELECTIVE,
		getResources().getString(R.string.menu_selective),
		getResources().getDrawable(R.drawable.pic));
	ActionItem lang = new ActionItem(ID_LANGUAGE,
		getResources().getString(R.string.menu_language), getResources()
			.getDrawable(R.drawable.pic));
	ActionItem exit = new ActionItem(ID_EXIT,
		getResources().getString(R.string.menu_exit), getResources()
			.getDrawable(R.drawable.pic));
	final QuickAction quickAction = new QuickAction(this,
		LinearLayout.VERTICAL);
	quickAction.addActionItem(guideItem);
	quickAction.addActionItem(aboutItem);
	quickAction.addActionItem(selectiveItem);
	quickAction.addActionItem(lang);
	quickAction.addActionItem(exit);

	// The listener only reads the view and animation fields when a click arrives, which is after
	// onCreate has assigned them further down.
	quickAction
		.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
		    @Override
		    public void onItemClick(QuickAction source, int pos,
			    int actionId) {

			// Every id other than these four exits.
			if (actionId == ID_GUIDE) {
			    // Returns to the guide screen: hides the result buttons, replays the fade-ins and
			    // stops any playback.
			    scrResult.setVisibility(View.INVISIBLE);
			    scrAbout.setVisibility(View.INVISIBLE);
			    scrMain.setVisibility(View.VISIBLE);
			    btnPlay.setVisibility(View.GONE);
			    btnShare.setVisibility(View.GONE);
			    btnSelective.setVisibility(View.GONE);
				pretext.startAnimation(animFadein);
				pretext2.startAnimation(animFadein);
				pretext3.startAnimation(animFadein);
				pretext4.startAnimation(animFadein);
			    ayehPlayer.reset();
			} else if (actionId == ID_ABOUT) {
			    // Shows the about screen with a staggered slide-down on its four texts and stops
			    // playback.
			    scrResult.setVisibility(View.INVISIBLE);
			    scrMain.setVisibility(View.INVISIBLE);
			    scrAbout.setVisibility(View.VISIBLE);
			    btnPlay.setVisibility(View.GONE);
			    btnShare.setVisibility(View.GONE);
			    btnSelective.setVisibility(View.GONE);
			    about1.startAnimation(animSlideDown);
			    about2.startAnimation(animSlideDown2);
			    about3.startAnimation(animSlideDown3);
			    about4.startAnimation(animSlideDown4);
			    ayehPlayer.reset();
			} else if (actionId == ID_SELECTIVE) {
				// Passes the current locale string, such as "fa", to the saved-list screen;
				// CLEAR_TOP removes activities above an existing instance of it in the task.
				Intent intent = new Intent(Main.this,Selective.class);
				intent.putExtra("locale",String.valueOf(conf.locale));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);

			    ayehPlayer.reset();
			} else if (actionId == ID_LANGUAGE) {
			    // Main itself listens to the radio group, so each choice lands in RadioID until OK
			    // is pressed.
			    final Dialog dialog = new Dialog(Main.this);
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setContentView(R.layout.dialog_lang);
			    RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
			    radioGroup.setOnCheckedChangeListener(Main.this);
			    Button ok = (Button) dialog.findViewById(R.id.ok);
			    Button cancel = (Button) dialog
				    .findViewById(R.id.cansel);
			    ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// setLocale only schedules the restart, so the "setLocale" commit that follows
					// is done before the new instance's onCreate reads it. With no radio chosen,
					// OK just closes the dialog.
					if (RadioID == R.id.rdoFa) {
						dialog.dismiss();
						setLocale("fa");
						Editor edit = shp.edit();
						edit.putString("setLocale", "fa");
						edit.commit();
					} else if (RadioID == R.id.rdoEn) {
						dialog.dismiss();
						setLocale("en");
						Editor edit = shp.edit();
						edit.putString("setLocale", "en");
						edit.commit();
					} else if (RadioID == R.id.rdoAr) {
						dialog.dismiss();
						setLocale("ar");
						Editor edit = shp.edit();
						edit.putString("setLocale", "ar");
						edit.commit();
					} else if (RadioID == R.id.rdoUr) {
						dialog.dismiss();
						setLocale("ur");
						Editor edit = shp.edit();
						edit.putString("setLocale", "ur");
						edit.commit();
					} else if (RadioID == R.id.rdoAz) {
						dialog.dismiss();
						setLocale("az");
						Editor edit = shp.edit();
						edit.putString("setLocale", "az");
						edit.commit();
					} else if (RadioID == R.id.rdoRu) {
						dialog.dismiss();
						setLocale("ru");
						Editor edit = shp.edit();
						edit.putString("setLocale", "ru");
						edit.commit();
					} else dialog.dismiss();


				    }
				
			    });
			    cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    dialog.cancel();
					
				}

			    });
			    dialog.show();

			} else {
			    // Any action id other than the four above stops playback and closes the activity.
			    ayehPlayer.reset();

			    finish();
			}
		    }
		});

	// Loaded after the menu listener is built but before any click can reach it.
	animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	animFadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
	animZoomin = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
	animZoomin2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in2);
	animZoomin3 = AnimationUtils.loadAnimation(this, R.anim.zoom_in3);
	animZoomin4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in4);
	animZoomin5 = AnimationUtils.loadAnimation(this, R.anim.zoom_in5);
	animZoomout = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
	animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
	animSlideDown2 = AnimationUtils.loadAnimation(this, R.anim.slide_down2);
	animSlideDown3 = AnimationUtils.loadAnimation(this, R.anim.slide_down3);
	animSlideDown4 = AnimationUtils.loadAnimation(this, R.anim.slide_down4);

	scrMain = (ScrollView) findViewById(R.id.myScrollView1);
	scrResult = (ScrollView) findViewById(R.id.myScrollView2);
	scrAbout = (ScrollView) findViewById(R.id.aboutscroll);
	
	pretext = (TextView) findViewById(R.id.pretext);
	pretext2 = (TextView) findViewById(R.id.pretext2);
	pretext3 = (TextView) findViewById(R.id.pretext3);
	pretext4 = (TextView) findViewById(R.id.pretext4);
	// The first-screen texts fade in on every creation, including the restart after a language
	// change.
	pretext.startAnimation(animFadein);
	pretext2.startAnimation(animFadein);
	pretext3.startAnimation(animFadein);
	pretext4.startAnimation(animFadein);

	about1 = (TextView) findViewById(R.id.about1);
	about2 = (TextView) findViewById(R.id.about2);
	about3 = (TextView) findViewById(R.id.about3);
	about4 = (TextView) findViewById(R.id.about4);
	// All four about texts use the same slide here, while the about menu action uses four
	// staggered variants.
	about1.startAnimation(animSlideDown);
	about2.startAnimation(animSlideDown);
	about3.startAnimation(animSlideDown);
	about4.startAnimation(animSlideDown);

	besmellah = (TextView) findViewById(R.id.besmellah);
	ayeh = (TextView) findViewById(R.id.ayeh);
	numberayeh = (TextView) findViewById(R.id.numberayeh);
	answerLabel = (TextView) findViewById(R.id.answerLabel);
	answer = (TextView) findViewById(R.id.answer);
	goodluck = (TextView) findViewById(R.id.goodluck);
	btnMore = (ImageButton) findViewById(R.id.more);
	btnEstekhare = (ImageButton) findViewById(R.id.estekhare);
	est = (ImageView) findViewById(R.id.estype);
	estagain = (ImageView) findViewById(R.id.estypeagain);
	btnShare = (ImageButton) findViewById(R.id.btnShare);
	btnPlay = (ImageButton) findViewById(R.id.btnPlay);
	btnSelective = (ImageButton) findViewById(R.id.btnSelective);

	// The verse title always uses selectFont, while the other texts use the language font tf.
	besmellah.setTypeface(tf);
	ayeh.setTypeface(selectFont);
	numberayeh.setTypeface(tf);

	answerLabel.setTypeface(tf);
	answer.setTypeface(tf);
	goodluck.setTypeface(tf);

	pretext.setTypeface(tf);
	pretext2.setTypeface(tf);
	pretext3.setTypeface(tf);
	pretext4.setTypeface(tf);

	about1.setTypeface(tf);
	about2.setTypeface(tf);
	about3.setTypeface(tf);
	about4.setTypeface(tf);
	
	// shp.getString returns the saved code when one exists, so strLocale matters only before a
	// choice is saved. ar, fa and ur align text right and the others align left; goodluck always
	// takes the opposite side.
	if (shp.getString("setLocale", strLocale).equalsIgnoreCase("ar")) {		
		answerLabel.setGravity(Gravity.RIGHT);
		answer.setGravity(Gravity.RIGHT);
		goodluck.setGravity(Gravity.LEFT);

		pretext.setGravity(Gravity.RIGHT);
		pretext2.setGravity(Gravity.RIGHT);
		pretext3.setGravity(Gravity.RIGHT);
		pretext4.setGravity(Gravity.RIGHT);

		about1.setGravity(Gravity.RIGHT);
		about2.setGravity(Gravity.RIGHT);
		about3.setGravity(Gravity.RIGHT);
		about4.setGravity(Gravity.RIGHT);
		
	} else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("en")){
		answerLabel.setGravity(Gravity.LEFT);
		answer.setGravity(Gravity.LEFT);
		goodluck.setGravity(Gravity.RIGHT);

		pretext.setGravity(Gravity.LEFT);
		pretext2.setGravity(Gravity.LEFT);
		pretext3.setGravity(Gravity.LEFT);
		pretext4.setGravity(Gravity.LEFT);

		about1.setGravity(Gravity.LEFT);
		about2.setGravity(Gravity.LEFT);
		about3.setGravity(Gravity.LEFT);
		about4.setGravity(Gravity.LEFT);
		
	}
	else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("az")){
		answerLabel.setGravity(Gravity.LEFT);
		answer.setGravity(Gravity.LEFT);
		goodluck.setGravity(Gravity.RIGHT);

		pretext.setGravity(Gravity.LEFT);
		pretext2.setGravity(Gravity.LEFT);
		pretext3.setGravity(Gravity.LEFT);
		pretext4.setGravity(Gravity.LEFT);

		about1.setGravity(Gravity.LEFT);
		about2.setGravity(Gravity.LEFT);
		about3.setGravity(Gravity.LEFT);
		about4.setGravity(Gravity.LEFT);
		
	}
	else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("ru")){
		answerLabel.setGravity(Gravity.LEFT);
		answer.setGravity(Gravity.LEFT);
		goodluck.setGravity(Gravity.RIGHT);

		pretext.setGravity(Gravity.LEFT);
		pretext2.setGravity(Gravity.LEFT);
		pretext3.setGravity(Gravity.LEFT);
		pretext4.setGravity(Gravity.LEFT);

		about1.setGravity(Gravity.LEFT);
		about2.setGravity(Gravity.LEFT);
		about3.setGravity(Gravity.LEFT);
		about4.setGravity(Gravity.LEFT);
		
	}
	else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("fa")){
		answerLabel.setGravity(Gravity.RIGHT);
		answer.setGravity(Gravity.RIGHT);
		goodluck.setGravity(Gravity.LEFT);

		pretext.setGravity(Gravity.RIGHT);
		pretext2.setGravity(Gravity.RIGHT);
		pretext3.setGravity(Gravity.RIGHT);
		pretext4.setGravity(Gravity.RIGHT);

		about1.setGravity(Gravity.RIGHT);
		about2.setGravity(Gravity.RIGHT);
		about3.setGravity(Gravity.RIGHT);
		about4.setGravity(Gravity.RIGHT);
	}
	else if (shp.getString("setLocale", strLocale).equalsIgnoreCase("ur")){
		answerLabel.setGravity(Gravity.RIGHT);
		answer.setGravity(Gravity.RIGHT);
		goodluck.setGravity(Gravity.LEFT);

		pretext.setGravity(Gravity.RIGHT);
		pretext2.setGravity(Gravity.RIGHT);
		pretext3.setGravity(Gravity.RIGHT);
		pretext4.setGravity(Gravity.RIGHT);

		about1.setGravity(Gravity.RIGHT);
		about2.setGravity(Gravity.RIGHT);
		about3.setGravity(Gravity.RIGHT);
		about4.setGravity(Gravity.RIGHT);
	}
	
	// Opens the popup menu anchored at the More button.
	btnMore.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		quickAction.show(v);

	    }
	});

	// Failures in creating or opening the database are only logged, and onCreate goes on to use it
	// anyway.
	try {
	    db.createDataBase();
	} catch (IOException ioe) {
	    Log.e("create DB3", ioe.toString());
	}
	try {
	    db.openDataBase();
	} catch (SQLException sqle) {
	    Log.e("create DB3", sqle.toString());
	}

	// Selective Intent
	if (getIntent().getIntExtra("page", 0) != 0) {
	    // Runs only for a non-zero "page" extra, so the default of 1 in the read below never
	    // applies. The query returns that same PageID, which query() then reads and rounds.
	    SQLiteDatabase dbHelper = db.getReadableDatabase();
	    String strQuery = "select PageID from estekhareh where PageID ="
		    + String.valueOf(getIntent().getIntExtra("page", 1)) + ";";

	    Cursor cursor = dbHelper.rawQuery(strQuery, null);
	    query(cursor, dbHelper);
	}

	// Confirmation dialog for a new draw; only its OK button runs the random query.
	final Dialog dialog = new Dialog(this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_view);
	TextView text = (TextView) dialog.findViewById(R.id.dlgText);

	Button dialogButton = (Button) dialog.findViewById(R.id.cansel);
	Button dialogButton2 = (Button) dialog.findViewById(R.id.ok);

	text.setTypeface(tf);
	dialogButton.setTypeface(tf);
	dialogButton2.setTypeface(tf);

	dialogButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.cancel();
	    }
	});
	dialogButton2.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.cancel();

		SQLiteDatabase dbHelper = db.getReadableDatabase();
		// Grouping by PageID gives one row per page, so a page with many rows is no more likely
		// than one with a single row; random() with limit 1 then picks one of them.
		String strQuery = "select PageID from estekhareh group by PageID order by random() limit 1;";

		Cursor cursor = dbHelper.rawQuery(strQuery, null);
		query(cursor, dbHelper);

	    }
	});

	btnEstekhare.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		// Stops any playing verse before a new draw can replace the result.
		ayehPlayer.reset();
		dialog.show();
	    }
	});

	btnShare.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Text shared is the answer label, the answer, a newline, the "sooreh/ayeh" line and the
		// good-luck string.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(
			Intent.EXTRA_TEXT,
			getResources().getString(R.string.estekhare_answer)
				+ answer.getText().toString()
				+ "\n"
				+ numberayeh.getText().toString()
				+ getResources().getString(R.string.good_luck));

		startActivity(Intent.createChooser(share, "Share..."));
	    }
	});

	btnPlay.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Checked before each launch; the task still handles a source that fails to load.
		if (!isOnline(Main.this)) {
		    Toast.makeText(
			    Main.this,
			    getResources().getString(
				    R.string.connection_error),
			    Toast.LENGTH_SHORT).show();
		} else {
		    // A fresh task is needed for every press, because an AsyncTask instance can be
		    // executed only once.
		    new AsyncLoadPlay().execute();
		}
	    }
	});

	btnSelective.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		// Built anew on each press, so the title field starts empty each time.
		final Dialog dialog = new Dialog(Main.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_intention);
		final TextView text = (TextView) dialog
			.findViewById(R.id.dlgText);

		Button dialogButton = (Button) dialog.findViewById(R.id.cansel);
		Button dialogButton2 = (Button) dialog.findViewById(R.id.ok);

		text.setTypeface(tf);
		dialogButton.setTypeface(tf);
		dialogButton2.setTypeface(tf);

		dialogButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			dialog.cancel();
		    }
		});
		// Saves the user's title with the page, sooreh and ayeh of the result now shown, the values
		// from the last query().
		dialogButton2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// Inserts one row into the selective table; exceptions are only printed, and the
			// dialog closes either way.
			SQLiteDatabase dbHelper = db.getReadableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("title", text.getText().toString());
			initialValues.put("page", pageNumber);
			initialValues.put("sureh", soorehNumber);
			initialValues.put("ayeh", ayehNumber);
			try {
			    dbHelper.insert("selective", null, initialValues);
			} catch (Exception e) {
			    e.printStackTrace();
			}

			dialog.cancel();
		    }
		});

		dialog.show();

	    }
	});

    }

    /**
     * Returns false when there is no active network (null info) and true when one is connected or
     * connecting.
     */
    public static boolean isOnline(Context context) {
	ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	    return true;
	}
	return false;
    }

    @Override
    public void onBackPressed() {
	if (doubleBackToExitPressedOnce) {
	    ayehPlayer.reset();
	    finish();
	    super.onBackPressed();
	    return;
	}

	this.doubleBackToExitPressedOnce = true;
	Toast.makeText(this, getResources().getString(R.string.exit_message),
		Toast.LENGTH_SHORT).show();

	// Posted to the main thread's looper, which clears the flag so the next back press only shows
	// the toast again.
	new Handler().postDelayed(new Runnable() {

	    @Override
	    public void run() {
		doubleBackToExitPressedOnce = false;

	    }
	}, 2000);
    }

    /**
     * Needs a cursor whose first column is a page id; an empty cursor makes getString throw after
     * moveToFirst returns false. Fills the static page, sooreh and ayeh fields, then switches to
     * the result screen and loads the localized texts.
     */
    public void query(Cursor cursor, SQLiteDatabase dbHelper) {

	cursor.moveToFirst();
	pageNumber = new Integer(cursor.getString(0));
	cursor.close();
	// Rounds even pages down to the odd one, so page 8 becomes 7 and page 7 stays 7; both pages of
	// a pair show the same result.
	pageNumber = (pageNumber % 2 == 0) ? pageNumber - 1 : pageNumber;

	// select sureh and ayah
	cursor = dbHelper
		.rawQuery(
			"select Title, ParentID, CategoryID from estekhareh where PageID ="
				+ pageNumber
				+ " order by ParentID, CategoryID limit 1;",
			null);
	// First row by ParentID then CategoryID, which gives the sooreh (ParentID), the ayeh
	// (CategoryID) and the verse title.
	cursor.moveToFirst();
	soorehNumber = new Integer(cursor.getString(1));
	ayehNumber = new Integer(cursor.getString(2));
	String ayehTitle = cursor.getString(0);
	cursor.close();
	// Closed here; the two lookups below each get the database again through
	// db.getReadableDatabase().
	dbHelper.close();

	// Swaps the guide and about views for the result view and runs the zoom animations on the
	// result texts.
	scrResult.setVisibility(1);
	scrMain.setVisibility(-1);
	scrAbout.setVisibility(-1);
	est.setVisibility(-1);
	estagain.setVisibility(1);
	besmellah.startAnimation(animZoomin);
	ayeh.startAnimation(animZoomin);
	numberayeh.startAnimation(animZoomin);
	answerLabel.startAnimation(animZoomin2);
	answer.startAnimation(animZoomin2);
	goodluck.startAnimation(animZoomin2);

	SQLiteDatabase dbHelper2 = db.getReadableDatabase();
	// The language code is the column name, so "fa" with page 7 reads column fa of the answer row
	// for page 7.
	String strQuery2 = "select " +shp.getString("setLocale", strLocale)+ " from answer where page ="
		+ pageNumber + ";";
	Cursor cursor2 = dbHelper2.rawQuery(strQuery2, null);
	cursor2.moveToFirst();
	String answerAya = cursor2.getString(0);
	cursor2.close();
	dbHelper2.close();

	SQLiteDatabase dbHelper3 = db.getReadableDatabase();
	// Sooreh name in the same language column, looked up by the sooreh number as its id.
	String strQuery3 = "select " + shp.getString("setLocale", strLocale)+ " from ContentList where id ="
		+ soorehNumber + ";";
	Cursor cursor3 = dbHelper3.rawQuery(strQuery3, null);
	cursor3.moveToFirst();
	String soorehAya = cursor3.getString(0);
	cursor3.close();
	dbHelper3.close();

	answer.setText(answerAya);
	// Displays the sooreh name, a slash and the ayeh number, for example name/45.
	numberayeh.setText(soorehAya + "/" + ayehNumber);
	ayeh.setText(ayehTitle);

	// Play, share and save appear only once a result exists, which is why they can read the static
	// page, sooreh and ayeh fields.
	btnPlay.setVisibility(1);
	btnShare.setVisibility(1);
	btnSelective.setVisibility(1);

	btnPlay.startAnimation(animFadein);
	btnShare.startAnimation(animFadein);
	btnSelective.startAnimation(animFadein);

    }
    
    /**
     * On return from another activity, besmellah and numberayeh switch to selectFont, although
     * onCreate gave them the language font.
     */
    @Override
	protected void onRestart() {
    	besmellah.setTypeface(selectFont);
    	ayeh.setTypeface(selectFont);
    	numberayeh.setTypeface(selectFont);
		super.onRestart();
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics library sees each visible period of
		// this screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Only records the choice; the language dialog's OK handler acts on it.
		RadioID = checkedId;

	}
	
	/**
	 * Stores "Locale", applies it to the resources, then finishes and starts a new Main so
	 * onCreate rebuilds every view with the new strings and fonts.
	 */
	public void setLocale(String lang) {

    	myLocale = new Locale(lang);
    	Resources res = getResources();
    	DisplayMetrics dm = res.getDisplayMetrics();
    	Configuration conf = res.getConfiguration();
    	conf.locale = myLocale;
    	Editor ed = shp.edit();
        ed.putString("Locale", lang);
        ed.commit();    	
    	res.updateConfiguration(conf, dm);
    	Intent refresh = new Intent(this, Main.class);
        finish();
        startActivity(refresh);

	}
}
