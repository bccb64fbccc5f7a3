/*
 * Builds the editor's sticker pager with one StickerFragment per entry of CATEGORIES, passing the
 * entry under the "cataName" argument key. The pages the pager has attached are tracked by
 * position in a sparse array, which instantiateItem fills and destroyItem clears, so getFragment
 * can return a live page or null. The page count and the tab titles come from the same array, so
 * its order is the tab order.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.sticker.StickerFragment;

/**
 * The poster editor's sticker pages: one StickerFragment per category, named by "cataName".
 */
public class EditorPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The order of this array fixes each page's position and tab, so adding an entry adds both a
     * page and a title.
     */
    private static final String[] CATEGORIES = {"water", "cam", "vid", "social", "lef", "corp", "pro", "sport",
            "rest", "cir", "squre", "butter", "cars", "music", "party", "ngo", "festi", "tattoo", "flower", "star",
            "heart", "hallow", "holi", "toys", "animals", "text", "shape"};
    /**
     * Holds only attached pages, keyed by position, so no detached fragment is kept here.
     */
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public EditorPagerAdapter(Context context, FragmentManager fm) {
        // With this behaviour only the page in view reaches the resumed state, and the pages next
        // to it stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The category goes into the arguments rather than a field so that it survives when the
        // fragment is re-created from saved state.
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString("cataName", CATEGORIES[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base call can return a fragment restored from saved state instead of one from
        // getItem, which is why the map is filled here and not in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The page shown at position, or null when it is not created. */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return CATEGORIES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String name = CATEGORIES[position];
        // Only the first letter is upper-cased, so "squre" becomes "Squre".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
