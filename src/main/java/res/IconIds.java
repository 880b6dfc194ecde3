/*
 * Names the swipe-to-delete icon drawable for the shared list code.
 */
package res;

import com.calbemex.activity.R;

/**
 * Icon ids the shared code draws.
 */
public final class IconIds {
    public static final int delete = R.drawable.ic_swipe_delete;
}
