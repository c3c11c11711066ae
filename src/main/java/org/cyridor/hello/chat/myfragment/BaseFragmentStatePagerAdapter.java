/*
 * Pages a caller-supplied list of fragments with a parallel list of titles, so position i shows
 * fragmentListList.get(i) titled titleList.get(i), and the page count is the fragment list's size.
 * instantiateItem lets the base adapter create or restore the fragment first. It then checks a
 * per-slot flag and may swap that fragment for the list's entry under the same tag.
 */
package org.cyridor.hello.chat.myfragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragmentListList;
    private List<String> titleList;
    private FragmentManager fm;
    /**
     * One flag per slot, and positions wrap modulo its length, so position 5 reads and clears slot
     * 1.
     */
    private boolean[] fragmentsUpdateFlag = { false, false, false, false };

    public BaseFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> fragmentListList, List<String> titleList) {
        super(fm);
        this.fragmentListList = fragmentListList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int i) {
        return fragmentListList.get(i);
    }

    @Override
    public int getCount() {
        return fragmentListList.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // titleList must be at least as long as the fragment list, or this throws for the later
        // pages.
        return titleList.get(i);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        String fragmentTag = fragment.getTag();
        // The replacement reuses the old tag so later lookups by tag still find this page.
        if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);

            fragment = this.fragmentListList.get(position % this.fragmentListList.size());
            ft.add(container.getId(), fragment, fragmentTag);
            ft.attach(fragment);
            ft.commit();
            fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
        }
        return fragment;
    }
}
