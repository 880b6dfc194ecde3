package condition;

import validation.LengthValidator;
import validation.TextValidator;

/**
 * A text, valid when it passes its validators.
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

    @Override
    public boolean isValid() {
        return (validator == null || validator.isValid(value))
                && (lengthValidator == null || lengthValidator.isValid(value));
    }
}
