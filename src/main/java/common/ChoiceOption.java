/*
 * Supplies the number of labels to print for something a label can be made for.
 */
package common;

/**
 * Something a label can be printed for: a product or a document line.
 */
public interface ChoiceOption {
    Integer getLabelCount();
}
