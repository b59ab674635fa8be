/*
 * Tests Selective by opening it the way Main does, through menu item 2, so it receives the
 * "locale" extra. The first test saves a result, checks that its title is listed, and follows the
 * pick back into Main. The empty-list test relies on each test starting with no saved rows.
 */
package ir.lormevel.estekhare.multi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectiveTest {
    static Selective openFromMenu(Main main) {
	MainTest.tapMenu(main, 2);
	Intent intent = shadowOf(main).getNextStartedActivity();
	// Building the activity from Main's own intent keeps the test tied to the extras Main really
	// sends.
	return Robolectric.buildActivity(Selective.class, intent).setup().get();
    }

    @Test
    public void aSavedResultIsListedAndOpensMainOnItsPage() {
	// Page 6 folds onto 5, so the saved page and the opened page are both 5.
	Main main = MainTest.startOnPage(6);
	MainTest.save(main, "new house");

	Selective selective = openFromMenu(main);
	ListView list = selective.getListView();
	assertEquals(1, list.getCount());
	assertEquals("new house", list.getItemAtPosition(0));
	// A null view is enough, since onListItemClick uses only the position.
	list.performItemClick(null, 0, 0);
	Intent pick = shadowOf(selective).getNextStartedActivity();
	assertEquals(Main.class.getName(), pick.getComponent().getClassName());
	assertEquals(5, pick.getIntExtra("page", 0));

	Main opened = Robolectric.buildActivity(Main.class, pick).setup().get();
	assertEquals("Al-Baqarah/25", MainTest.text(opened, R.id.numberayeh));
    }

    @Test
    public void withNothingSavedTheListIsEmpty() {
	assertEquals(0, openFromMenu(MainTest.start()).getListView().getCount());
    }
}
