/*
 * Shows recent gallery images in a horizontally scrolling two-row grid. It hands the media
 * listener either a tapped image's path or a picture picked through OtherUtils.getPic from the
 * "more" link. Paths come from LoadImageFromGallery, whose completion callback appends them to the
 * list the adapter holds. A picked picture comes back through onActivityResult, where Glide
 * decodes it into a Bitmap that is passed on with onBitmapResult.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterImage;
import com.pelbetra.imessage.message.os13.theme.FragGallery;
import com.pelbetra.imessage.message.os13.util.LoadImageFromGallery;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;

public class FragmentGallery extends BaseFragment implements View.OnClickListener, AdapterImage.ImageClick {
    private ArrayList<String> arrImage;

    public FragmentGallery() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media_gallery, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All colors are hex strings from the static theme; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        FragGallery fragGallery = MainActivity.themeMessage.mediaTab.fragGallery;
        ((View) view.findViewById(R.id.rl_gallery)).setBackgroundColor(Color.parseColor(fragGallery.colorBg));
        ((TextView) view.findViewById(R.id.tv_title)).setTextColor(Color.parseColor(fragGallery.colorTvTitle));
        ((TextView) view.findViewById(R.id.tv_more_gallery)).setTextColor(Color.parseColor(fragGallery.colorTvMore));
        view.findViewById(R.id.tv_more_gallery).setOnClickListener(this);
        RecyclerView rvGallery = view.findViewById(R.id.rv_gallery);
        arrImage = new ArrayList<>();
        AdapterImage adapterImage = new AdapterImage(arrImage, this);
        rvGallery.setAdapter(adapterImage);
        // With HORIZONTAL orientation the span count of 2 sets the number of rows, and the list
        // scrolls sideways.
        rvGallery.setLayoutManager(new GridLayoutManager(view.getContext(), 2, RecyclerView.HORIZONTAL, false));
        new LoadImageFromGallery(view.getContext(), new LoadImageFromGallery.ReadGalleryComplete() {
            @Override
            public void loadComplete(ArrayList<String> arr) {
                // arrImage is the adapter's own list, so appending and notifying is enough to show
                // the new images.
                arrImage.addAll(arr);
                adapterImage.notifyDataSetChanged();
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        OtherUtils.getPic(this);
    }

    @Override
    public void onItemClick(int pos) {
        // pos indexes arrImage, the list the adapter renders, so it yields the tapped image's
        // path.
        itfMedia.onPathResult(arrImage.get(pos));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a cancelled pick or any other request is
        // ignored.
        if (resultCode == FragmentActivity.RESULT_OK && requestCode == 1) {
            if (data == null) return;
            if (getContext() == null) return;
            // Glide decodes the returned content Uri off the main thread and delivers the Bitmap
            // to the target on the main thread.
            Glide.with(getContext())
                    .asBitmap()
                    .load(data.getData())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            itfMedia.onBitmapResult(resource);
                        }
                    });
        }
    }
}
