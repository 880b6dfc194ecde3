package validation;

/**
 * Accepts text that holds none of the command delimiters '{', '}' and '/'.
 */
public class TextValidator {
}
