/*
 * A Condition kind that adds nothing to the stored value and label.
 */
package condition;

/**
 * A character, such as a preamble or postamble.
 */
public class CharacterCondition extends Condition {
    public CharacterCondition(String value, String label) {
        super(value, label);
    }
}
