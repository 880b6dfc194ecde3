/*
 * Gives the shared code constant names for its string resources: start-up and exit texts, error
 * messages, update and connection status texts, and the print screens' texts.
 */
package res;

import com.calbemex.activity.R;

/**
 * String ids the shared code shows.
 */
public final class StringIds {
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitButton = R.string.exitButton;
    public static final int NO_REMOTE_DATA = R.string.NO_REMOTE_DATA;
    public static final int OUTDATED_DATA = R.string.OUTDATED_DATA;
    public static final int NETWORK_ERROR = R.string.NETWORK_ERROR;
    public static final int ERROR_GENERIC = R.string.ERROR_GENERIC;
    public static final int update_title = R.string.update_title;
    public static final int update_up_to_date = R.string.update_up_to_date;
    /**
     * VersionChecker formats this text with the new version name, so the resource must take one
     * format argument.
     */
    public static final int update_available = R.string.update_available;
    public static final int update_failed = R.string.update_failed;
    public static final int connection_ok = R.string.connection_ok;
    public static final int connection_failed = R.string.connection_failed;
    public static final int connection_testing = R.string.connection_testing;
    /**
     * From here on the constant names differ from the resource names they point at, so look up the
     * right-hand side to find the text.
     */
    public static final int noSelection = R.string.print_no_selection;
    public static final int listTitle = R.string.print_list_title;
    public static final int detailTitle = R.string.print_detail_title;
    public static final int confirmDeleteChoice = R.string.print_confirm_delete_template;
    public static final int confirmDeleteSetting = R.string.print_confirm_delete_field;
    public static final int yes = R.string.print_yes;
    public static final int no = R.string.print_no;
    public static final int settingSaved = R.string.print_saved;
    public static final int printFailed = R.string.print_failed;
    public static final int printErrorTitle = R.string.print_error_title;
    public static final int dismissLabel = R.string.print_dismiss;
    public static final int printingInProgress = R.string.print_in_progress;
    public static final int printInterrupted = R.string.print_interrupted;
}
