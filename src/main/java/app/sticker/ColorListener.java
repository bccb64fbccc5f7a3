package app.sticker;

import androidx.fragment.app.Fragment;

public class ColorListener extends Fragment {
}
