package validation;

/**
 * Accepts text that holds none of the command delimiters '{', '}' and '/'.
 */
public class TextValidator {
    public boolean isValid(String text) {
        return text != null && text.indexOf('{') < 0 && text.indexOf('}') < 0 && text.indexOf('/') < 0;
    }
}
