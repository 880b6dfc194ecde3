package res;

import com.calbemex.activity.R;

/**
 * String ids the shared code shows.
 */
public final class StringIds {
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitButton = R.string.exitButton;
}
