/*
 * Adds a text validator and a length validator to the value and label; both are set after
 * construction and stay null until their setters run.
 */
package condition;

import validation.LengthValidator;
import validation.TextValidator;

/**
 * A text, with the validators it must pass.
 */
public class TextCondition extends Condition {
    private TextValidator validator;
    private LengthValidator lengthValidator;

    public TextCondition(String value, String label) {
        super(value, label);
    }

    public void setValidator(TextValidator validator) {
        this.validator = validator;
    }

    public void setLengthValidator(LengthValidator lengthValidator) {
        this.lengthValidator = lengthValidator;
    }
}
