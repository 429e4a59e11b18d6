/*
 * Pages through a fixed list of Fragments in a ViewPager, logging each adapter callback and
 * otherwise deferring to FragmentStatePagerAdapter. The base class calls getItem when a page needs
 * its fragment, saves the state of pages it destroys, and takes the page count from getCount,
 * which is the list size.
 */
package cn.galvetor.mec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 基于FragmentStatePagerAdapter的ViewPager适配器，各回调都会打印日志
 */

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments; // 每个Fragment对应一个Page
    String TAG = "ViewPagerAdapter";
    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments){
        super(fm);
        this.fragments = fragments;
        Log.i(TAG, "-----------ViewPagerAdapter构造");
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, "-----------getItem");
        // Returns the list's own instance, so the same Fragment object comes back whenever a page
        // is recreated.
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Log.i(TAG, "-----------destroyItem");
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The View overloads are the deprecated forms; they log a separate message and pass
        // through unchanged.
        super.destroyItem(container, position, object);
        Log.i(TAG, "-----------destroyItem过时");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Log.i(TAG, "-----------instantiateItem");
        return super.instantiateItem(container, position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Log.i(TAG, "-----------instantiateItem过时");
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Log.i(TAG, "-----------isViewFromObject");
        return super.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        Log.i(TAG, "-----------getItemPosition");
        // Whatever the base class returns decides whether pages are kept or reloaded after
        // notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        Log.i(TAG, "-----------getCount");
        return fragments.size();
    }
}
