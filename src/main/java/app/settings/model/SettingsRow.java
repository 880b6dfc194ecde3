/*
 * One row of the settings screen: fixed title, subtitle, checkable flag and type code, plus a
 * status that, once set, replaces the subtitle.
 */
package app.settings.model;

/**
 * One row of the settings screen. A status, once set, is what the row shows under its title.
 */
public class SettingsRow {

    private final String title;
    private final String subtitle;
    private final boolean checkable;
    private final int typeCode;
    private String status;

    public SettingsRow(String title, String subtitle, boolean checkable, int typeCode) {
        this.title = title;
        this.subtitle = subtitle;
        this.checkable = checkable;
        this.typeCode = typeCode;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        // The status wins over the fixed subtitle when it is non-null; setStatus(null) brings the
        // subtitle back.
        return status != null ? status : subtitle;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
