/*
 * Supplies the pages of a ViewPager, one MyPagerFragment per media category, with the category's
 * type as the tab title. The page count comes from myFragments, but the pages themselves are built
 * from categories, so categories needs at least as many entries as myFragments. The static pos,
 * shared by all instances, records the last position whose title was requested.
 */
package com.galbetia.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galbetia.activity.MainActivity;
import com.galbetia.fragment.MyPagerFragment;
import com.galbetia.pojo.MediaList;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> myFragments;
    private ArrayList<MediaList.DataBean> categories;
    public static int pos;
    private Context context;

    public ViewPagerAdapter(MainActivity mainActivity, FragmentManager supportFragmentManager, List<Fragment> myFragments, ArrayList<MediaList.DataBean> categories) {
        super(supportFragmentManager);
        this.myFragments = myFragments;
        this.categories = categories;
        this.context = mainActivity;
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment from the category at i; the fragments stored in myFragments are
        // never returned here.
        return MyPagerFragment.newInstance(categories.get(i));
    }
    @Override
    public int getCount() {
        return myFragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // pos becomes the position whose title was just requested, which need not be the page on
        // screen.
        setPos(position);
        return categories.get(position).getType();
    }

    public static int getPos() {
        return pos;
    }

    public void add(Class<MyPagerFragment> myPagerFragmentClass, String like, Bundle bundle) {
        // Raises getCount by one, so categories must gain a matching entry before the new page is
        // shown.
        myFragments.add(Fragment.instantiate(context, myPagerFragmentClass.getName(), bundle));

    }

    public static void setPos(int pos) {
        ViewPagerAdapter.pos = pos;
    }

}
