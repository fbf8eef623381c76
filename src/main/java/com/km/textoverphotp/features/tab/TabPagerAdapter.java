/*
 * Supplies the ViewPager's pages. getItem returns a new GalleryFragment when galleryOnly is set,
 * and otherwise a CategoryFragment carrying both quote flags. getCount returns the tab count given
 * at construction. Only index 0 yields a fragment, which fits the count of 1 that TabActivity
 * passes.
 */
package com.km.textoverphotp.features.tab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter
        implements ImageSelectionListener {

    private int tabCount;
    private boolean galleryOnly;
    private ImageSelectionListener listener;
    private boolean fpQuotes;
    private boolean emojiQuotes;

    public TabPagerAdapter(FragmentManager fm, ImageSelectionListener listener, int tabCount,
                           boolean galleryOnly, boolean fpQuotes, boolean emojiQuotes) {
        super(fm);
        // Returned unchanged by getCount(); TabActivity passes its tabCount, which is 1.
        this.tabCount = tabCount;
        this.galleryOnly = galleryOnly;
        this.listener = listener;
        this.fpQuotes = fpQuotes;
        this.emojiQuotes = emojiQuotes;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;

        // The three non-gallery branches make the same call; which category loads is decided
        // inside CategoryFragment from the two flags.
        if (galleryOnly) {
            switch (index) {
                case 0:
                    // Gallery fragment
                    fragment = GalleryFragment.newInstance();
                    break;
            }
        } else {
            if (fpQuotes) {
                switch (index) {
                    case 0:
                        fragment = CategoryFragment.newInstance(fpQuotes, emojiQuotes);
                        break;
                }
            } else if (emojiQuotes) {
                switch (index) {
                    case 0:
                        fragment = CategoryFragment.newInstance(fpQuotes, emojiQuotes);
                        break;
                }
            } else {
                switch (index) {
                    case 0:
                        // Web Category images
                        fragment = CategoryFragment.newInstance(fpQuotes, emojiQuotes);
                        break;
                }
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }

    /**
     * Picks reach the host through each fragment's own onAttach cast of its activity, not through
     * this adapter.
     */
    @Override
    public void onImageSelected(String path, String licence, String quoteLinkId) {
    }
}
