package com.telvebex.galleryvideophotomaker.fragments;

import com.telvebex.galleryvideophotomaker.data.Album;

import java.util.List;

/**
 * Receives the album list loaded by MediaHelper.getProgressI, on the main thread.
 */
public interface GetAlbums {

    void onSuccess(List<Album> albums, int position);

    void onFailure(String err);
}
