/*
 * Abstract label template with an id, a file name and a boxed active flag; callers treat a null
 * flag as inactive.
 */
package common;

/**
 * A label template that can be chosen for printing.
 */
public abstract class ChoiceItem {
    public abstract long getId();

    public abstract String getFileName();

    public abstract Boolean getActive();

    public abstract void setActive(Boolean active);

    public abstract void setFileName(String fileName);
}
