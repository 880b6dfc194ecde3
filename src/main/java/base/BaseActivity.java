package base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import res.ViewIds;

/**
 * Base of every screen: an AppCompat activity whose layout holds the app's toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(ViewIds.toolbar);
    }
}
