package com.pelbetra.imessage.message.os13.fragment.media;

import androidx.fragment.app.Fragment;

/**
 * A media tab of the composer. Its result goes to the composer through itfMedia.
 */
public class BaseFragment extends Fragment {
    protected ItfMedia itfMedia;

    public void setItfMedia(ItfMedia itfMedia) {
        this.itfMedia = itfMedia;
    }
}
