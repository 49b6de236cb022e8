package com.telvebex.galleryvideophotomaker.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.data.Media;

/**
 * Base of the viewer's pages. The Media travels as Gson JSON in the arguments, so a page the
 * pager re-creates through the empty constructor gets it back in onCreate.
 */
public abstract class BaseMediaFragment extends BaseFragment {

    private static final String ARG_MEDIA = "media";

    protected Media media;

    protected static BaseMediaFragment newInstance(BaseMediaFragment fragment, Media media) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MEDIA, new Gson().toJson(media));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            media = new Gson().fromJson(getArguments().getString(ARG_MEDIA), Media.class);
    }
}
