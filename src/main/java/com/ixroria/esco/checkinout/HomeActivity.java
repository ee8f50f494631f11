/*
 * Shows three pages (a time log, leave filing and a status screen) in a ViewPager whose tabs come
 * from a TabLayout. onCreateView inflates the layout and gives the pager a MyAdapter built on the
 * child fragment manager. It then defers binding the tabs and setting their icons until the tab
 * layout has been laid out.
 */
package com.ixroria.esco.checkinout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixroria.esco.checkinout.HomeFragments.LeaveFilingFragment;
import com.ixroria.esco.checkinout.HomeFragments.StatusFragment;
import com.ixroria.esco.checkinout.HomeFragments.TimeLogFragment;

/**
 * Simple {@link Fragment} subclass.
 */
public class HomeActivity extends Fragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * getCount returns this value, but getItem and getPageTitle handle only positions 0 to 2, so
     * any other count yields null pages.
     */
    public static int int_items = 3;
    Context mContext;
    public HomeActivity() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.home_layout,null);
        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        mContext = getActivity();
        // Posted so it runs after the view is attached. getTabAt(0) to getTabAt(2) find a tab only
        // because setupWithViewPager has just made one tab per adapter page.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                //Initiate tabs
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.getTabAt(0).setIcon(R.drawable.tab0);
                tabLayout.getTabAt(1).setIcon(R.drawable.tab1);
                tabLayout.getTabAt(2).setIcon(R.drawable.tab2);
            }
        });
        return layout;
    }

    class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment; the pager adapter calls this only when it has no
            // fragment for that position yet.
            switch(position){
                case 0 :
                    TimeLogFragment tl = new TimeLogFragment();
                    return tl;
                case 1 :
                    return new LeaveFilingFragment();
                case 2 :
                    return new StatusFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0 :
                    return "TIME LOG";
                case 1 :
                    return "LEAVE FILING";
                case 2 :
                    return "STATUS";

            }
            return null;
        }
    }

}
