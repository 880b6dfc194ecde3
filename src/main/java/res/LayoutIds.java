/*
 * Gives constant names to the layouts that the shared screens and dialogs inflate, so that code
 * refers to these and not to the generated R class.
 */
package res;

import com.calbemex.activity.R;

/**
 * Layout ids the shared code inflates.
 */
public final class LayoutIds {
    public static final int settings_dialog = R.layout.settings_dialog;
    public static final int choiceDialog = R.layout.choice_dialog;
    public static final int choiceItem = R.layout.choice_item;
    public static final int activityPagedList = R.layout.activity_paged_list;
    public static final int activityDetail = R.layout.activity_detail;
    public static final int itemSelect = R.layout.item_select;
    public static final int itemEdit = R.layout.item_edit;
    public static final int itemLoading = R.layout.item_loading;
    public static final int editDialog = R.layout.edit_dialog;
}
