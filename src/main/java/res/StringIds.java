package res;

import com.calbemex.activity.R;

/**
 * String ids the shared code shows.
 */
public final class StringIds {
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitButton = R.string.exitButton;
    // [transfer]
    public static final int NO_REMOTE_DATA = R.string.NO_REMOTE_DATA;
    public static final int OUTDATED_DATA = R.string.OUTDATED_DATA;
    public static final int NETWORK_ERROR = R.string.NETWORK_ERROR;
    public static final int ERROR_GENERIC = R.string.ERROR_GENERIC;
    public static final int update_title = R.string.update_title;
    public static final int update_up_to_date = R.string.update_up_to_date;
    public static final int update_available = R.string.update_available;
    public static final int update_failed = R.string.update_failed;
    // [settings]
    public static final int connection_ok = R.string.connection_ok;
    public static final int connection_failed = R.string.connection_failed;
    public static final int connection_testing = R.string.connection_testing;
}
