package com.calretor.videoeditor.slideshow.activity;

import androidx.fragment.app.Fragment;

/**
 * Base of the material store's category pages.
 */
public class BaseSlideshowFragment extends Fragment {

    public BaseSlideshowFragment() {
    }
}
