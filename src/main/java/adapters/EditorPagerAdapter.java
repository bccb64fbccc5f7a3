package adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class EditorPagerAdapter {
    public EditorPagerAdapter(Context context, FragmentManager fm) {
    }
}
