/*
 * Hosts three ranking pages in a ViewPager with a TabLayout, backed by StuRankFragment,
 * CourseRankFragment and GroupRankFragment as child fragments. Views are looked up through
 * getView() in onActivityCreated, after onCreateView has inflated the layout. The pager adapter
 * serves the fragment and the title at the same index from two parallel lists.
 */
package com.sytanix.baoying.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sytanix.baoying.R;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends Fragment{
    RelativeLayout backRat;
    ViewPager viewPager;
    TabLayout tabLat;
    private ArrayList<Fragment> mFragmentArrayList;
    /**
     * Tab titles, where index i labels the fragment at index i of mFragmentArrayList.
     */
    private List<String> titles=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ranking,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadDatas();
    }

    private void initViews() {
        // getView() is non-null here only because initViews is called from onActivityCreated,
        // after onCreateView has returned the layout.
        tabLat=(TabLayout) getView().findViewById(R.id.flg_tabs);
        backRat=(RelativeLayout) getView().findViewById(R.id.backRat);
        viewPager=(ViewPager)getView().findViewById(R.id.rankVp);



        titles.add("学员排名");
        titles.add("课程排名");
        titles.add("单位排名");
        tabLat.addTab(tabLat.newTab().setText("学员排名"));
        tabLat.addTab(tabLat.newTab().setText("课程排名"));
        tabLat.addTab(tabLat.newTab().setText("单位排名"));

        tabLat.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The order must match titles: position 0 is StuRankFragment, 1 is CourseRankFragment and
        // 2 is GroupRankFragment.
        mFragmentArrayList = new ArrayList<>();
        mFragmentArrayList.add(new StuRankFragment());
        mFragmentArrayList.add(new CourseRankFragment());
        mFragmentArrayList.add(new GroupRankFragment());
        // Using the child fragment manager keeps the pages nested inside this fragment rather than
        // in the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentArrayList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentArrayList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps the
        // selected tab and the pager position in step.
        tabLat.setupWithViewPager(viewPager);

    }

    private void loadDatas() {

    }
}
