/*
 * Shows one still image in a zoomable SubsamplingScaleImageView, turned by the orientation that
 * BitmapUtils.getOrientation finds for the media's URI. rotateImage lets the host turn the view
 * further in quarter steps, and onDestroyView recycles the view.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.util.BitmapUtils;

public class SingleMediaFragment extends BaseMediaFragment {

    private SubsamplingScaleImageView ivImage;


    @NonNull
    public static SingleMediaFragment newInstance(@NonNull Media media) {
        return (SingleMediaFragment) newInstance(new SingleMediaFragment(), media);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_single_media, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view's decoded bitmaps and tiles with the view; the fragment may outlive it.
        ivImage.recycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void updateViews() {
        // Without media nothing is loaded and the view stays blank.
        if (media != null) {
            ivImage.setOrientation(BitmapUtils.getOrientation(media.getUri(), getContext()));
            ivImage.setImage(ImageSource.uri(media.getUri()));
        }
    }

    /**
     * Adds the step to the current angle and wraps it with modulo 360: 270 + 90 gives 0, and 180 -
     * 90 gives 90. From 0, a -90 step would give abs(-90) = 90 and turn the wrong way, so it is
     * mapped straight to 270.
     */
    public void rotateImage(int orientation) {
        if (orientation == -90 && ivImage.getOrientation() == 0) {
            ivImage.setOrientation(270);
        } else {
            ivImage.setOrientation(Math.abs(ivImage.getOrientation() + orientation) % 360);
        }
    }


    @Override
    protected void initViews(View view) {
        ivImage = view.findViewById(R.id.ivImage);
    }

    @Override
    protected void setListeners() {

    }
}
