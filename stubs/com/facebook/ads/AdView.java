/*
 * Stand-in for the ads SDK, which no registry serves; ad services are not rebuilt. There is no ad
 * server here: nothing is ever loaded, a banner stays an empty view and a load reports an error.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner: an empty view, as no ad ever loads into it. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
