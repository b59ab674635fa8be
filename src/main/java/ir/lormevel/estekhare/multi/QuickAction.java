/*
 * Builds one LinearLayout inside a focusable PopupWindow and shows it below an anchor view. Each
 * addActionItem call appends a TextView. A tap on that view closes the window and passes the
 * QuickAction, the item's position and its actionId to the listener. The listener is read at tap
 * time, so it may be set after items are added but must be set before any tap.
 */
package ir.lormevel.estekhare.multi;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of ActionItems, in the order added, shown next to an anchor view. A tap on an item closes
 * the popup and reports the item's position and id to the listener.
 */
public class QuickAction {
    private final LinearLayout track;
    private final PopupWindow window;
    private OnActionItemClickListener listener;

    /** orientation is LinearLayout's: 0 lays the items out in a row, 1 in a column. */
    public QuickAction(Context context, int orientation) {
	track = new LinearLayout(context);
	track.setOrientation(orientation);
	track.setBackgroundColor(Color.WHITE);
	window = new PopupWindow(track, LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT, true);
    }

    public void addActionItem(final ActionItem action) {
	// Read before addView, so the first item gets 0, the second 1, and so on, matching its index
	// in track.
	final int pos = track.getChildCount();
	TextView item = new TextView(track.getContext());
	item.setText(action.title);
	item.setTextColor(Color.BLACK);
	item.setGravity(Gravity.CENTER_VERTICAL);
	// Padding is in pixels, not dp, so items look smaller on denser screens.
	item.setPadding(16, 16, 16, 16);
	item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
	item.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		window.dismiss();
		// With no listener set, this call throws NullPointerException after the window has already
		// closed.
		listener.onItemClick(QuickAction.this, pos, action.actionId);
	    }
	});
	track.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
	this.listener = listener;
    }

    public void show(View anchor) {
	window.showAsDropDown(anchor);
    }

    public interface OnActionItemClickListener {
	void onItemClick(QuickAction source, int pos, int actionId);
    }
}
