/*
 * Holds a setting value and its display label, both fixed at construction; the subclasses only
 * tell the kinds apart.
 */
package condition;

/**
 * One value of a scanner setting with its label.
 */
public abstract class Condition {
    protected final String value;
    protected final String label;

    public Condition(String value, String label) {
        this.value = value;
        this.label = label;
    }
}
