/*
 * Lets a page ask its pager screen which ViewMode page is shown now.
 */
package common;

/**
 * A pager screen that tells its pages which of them is shown.
 */
public interface TabListener {
    ViewMode getCurrentTab();
}
