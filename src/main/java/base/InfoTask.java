/*
 * Base for one scanner query, holding a display label and the command text that subclasses set.
 */
package base;

import android.content.Context;

/**
 * A query to the scanner: value is the label shown for it, command the text sent to the scanner.
 * A new task has both: the constructor calls readValue() and reset().
 */
public abstract class InfoTask {
    protected final Context context;
    protected String value;
    protected String command;

    public InfoTask(Context context) {
        this.context = context;
        // These run from the base constructor, before any subclass field initialisers run, so
        // overrides must not rely on subclass fields.
        readValue();
        reset();
    }

    protected abstract void readValue();

    public abstract void reset();

    public abstract void update();
}
