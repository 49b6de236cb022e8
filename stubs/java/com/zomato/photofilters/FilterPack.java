// Stand-in for com.zomato.photofilters.FilterPack of the photofilters library (not served by the
// registry): the list of ready-made filters, the plain (unchanged) one first.
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {

    private FilterPack() {
    }

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter());

        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0f);
        filters.add(new Filter(grey.getArray()));

        ColorMatrix sepia = new ColorMatrix();
        sepia.setSaturation(0f);
        ColorMatrix brown = new ColorMatrix();
        brown.setScale(1.07f, 0.95f, 0.78f, 1f);
        sepia.postConcat(brown);
        filters.add(new Filter(sepia.getArray()));

        ColorMatrix warm = new ColorMatrix();
        warm.setScale(1.12f, 1.02f, 0.85f, 1f);
        filters.add(new Filter(warm.getArray()));

        ColorMatrix cool = new ColorMatrix();
        cool.setScale(0.88f, 0.98f, 1.15f, 1f);
        filters.add(new Filter(cool.getArray()));

        ColorMatrix vivid = new ColorMatrix();
        vivid.setSaturation(1.6f);
        filters.add(new Filter(vivid.getArray()));

        filters.add(new Filter(contrast(1.35f, 0f)));
        filters.add(new Filter(contrast(0.75f, 20f)));
        filters.add(new Filter(contrast(1f, 35f)));

        filters.add(new Filter(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
        return filters;
    }

    /** Scales each colour about mid-grey by the factor, then adds the offset. */
    private static float[] contrast(float factor, float offset) {
        float t = 128f * (1f - factor) + offset;
        return new float[]{
                factor, 0, 0, 0, t,
                0, factor, 0, 0, t,
                0, 0, factor, 0, t,
                0, 0, 0, 1, 0};
    }
}
