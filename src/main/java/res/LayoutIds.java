package res;

import com.calbemex.activity.R;

/**
 * Layout ids the shared code inflates.
 */
public final class LayoutIds {
    public static final int settings_dialog = R.layout.settings_dialog;
}
