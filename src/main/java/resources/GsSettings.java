/*
 * Looks a string resource up by its name at run time; an unknown name yields id 0, which getString
 * rejects with Resources.NotFoundException.
 */
package resources;

import android.content.Context;

/**
 * The scanner screens' texts, looked up by their string resource name.
 */
public final class GsSettings {
    public static String getValue(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
