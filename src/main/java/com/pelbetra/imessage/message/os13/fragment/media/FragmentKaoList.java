/*
 * Shows one group of kaomoji strings in a two-column grid. On a tap it sends the chosen string to
 * the media listener through onContactResult, the same text path the contact tab uses. The strings
 * arrive in the fragment's arguments and are read in onCreate, while newInstance sets the listener
 * directly.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterKao;

import java.util.ArrayList;

public class FragmentKaoList extends BaseFragment implements AdapterKao.KaoResult {
    private static final String ARG_POSITION = "position";
    private ArrayList<String> arrKao;

    public FragmentKaoList() {
        // Required empty public constructor
    }

    public static FragmentKaoList newInstance(ArrayList<String> arr, ItfMedia itfMedia) {
        FragmentKaoList fragment = new FragmentKaoList();
        fragment.setItfMedia(itfMedia);
        Bundle args = new Bundle();
        // The strings go into the Bundle under the "position" key, so they are kept with the
        // fragment's arguments; the listener is not.
        args.putStringArrayList(ARG_POSITION, arr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrKao = getArguments().getStringArrayList(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emoji_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvEmoji = view.findViewById(R.id.rv_emoji);
        rvEmoji.setAdapter(new AdapterKao(arrKao, this));
        rvEmoji.setLayoutManager(new GridLayoutManager(view.getContext(), 2, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onDataKao(String data) {
        itfMedia.onContactResult(data);
    }
}
