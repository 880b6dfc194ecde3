/*
 * Supplies the camera and list pages of a pager. It matches each position to a ViewMode and gives
 * every page fragment the same arguments bundle.
 */
package app.products;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import common.ViewMode;

public class ModePagerAdapter extends FragmentStatePagerAdapter {
    Bundle arguments;
    /**
     * Starts in camera mode; it is only stored and returned here, not used to pick pages.
     */
    private ViewMode currentMode = ViewMode.CAMERA;
    Context context;

    public ModePagerAdapter(FragmentManager fm, Bundle arguments, Context context) {
        super(fm);
        this.arguments = arguments;
        this.context = context;
        // Positions are written onto the shared ViewMode constants, so camera is page 0 and list
        // is page 1 for any code that reads them after this constructor runs.
        ViewMode.CAMERA.setPosition(0);
        ViewMode.LIST.setPosition(1);
    }

    @Override
    public int getCount() {
        return ViewMode.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(ViewMode.LIST.getPosition() == position)
            return ViewMode.LIST.getTitle(context);
        if(ViewMode.CAMERA.getPosition() == position)
            return ViewMode.CAMERA.getTitle(context);
        // A position matching neither mode gets an empty title, and getItem returns null for it.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(ViewMode.LIST.getPosition() == position)
            fragment = new ListFragment();
        else if (ViewMode.CAMERA.getPosition() == position)
            fragment = new CameraFragment();
        if(fragment != null)
            fragment.setArguments(arguments);
        return fragment;
    }

    public ViewMode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(ViewMode currentMode) {
        this.currentMode = currentMode;
    }
}
