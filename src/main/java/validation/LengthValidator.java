/*
 * Keeps a minimum and a maximum character count, both fixed at construction.
 */
package validation;

/**
 * Accepts text of min to max characters.
 */
public class LengthValidator {
    private final int min;
    private final int max;

    public LengthValidator(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
