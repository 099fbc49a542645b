package com.pelbetra.imessage.message.os13.fragment;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * A screen with a composer: its recipients, and the message and child view last tapped.
 */
public class BaseMessageFragment extends Fragment {
    protected ArrayList<String> arrSent;
    protected int pos;
    protected int idView;

    public ArrayList<String> getArrSent() {
        return arrSent;
    }

    /**
     * Makes the number the first recipient; called before the fragment is created.
     */
    public void setNum(String num) {
        arrSent = new ArrayList<>();
        arrSent.add(num);
    }
}
