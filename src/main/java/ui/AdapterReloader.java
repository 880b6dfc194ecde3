package ui;

/**
 * A screen whose list a dialog asks to rebuild after it changed a setting.
 */
public interface AdapterReloader {

    /**
     * @param pos the codes of the rows that changed; a screen may rebuild them all
     */
    void reloadAdapter(Integer... pos);
}
