/*
 * Inflates the STATUS tab's layout and fills its two containers with a new calendar child fragment
 * and a new list child fragment in one transaction.
 */
package com.ixroria.esco.checkinout.HomeFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixroria.esco.checkinout.R;

/**
 * STATUS tab: the attendance calendar with the leave balances, then the same attendance as a list.
 */
public class StatusFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_layout, container, false);
        // The child fragment manager ties both children to this fragment's lifecycle. Using
        // replace rather than add keeps one of each in its container if the view is created again.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.statusCalendar, new StatusCalendarFragment())
                .replace(R.id.statusList, new StatusListFragment())
                .commit();
        return view;
    }
}
