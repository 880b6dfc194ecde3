package res;

import com.calbemex.activity.R;

/**
 * View ids the shared screen code looks up.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int appBarLayout = R.id.appBarLayout;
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
}
