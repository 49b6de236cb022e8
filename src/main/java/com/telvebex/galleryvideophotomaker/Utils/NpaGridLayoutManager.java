package com.telvebex.galleryvideophotomaker.Utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid layout manager without predictive item animations. The timeline lists are rebuilt on a
 * worker thread and notified afterwards, which predictive animations would report as an
 * inconsistency.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
