/*
 * Gives the view ids that the shared screens look up constant names, keeping that code off the
 * generated R class; ids from different layouts sit side by side here.
 */
package res;

import com.calbemex.activity.R;

/**
 * View ids the shared screen code looks up.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int appBarLayout = R.id.appBarLayout;
    /**
     * save_button and cancel_button are distinct ids from saveButton and cancelButton below;
     * findViewById returns null when given the one that the inflated layout does not contain.
     */
    public static final int save_button = R.id.save_button;
    public static final int cancel_button = R.id.cancel_button;
    public static final int test_button = R.id.test_button;
    public static final int enable_switch = R.id.enable_switch;
    public static final int container_layout = R.id.container_layout;
    public static final int status_text = R.id.status_text;
    public static final int name_field = R.id.name_field;
    public static final int key_field = R.id.key_field;
    public static final int url_field = R.id.url_field;
    public static final int path_field = R.id.path_field;
    public static final int port_field = R.id.port_field;
    // Choice dialog, paged lists, template screen, edit dialog
    public static final int confirm = R.id.confirm;
    /**
     * confirm and cancel are yet another pair of button ids, separate from both save and cancel
     * pairs.
     */
    public static final int cancel = R.id.cancel;
    public static final int list = R.id.list;
    public static final int listContainer = R.id.listContainer;
    public static final int input = R.id.input;
    public static final int itemText = R.id.itemText;
    public static final int itemBackground = R.id.itemBackground;
    /**
     * recyclerView and list are separate ids; each screen must use the one its own layout
     * declares.
     */
    public static final int recyclerView = R.id.recyclerView;
    public static final int progressBar = R.id.progressBar;
    public static final int addButton = R.id.addButton;
    public static final int itemTitle = R.id.itemTitle;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemSubtitle = R.id.itemSubtitle;
    public static final int itemBadge = R.id.itemBadge;
    public static final int loadingProgress = R.id.loadingProgress;
    public static final int templateName = R.id.templateName;
    public static final int activeSwitch = R.id.activeSwitch;
    public static final int nameInput = R.id.nameInput;
    public static final int valueInput = R.id.valueInput;
    public static final int defaultSwitch = R.id.defaultSwitch;
    public static final int saveButton = R.id.saveButton;
    public static final int cancelButton = R.id.cancelButton;
}
