/*
 * Shows one video page of the viewer. The Media is restored by the base class in onCreate, before
 * any view exists. onViewCreated then runs initViews, updateViews and setListeners in that order,
 * because the last two use the image fields that initViews sets. Tapping either the thumbnail or
 * the play icon sends the video to an external player through a content Uri from the app's
 * FileProvider.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.util.LegacyCompatFileProvider;

/**
 * Shows a video Media as its thumbnail with a play control; playing hands the video to a player
 * app through ACTION_VIEW.
 */
public class VideoFragment extends BaseMediaFragment {

    private ImageView ivImage, ivPlay;

    @NonNull
    public static VideoFragment newInstance(@NonNull Media media) {
        // The base newInstance puts the media into the arguments and returns the same fragment it
        // was given, so the cast always holds.
        return (VideoFragment) newInstance(new VideoFragment(), media);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();
    }

    /**
     * The media's signature keys the cached thumbnail, so a different signature makes Glide load
     * the image again. RGB_565 uses two bytes per pixel instead of four. RESOURCE keeps only the
     * decoded, transformed result in the disk cache.
     */
    @Override
    protected void updateViews() {
        // Glide decodes a frame of the video for the thumbnail.
        RequestOptions options = new RequestOptions()
                .signature(media.getSignature())
                .format(DecodeFormat.PREFER_RGB_565)
                .fitCenter()
                .placeholder(R.color.grey_300)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(getActivity()).load(media.getUri())
                .apply(options)
                .into(ivImage);
    }

    @Override
    protected void initViews(View view) {
        ivImage = view.findViewById(R.id.ivImage);
        ivPlay = view.findViewById(R.id.ivPlay);
    }

    @Override
    protected void setListeners() {
        ivPlay.setOnClickListener(v -> playVideo());
        ivImage.setOnClickListener(v -> playVideo());
    }

    private void playVideo() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The player receives a content Uri from the FileProvider rather than a file path. The
            // read flag grants it access to that Uri, and the MIME type lets the system choose a
            // video app.
            intent.setDataAndType(LegacyCompatFileProvider.getUri(getActivity(), media.getFile()), media.getMimeType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no installed app handles this
            // Uri and type; a short toast is shown instead.
            Toast.makeText(getActivity(), "No app found to play this video", Toast.LENGTH_SHORT).show();
        }
    }
}
