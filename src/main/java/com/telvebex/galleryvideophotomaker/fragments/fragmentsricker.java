package com.telvebex.galleryvideophotomaker.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvebex.galleryvideophotomaker.Adapter.StickerAdapter;
import com.telvebex.galleryvideophotomaker.Constant;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.model.wallpaper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the sticker URLs of one wallpaper entry in a three-column grid. The lint check is
 * suppressed because of the constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class fragmentsricker extends Fragment {

    ArrayList<wallpaper> emojilist=new ArrayList<>();
    RecyclerView Rvstickerlist;

    // The system re-creates a page through this one after the activity is re-created.
    public fragmentsricker() {
        this(Constant.emojilist);
    }

    @SuppressLint("ValidFragment")
    public fragmentsricker(ArrayList<wallpaper> emojilist) {
        this.emojilist = emojilist;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_tab1, container, false);
        // Needs a "position" argument, which must index into emojilist the first time.
        int postion = getArguments().getInt("position");
        // The page's images are kept in its arguments, so a page restored in a new process, before
        // the catalogue is fetched again, still shows them.
        if (postion < emojilist.size()) {
            getArguments().putString("images", emojilist.get(postion).images);
        }

        ArrayList<String> listloaded=new ArrayList<>();
        try {
            // images must be a JSON array of objects that each hold "url". On a parse error the
            // URLs read before the failure are still shown.
            JSONArray images=new JSONArray(getArguments().getString("images", "[]"));
            for (int i=0;i<images.length();i++){
                listloaded.add(images.getJSONObject(i).getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rvstickerlist=view.findViewById(R.id.Rvthumbnails);
        Rvstickerlist.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Item changes never resize the RecyclerView itself, so layout can skip remeasuring it.
        Rvstickerlist.setHasFixedSize(true);
        Rvstickerlist.setAdapter(new StickerAdapter(getActivity(),listloaded));
        return view;
    }
}
