/*
 * Names the camera and list pages, each with a title string resource and a page position that
 * starts at 0 for CAMERA and 1 for LIST.
 */
package common;

import android.content.Context;

import com.calbemex.activity.R;

/**
 * The two pages of the add-lines and warehouse pagers. Each pager adapter places the pages and
 * stores their positions here; the pagers compare page numbers with getPosition.
 */
public enum ViewMode {
    LIST(1, R.string.tab_list),
    CAMERA(0, R.string.tab_camera);

    private final int titleRes;
    /**
     * Not final: each constant exists once per process, so a position set by one adapter is what
     * every later getPosition call sees, in either pager.
     */
    private int position;

    ViewMode(int position, int titleRes) {
        this.position = position;
        this.titleRes = titleRes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }
}
