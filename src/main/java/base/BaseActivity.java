/*
 * Base screen that applies the app's language setting to each activity's context and finds the
 * layout's toolbar.
 */
package base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import res.ViewIds;
import util.AppUtils;

/**
 * Base of every screen: an AppCompat activity whose layout holds the app's toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so its resources resolve through the
        // context applyLanguage returns.
        super.attachBaseContext(AppUtils.applyLanguage(newBase));
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(ViewIds.toolbar);
    }
}
