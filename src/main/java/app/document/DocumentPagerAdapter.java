/*
 * Runs a two-page pager, with the camera view mode at position 0 and the list view mode at
 * position 1. The constructor writes these positions onto the shared ViewMode constants, and
 * getPageTitle and getItem look positions up from them. Each page's fragment receives the same
 * argument bundle.
 */
package app.document;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import common.ViewMode;

public class DocumentPagerAdapter extends FragmentStatePagerAdapter {

    Bundle fragmentArgs;
    Context context;
    private ViewMode currentMode;

    public DocumentPagerAdapter(final FragmentManager fm, final Bundle fragmentArgs, final Context context) {
        super(fm);
        // currentMode starts as CAMERA and changes only through setCurrentMode; the adapter itself
        // never reads it when building pages.
        this.currentMode = ViewMode.CAMERA;
        this.fragmentArgs = fragmentArgs;
        this.context = context;
        // These positions are stored on the enum constants themselves, so every other reader of
        // ViewMode sees the same mapping.
        ViewMode.CAMERA.setPosition(0);
        ViewMode.LIST.setPosition(1);
    }

    @Override
    public int getCount() {
        // The page count follows the number of ViewMode constants rather than a fixed two.
        int count = ViewMode.values().length;
        return count;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // A position that matches neither mode gets an empty title.
        String pageTitle = "";
        if (ViewMode.LIST.getPosition() == position) {
            pageTitle = ViewMode.LIST.getTitle(context);
        } else if (ViewMode.CAMERA.getPosition() == position) {
            pageTitle = ViewMode.CAMERA.getTitle(context);
        }
        return pageTitle;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        if (ViewMode.LIST.getPosition() == position) {
            fragment = new ItemListFragment();
        } else if (ViewMode.CAMERA.getPosition() == position) {
            fragment = new DocumentItemsFragment();
        }
        if (null != fragment) {
            // Every fragment receives the same Bundle object, not a copy made here.
            fragment.setArguments(fragmentArgs);
        }
        return fragment;
    }

    /**
     * The page's fragment, made by getItem if the pager has not made it yet.
     */
    public Fragment findFragment(final ViewPager pager, final int position) {
        return (Fragment) instantiateItem(pager, position);
    }

    public ViewMode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(final ViewMode currentMode) {
        this.currentMode = currentMode;
    }

}
