/*
 * Gives the colour resources short constant names, so the shared code reads them from here and not
 * from the generated R class.
 */
package res;

import com.calbemex.activity.R;

/**
 * Colour ids the shared code paints with.
 */
public final class ColorIds {
    public static final int selected = R.color.choice_selected;
    public static final int unselected = R.color.choice_unselected;
    public static final int dragHighlight = R.color.drag_highlight;
    public static final int swipeBackground = R.color.swipe_background;
}
