/*
 * TabHost asks this factory for each tab's content; the tag is not used, and every tab gets its
 * own new blank View.
 */
package com.km.textoverphotp.features.tab;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view: the pages themselves are in TabActivity's ViewPager.
 */
public class MyTabFactory implements TabHost.TabContentFactory {

    private final Context context;

    public MyTabFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }
}
