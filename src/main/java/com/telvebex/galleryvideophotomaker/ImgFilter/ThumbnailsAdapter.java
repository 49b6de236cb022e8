/*
 * Shows each ThumbnailItem's bitmap in a thumbnaillistitem view and turns a tap on it into a
 * ThumbnailCallback.onThumbnailClick call. The adapter keeps the caller's list itself, so later
 * changes to that list appear only after the caller notifies the adapter.
 */
package com.telvebex.galleryvideophotomaker.ImgFilter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvebex.galleryvideophotomaker.R;

import java.util.List;

/**
 * The filter strip: one preview per item; a tap reports the item's filter and its position.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder> {

    private final List<ThumbnailItem> dataSet;
    private final ThumbnailCallback thumbnailCallback;

    public ThumbnailsAdapter(List<ThumbnailItem> dataSet, ThumbnailCallback thumbnailCallback) {
        this.dataSet = dataSet;
        this.thumbnailCallback = thumbnailCallback;
    }

    @Override
    public ThumbnailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.thumbnaillistitem, viewGroup, false);
        return new ThumbnailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbnailsViewHolder holder, int i) {
        holder.thumbnail.setImageBitmap(dataSet.get(i).image);
        // A new listener is set at each bind and replaces the one left from the holder's earlier
        // item.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of taken from i, because after inserts
                // or removals the holder may stand for another index. NO_POSITION means the holder
                // is being removed, and the tap is then ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    thumbnailCallback.onThumbnailClick(dataSet.get(position).filter, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ThumbnailsViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }
}
