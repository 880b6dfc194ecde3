/*
 * Names the row background drawable for the shared code, keeping that code off the generated R
 * class.
 */
package res;

import com.calbemex.activity.R;

/**
 * Drawable ids the shared code sets as backgrounds.
 */
public final class DrawableIds {
    public static final int rowBackground = R.drawable.row_background;
}
