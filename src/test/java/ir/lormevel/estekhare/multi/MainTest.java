/*
 * Robolectric tests that drive Main through its buttons, dialogs and popup menu, then check what
 * it shows, stores and starts. The helpers start Main, optionally with a "page" extra, read a
 * view's text or visibility, and click a dialog button. After a click they drain the main looper
 * so posted work runs before any assert. The tests read Main's static pageNumber and ayehPlayer,
 * so draw and play results are checked by page.
 */
package ir.lormevel.estekhare.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    // the shipped results, by the odd page that a draw folds onto
    static final String[] SOOREH_AYEH = { null, "Al-Fatiha/1", null, "Al-Baqarah/6", null,
	    "Al-Baqarah/25" };
    /**
     * Entries are only the first words of each answer, so the tests use startsWith. Page 3 shows
     * "Bad. Leave it: it brings loss and regret." and matches "Bad.".
     */
    static final String[] EN_ANSWER = { null, "Very good.", null, "Bad.", null, "Good." };
    static final String[] FA_ANSWER = { null, "بسیار خوب است.", null, "بد است.", null, "خوب است." };

    static Main start() {
	// setup() takes the activity through create, start and resume, so its views are ready.
	return Robolectric.buildActivity(Main.class).setup().get();
    }

    static Main startOnPage(int page) {
	Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
	return Robolectric.buildActivity(Main.class, intent.putExtra("page", page)).setup().get();
    }

    static String text(Main main, int id) {
	return ((TextView) main.findViewById(id)).getText().toString();
    }

    static boolean shown(Main main, int id) {
	return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Dialog dialog, int id) {
	dialog.findViewById(id).performClick();
	// Idling lets the click handler's posted work, such as closing the dialog, finish before the
	// caller asserts.
	shadowOf(Looper.getMainLooper()).idle();
    }

    static void draw(Main main) {
	main.findViewById(R.id.estekhare).performClick();
	// Relies on the estekhare click opening a dialog, which is then the latest one.
	click(ShadowDialog.getLatestDialog(), R.id.ok);
    }

    static Dialog save(Main main, String title) {
	main.findViewById(R.id.btnSelective).performClick();
	Dialog dialog = ShadowDialog.getLatestDialog();
	((EditText) dialog.findViewById(R.id.dlgText)).setText(title);
	click(dialog, R.id.ok);
	return dialog;
    }

    static TextView menuItem(Main main, int pos) {
	main.findViewById(R.id.more).performClick();
	// The items come in the order Main adds them: 0 guide, 1 about, 2 saved results, 3 language, 4
	// exit.
	PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	assertTrue(popup.isShowing());
	return (TextView) ((ViewGroup) popup.getContentView()).getChildAt(pos);
    }

    static void tapMenu(Main main, int pos) {
	menuItem(main, pos).performClick();
	shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsGuideInTheDeviceLanguage() {
	Main main = start();
	assertTrue(shown(main, R.id.myScrollView1));
	assertFalse(shown(main, R.id.myScrollView2));
	assertFalse(shown(main, R.id.aboutscroll));
	assertEquals(View.GONE, main.findViewById(R.id.btnPlay).getVisibility());
	// Masking keeps only the horizontal part of the gravity: English text is left-aligned and
	// Persian right-aligned.
	assertEquals(Gravity.LEFT, ((TextView) main.findViewById(R.id.pretext)).getGravity()
		& Gravity.HORIZONTAL_GRAVITY_MASK);
	assertEquals(main.getString(R.string.guide1), text(main, R.id.pretext));
    }

    @Test
    public void okDrawsTheFirstAyehOfAnOddPageAndCancelDrawsNothing() {
	Main main = start();
	main.findViewById(R.id.estekhare).performClick();
	click(ShadowDialog.getLatestDialog(), R.id.cansel);
	assertFalse(shown(main, R.id.myScrollView2));

	draw(main);
	assertTrue(shown(main, R.id.myScrollView2));
	assertFalse(shown(main, R.id.myScrollView1));
	assertTrue(shown(main, R.id.btnShare));
	// Any drawn page is odd, so it indexes a filled slot of the arrays above.
	assertEquals(1, Main.pageNumber % 2);
	assertEquals(SOOREH_AYEH[Main.pageNumber], text(main, R.id.numberayeh));
	assertTrue(text(main, R.id.answer).startsWith(EN_ANSWER[Main.pageNumber]));
	assertFalse(text(main, R.id.ayeh).isEmpty());
    }

    @Test
    @Config(qualifiers = "de")
    public void aDeviceLanguageWithNoAnswerColumnDrawsInEnglish() {
	Main main = start();
	draw(main);
	assertTrue(text(main, R.id.answer).startsWith(EN_ANSWER[Main.pageNumber]));
    }

    @Test
    public void anEvenPageShowsTheFirstAyehOfTheOddPageBefore() {
	// Page 4 folds onto 3, so Al-Baqarah/6 is shown.
	Main main = startOnPage(4);
	assertEquals(3, Main.pageNumber.intValue());
	assertEquals("إن الذين كفروا سواء عليهم أأنذرتهم أم لم تنذرهم لا يؤمنون",
		text(main, R.id.ayeh));
	assertEquals("Al-Baqarah/6", text(main, R.id.numberayeh));
	assertEquals("Bad. Leave it: it brings loss and regret.", text(main, R.id.answer));
    }

    @Test
    public void playToastsOfflineAndStartsThePaddedRecitationOnline() {
	Main main = startOnPage(5);
	ConnectivityManager cm = (ConnectivityManager) main
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo online = cm.getActiveNetworkInfo();
	// No active network counts as offline; the saved info is put back below to go online again.
	shadowOf(cm).setActiveNetworkInfo(null);
	main.findViewById(R.id.btnPlay).performClick();
	assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

	shadowOf(cm).setActiveNetworkInfo(online);
	DataSource url = DataSource.toDataSource(
		"http://audio-host.example/quransound/parhizgar/2/PR002025.mp3");
	// Registers the address expected for page 5, sooreh 2 and ayeh 25 as three-digit fields, with
	// a 1000 ms duration and no preparation delay.
	ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(1000, 0));
	// Runs AsyncTask work inline, so the following idle completes the whole load and start.
	ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	main.findViewById(R.id.btnPlay).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals(url, shadowOf(Main.ayehPlayer).getDataSource());
	assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Main.ayehPlayer).getState());

	// a new draw stops the recitation
	main.findViewById(R.id.estekhare).performClick();
	// Checked before the draw dialog's OK, so the click on its own resets the player.
	assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(Main.ayehPlayer).getState());

	// a recitation that fails to load is not started, and the user is told
	ShadowMediaPlayer.addException(url, new IOException());
	main.findViewById(R.id.btnPlay).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
	assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(Main.ayehPlayer).getState());
    }

    @Test
    public void shareSendsTheAnswerWithSoorehAndAyeh() {
	Main main = startOnPage(5);
	main.findViewById(R.id.btnShare).performClick();
	Intent chooser = shadowOf(main).getNextStartedActivity();
	assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	assertEquals(Intent.ACTION_SEND, share.getAction());
	assertEquals("Estekhare answer: Good. Do it with patience: its end is glad news.\n"
		+ "Al-Baqarah/25\nGood luck!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveStoresTheTitleWithPageSoorehAndAyeh() {
	Main main = startOnPage(5);
	// A successful save closes its dialog.
	assertFalse(save(main, "travel").isShowing());

	// Same database file that Main wrote to, opened through DB3.
	Cursor cursor = new DB3(main).getReadableDatabase()
		.rawQuery("select title, page, sureh, ayeh from selective", null);
	assertEquals(1, cursor.getCount());
	cursor.moveToFirst();
	assertEquals("travel", cursor.getString(0));
	assertEquals(5, cursor.getInt(1));
	// Sureh 2 and ayeh 25 are the stored form of Al-Baqarah/25 on page 5.
	assertEquals(2, cursor.getInt(2));
	assertEquals(25, cursor.getInt(3));
	cursor.close();
    }

    @Test
    public void menuShowsGuideAboutSelectiveAndExits() {
	Main main = startOnPage(5);
	assertEquals(main.getString(R.string.menu_about), menuItem(main, 1).getText().toString());
	tapMenu(main, 1);
	assertTrue(shown(main, R.id.aboutscroll));
	assertFalse(shown(main, R.id.myScrollView2));
	assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

	tapMenu(main, 0);
	assertTrue(shown(main, R.id.myScrollView1));
	assertFalse(shown(main, R.id.aboutscroll));

	tapMenu(main, 2);
	Intent selective = shadowOf(main).getNextStartedActivity();
	assertEquals(Selective.class.getName(), selective.getComponent().getClassName());
	// Selective builds its locale from this extra.
	assertEquals("en", selective.getStringExtra("locale"));

	assertFalse(main.isFinishing());
	tapMenu(main, 4);
	assertTrue(main.isFinishing());
    }

    @Test
    public void languageOkRestartsInTheCheckedLanguageAndWithNoneOnlyCloses() {
	Main main = start();
	tapMenu(main, 3);
	Dialog dialog = ShadowDialog.getLatestDialog();
	// OK with no language checked closes the dialog without finishing Main or starting anything.
	click(dialog, R.id.ok);
	assertFalse(dialog.isShowing());
	assertFalse(main.isFinishing());
	assertNull(shadowOf(main).getNextStartedActivity());

	tapMenu(main, 3);
	dialog = ShadowDialog.getLatestDialog();
	((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.rdoFa);
	click(dialog, R.id.ok);
	assertTrue(main.isFinishing());
	// Both preference keys get the checked language.
	assertEquals("fa", PreferenceManager.getDefaultSharedPreferences(main).getString("Locale", null));
	assertEquals("fa",
		PreferenceManager.getDefaultSharedPreferences(main).getString("setLocale", null));
	Intent refresh = shadowOf(main).getNextStartedActivity();
	assertEquals(Main.class.getName(), refresh.getComponent().getClassName());

	// The restart intent is built into a new Main to check that Persian is applied.
	Main persian = Robolectric.buildActivity(Main.class, refresh).setup().get();
	assertEquals(Gravity.RIGHT, ((TextView) persian.findViewById(R.id.answer)).getGravity()
		& Gravity.HORIZONTAL_GRAVITY_MASK);
	draw(persian);
	assertTrue(text(persian, R.id.answer).startsWith(FA_ANSWER[Main.pageNumber]));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
	Main main = start();
	main.onBackPressed();
	assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
	assertFalse(main.isFinishing());
	// Moving the clock past the two-second window makes the next back press count as a first press
	// again, so only the third press exits.
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	main.onBackPressed();
	assertFalse(main.isFinishing());
	main.onBackPressed();
	assertTrue(main.isFinishing());
    }
}
