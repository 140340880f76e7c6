package com.to.aboomy.banner;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for com.to.aboomy:banner 3.1.x (support flavour), which no Maven repository serves.
 * Builds the page view of one item given to {@link Banner#setPages}.
 */
public interface HolderCreator {

    View createView(Context context, int index, Object o);
}
