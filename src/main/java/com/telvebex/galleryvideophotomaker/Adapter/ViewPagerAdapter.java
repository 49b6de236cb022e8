/*
 * Turns a list of wallpaper categories into ViewPager pages. Each page is a fragmentsricker that
 * is given the whole list plus its own index, and the page title is the entry's category.
 */
package com.telvebex.galleryvideophotomaker.Adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvebex.galleryvideophotomaker.fragments.fragmentsricker;
import com.telvebex.galleryvideophotomaker.model.wallpaper;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    ArrayList<wallpaper> emojilist = new ArrayList<wallpaper>();

    public ViewPagerAdapter(FragmentManager fm, ArrayList<wallpaper> emojilist) {
        super(fm);

        this.emojilist = emojilist;
    }

    @Override
    public Fragment getItem(int position) {
        // Every page gets the same list, and the "position" argument tells it which entry to show;
        // page 3, for example, gets the bundle {position=3}.
        Fragment fragment = new fragmentsricker(emojilist);
        Bundle args = new Bundle();
        args.putInt("position",position);
         fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return emojilist.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read from the same list that sets getCount, so every page index has a title.
        return emojilist.get(position).getCategory();
    }
}
