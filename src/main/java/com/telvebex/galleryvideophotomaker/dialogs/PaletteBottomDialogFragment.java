/*
 * Shows a bottom sheet with a media item's name and display path above a vertical list of colour
 * swatches. The Media travels as a Gson JSON string in the fragment arguments and is parsed back
 * in onCreateView. The palette comes from the shared application instance, not from the arguments.
 * onViewCreated binds the views, fills the title and path, then copies the palette's swatches into
 * the list that the adapter reads.
 */
package com.telvebex.galleryvideophotomaker.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.data.Media;

import java.util.ArrayList;
import java.util.List;

public class PaletteBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * Parsed from the arguments in onCreateView; it stays null when there are no arguments, and
     * updateViews then leaves both text views untouched.
     */
    private Media media;
    private Palette palette;
    /**
     * PaletteAdapter reads this list directly. It is refilled in place, so it starts empty and
     * stays empty when no palette is available.
     */
    private List<Palette.Swatch> swatches = new ArrayList<>();

    private RecyclerView rvPalette;
    private TextView tvTitle, tvPath;

    private PaletteAdapter paletteAdapter;

    /**
     * Serializing to JSON lets the Media sit as a plain string in the arguments Bundle, which is
     * kept when the fragment is recreated.
     */
    public static PaletteBottomDialogFragment newInstance(Media media) {

        PaletteBottomDialogFragment paletteBottomDialogFragment = new PaletteBottomDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("media", new Gson().toJson(media));
        paletteBottomDialogFragment.setArguments(bundle);

        return paletteBottomDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getArguments() != null)
            media = new Gson().fromJson(getArguments().getString("media"), Media.class);

        return inflater.inflate(R.layout.frag_palette_bottom_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read from the application singleton each time the view is created, so a palette must be
        // stored there before the sheet appears; a null value leaves the list empty.
        palette = MyApp.getInstance().getPalette();

        // initViews must run first, because updateViews and the adapter use the views it looks up.
        initViews(view);
        updateViews();
        setListeners();

        generatePalettes();
    }

    private void generatePalettes() {

        if (palette != null) {
            // Clearing first keeps repeated calls from appending duplicate swatches.
            swatches.clear();
            swatches.addAll(palette.getSwatches());
        }
    }

    private void updateViews() {

        if (media != null) {
            tvTitle.setText(media.getName());
            tvPath.setText(media.getDisplayPath());
        }
    }

    private void initViews(View view) {
        rvPalette = view.findViewById(R.id.rvPalette);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvPath = view.findViewById(R.id.tvPath);

        paletteAdapter = new PaletteAdapter();
        rvPalette.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPalette.setAdapter(paletteAdapter);
    }

    private void setListeners() {

    }

    private class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteHolder> {

        @NonNull
        @Override
        public PaletteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_palette, parent, false);
            return new PaletteHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PaletteHolder holder, int position) {

            // Each row shows one swatch: its background takes the swatch colour and its text takes
            // the title text colour that Palette picks to contrast with that colour.
            Palette.Swatch swatch = swatches.get(position);
            if (swatch != null) {
                holder.tvColor.setBackgroundColor(swatch.getRgb());
                holder.tvColor.setTextColor(swatch.getTitleTextColor());
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the swatch list, so there are no rows until generatePalettes
            // has copied swatches in.
            return swatches.size();
        }

        class PaletteHolder extends RecyclerView.ViewHolder {

            TextView tvColor;

            PaletteHolder(@NonNull View itemView) {
                super(itemView);

                tvColor = itemView.findViewById(R.id.tvColor);
            }
        }
    }
}
