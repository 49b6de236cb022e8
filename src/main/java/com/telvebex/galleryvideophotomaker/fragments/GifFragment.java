/*
 * Shows one GIF or image item: newInstance hands the media to BaseMediaFragment, and once the view
 * exists updateViews loads media.getUri() into the single ImageView with Glide.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.data.Media;

public class GifFragment extends BaseMediaFragment {

    private ImageView ivImage;

    /**
     * Builds the fragment through the base class's newInstance and casts the result back to this
     * type.
     */
    @NonNull
    public static GifFragment newInstance(@NonNull Media media) {
        return (GifFragment) newInstance(new GifFragment(), media);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gif, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();
    }

    @Override
    protected void updateViews() {
        // The media's signature is part of Glide's cache key, so a changed signature forces a
        // fresh load instead of a cached copy. RGB_565 uses two bytes per pixel instead of four,
        // and the grey placeholder fills the view while the image loads.
        RequestOptions options = new RequestOptions()
                .signature(media.getSignature())
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .placeholder(R.color.grey_300)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(getActivity()).load(media.getUri())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(options)
                .into(ivImage);
    }

    @Override
    protected void initViews(View view) {
        ivImage = view.findViewById(R.id.ivImage);
    }

    @Override
    protected void setListeners() {

    }
}
