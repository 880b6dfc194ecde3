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

    /** The write command with the conditions' values, e.g. {G2043/1/;}{G1026}; null if a value is not valid. */
    public String getWriteCommand() {
        int end = writeCommand.indexOf('}');
        String[] fields = writeCommand.substring(0, end).split("/", -1);
        Condition[] conditions = {condition, secondCondition};
        StringBuilder command = new StringBuilder(fields[0]);
        for (int i = 1; i < fields.length; i++) {
            Condition c = i <= conditions.length ? conditions[i - 1] : null;
            if (c != null && !c.isValid()) {
                return null;
            }
            command.append('/').append(c != null ? c.getValue() : fields[i]);
        }
        return command.append(writeCommand.substring(end)).toString();
    }
}
