/*
 * Shows an array of color ints as a RecyclerView list of swatches and reports which one was
 * tapped. The constructor requires the context to implement AdapterCallback and fails at once
 * otherwise. onBindViewHolder paints each swatch and sends its click to oncolorCallback, and
 * getItemCount makes the row count equal the array length.
 */
package com.telvebex.galleryvideophotomaker.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvebex.galleryvideophotomaker.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ReyclerViewHolder> {

    private int[] items;
    private LayoutInflater layoutInflater;
    private Context context;
    private ColorPickerAdapter.AdapterCallback mAdapterCallback;


    /**
     * The context is used to inflate rows and is also kept as the click receiver, so it must
     * implement AdapterCallback. Any other Context is rethrown as a ClassCastException with a
     * clearer message.
     */
    public ColorPickerAdapter(Context context, int[] items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;

        try {
            mAdapterCallback = ((ColorPickerAdapter.AdapterCallback) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @Override
    public ColorPickerAdapter.ReyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = layoutInflater.inflate(R.layout.colorlistitem, viewGroup, false);

        return new ReyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorPickerAdapter.ReyclerViewHolder viewHolder, final int i) {

        // The first entry stands for "no color".
        if (i == 0) {
            viewHolder.cardfont.setBackgroundResource(R.mipmap.transparentimg);
        } else {
            // items[i] is drawn directly as an ARGB color, so items[0] is never shown as a color.
            // For example, items[2] = 0xFF00FF00 paints an opaque green swatch.
            viewHolder.cardfont.setBackgroundColor(items[i]);
        }

        viewHolder.cardfont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Reports the position i captured when the row was bound, not items[i].
                    // Tapping the transparent first swatch therefore reports 0.
                    mAdapterCallback.oncolorCallback(i);
                } catch (ClassCastException ex) {
                }
            }
        });


    }

    @Override
    public int getItemCount() {

        return items.length;
    }

    public interface AdapterCallback {

        void oncolorCallback(int position);

    }

    class ReyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView cardfont;

        private ReyclerViewHolder(View view) {
            super(view);
            cardfont = view.findViewById(R.id.cardfont);

        }
    }
}
