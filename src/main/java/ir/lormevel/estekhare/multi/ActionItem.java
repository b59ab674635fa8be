/*
 * Plain holder whose package-visible fields are set once and read by QuickAction.addActionItem to
 * build an item's view and report its tap.
 */
package ir.lormevel.estekhare.multi;

import android.graphics.drawable.Drawable;

/** One entry of a QuickAction: the id it reports when tapped, its title and its icon. */
public class ActionItem {
    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
	this.actionId = actionId;
	this.title = title;
	this.icon = icon;
    }
}
