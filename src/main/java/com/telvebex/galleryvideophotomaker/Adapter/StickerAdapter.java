/*
 * Shows sticker images in a RecyclerView and hands the tapped sticker's string to the host, which
 * must implement AdapterstickerCallback. One constructor turns an array of drawable resource ids
 * into android.resource Uri strings; the other takes a list of image strings. Both fill alString,
 * the only data that binding, counting and clicks read. Glide loads each row's image
 * asynchronously behind a placeholder.
 */
package com.telvebex.galleryvideophotomaker.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.telvebex.galleryvideophotomaker.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ReyclerViewHolder> {

    private int[] items;
    private LayoutInflater layoutInflater;
    private Context context;
    private StickerAdapter.AdapterstickerCallback mAdapterCallback;
    ArrayList<String> alString;


    public StickerAdapter(Context context, int[] items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        // Each resource id is shown and handed back as its android.resource Uri.
        this.alString = new ArrayList<>();
        for (int item : items) {
            alString.add("android.resource://" + context.getPackageName() + "/" + item);
        }

        try {
            mAdapterCallback = ((StickerAdapter.AdapterstickerCallback) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    /**
     * The caller's list is stored as given, without a copy. Rows reflect later changes to it, but
     * only after the caller notifies this adapter.
     */
    public StickerAdapter(Context context, ArrayList<String> al) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.alString = al;

        try {
            mAdapterCallback = ((StickerAdapter.AdapterstickerCallback) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @Override
    public StickerAdapter.ReyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = layoutInflater.inflate(R.layout.listitemsticker, viewGroup, false);

        return new ReyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerAdapter.ReyclerViewHolder viewHolder, final int i) {

        // The progress bar is hidden as soon as a row is bound; Glide's placeholder stands in
        // while the image loads.
        viewHolder.progressBar.setVisibility(View.GONE);

        // Glide.with(context) ties the request to that context's lifecycle. Glide drops the
        // request if the context finishes, and shows the placeholder until the image arrives.
        Glide.with(context).load(alString.get(i)).placeholder(R.drawable.placeholder).into(viewHolder.imgShape);

        viewHolder.imgShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Hands back the same string that was loaded for this row. For rows built from
                    // resource ids, that is the android.resource Uri rather than the raw id.
                    mAdapterCallback.onMethodCallbackforsticker(alString.get(i));
                } catch (ClassCastException ex) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {


        // The count comes from alString under both constructors, so the row count always matches
        // what onBindViewHolder can index.
        return alString.size();
    }

    public interface AdapterstickerCallback {

        void onMethodCallbackforsticker(String str);

    }

    class ReyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgShape;

        ProgressBar progressBar;

        private ReyclerViewHolder(View view) {
            super(view);
            imgShape = view.findViewById(R.id.imgShape);

            progressBar = view.findViewById(R.id.progressBar);


        }
    }
}
