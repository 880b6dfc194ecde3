package res;

import com.calbemex.activity.R;

/**
 * View ids the shared screen code looks up.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int appBarLayout = R.id.appBarLayout;
}
