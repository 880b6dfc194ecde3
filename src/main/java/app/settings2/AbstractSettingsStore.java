/*
 * Adds no members; an abstract WifiBaseActivity subtype for subclasses to extend.
 */
package app.settings2;

import app.remote.WifiBaseActivity;

public abstract class AbstractSettingsStore extends WifiBaseActivity {
    
}
