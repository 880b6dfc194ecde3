/*
 * Each setting fills in its title and commands when it is built, then takes its values from a
 * scanner reply through parseResponse, which keeps them as one or two conditions.
 */
package core;

import android.content.Context;

import condition.Condition;

/**
 * A scanner setting: its title, the command that reads it, and the write command template whose
 * empty fields (between '/' in the first {...}) take the values of its conditions, parsed from the
 * scanner's reply by parseResponse.
 */
public abstract class BaseSetting {
    protected final Context context;
    protected String title;
    protected String readCommand;
    protected String writeCommand;
    private Condition condition;
    private Condition secondCondition;

    public BaseSetting(Context context) {
        this.context = context;
        // Called from the constructor, so subclass overrides run before the subclass's own field
        // initializers and constructor body and can rely only on context.
        initTitle();
        initCommands();
    }

    protected abstract void initTitle();

    public abstract void initCommands();

    public abstract void initDefaultCommands();

    public abstract void parseResponse(String response);

    protected void setCondition(Condition condition) {
        this.condition = condition;
    }

    protected void setSecondCondition(Condition secondCondition) {
        this.secondCondition = secondCondition;
    }
}
