/*
 * Lists font file names as rows of sample text, each drawn in its own typeface loaded from the
 * assets "fonts/" folder, and reports the tapped position to the host. The constructor requires
 * the host context to implement AdapterCallback. getItemCount treats a null items array as an
 * empty list, so onBindViewHolder is never asked for a row in that case.
 */
package com.telvebex.galleryvideophotomaker.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.R;

public class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.ReyclerViewHolder> {

    private String[] items;
    private Context context;
    private LayoutInflater layoutInflater;
    private AdapterCallback mAdapterCallback;

    /**
     * The context is used for inflation and asset access, and is also kept as the callback. A
     * context that is not an AdapterCallback fails here rather than on the first tap.
     */
    public FontPickerAdapter(Context context, String[] items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;

        try {
            mAdapterCallback = ((AdapterCallback) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @Override
    public ReyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = layoutInflater.inflate(R.layout.fontlistitem, viewGroup, false);

        return new ReyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReyclerViewHolder viewHolder, final int i) {


        // Each entry is a file name relative to assets/fonts, so items[i] = "b.ttf" loads
        // "fonts/b.ttf". A new Typeface is created on every bind, including when a recycled row is
        // bound again.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + items[i]);
        viewHolder.txtfont.setTypeface(font);
        viewHolder.txtfont.setVisibility(View.VISIBLE);
        // Row 1 is drawn at size 13 and every other row at 25. Both branches set the size because
        // a recycled view keeps the size from its previous row.
        if (i == 1) {
            viewHolder.txtfont.setTextSize(13);

        } else {
            viewHolder.txtfont.setTextSize(25);

        }
        viewHolder.txtfont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Sends the bound position i, not the font name, so the receiver gets an index
                    // into the same items array.
                    mAdapterCallback.onMethodCallback(i);
                } catch (ClassCastException ex) {
                }
            }
        });


    }

    @Override
    public int getItemCount() {

        if (items == null) {
            return 0;

        } else {
            return items.length;
        }

    }

    public interface AdapterCallback {

        void onMethodCallback(int position);

    }

    class ReyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView txtfont;

        private ReyclerViewHolder(View view) {
            super(view);
            txtfont = view.findViewById(R.id.app_name);
        }
    }
}
