/*
 * Adds nothing to Condition; the kind alone marks a two-state value.
 */
package condition;

/**
 * An on ("1") or off ("0") state.
 */
public class StateCondition extends Condition {
    public StateCondition(String value, String label) {
        super(value, label);
    }
}
