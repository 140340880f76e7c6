package com.to.aboomy.banner;

import android.view.View;

/**
 * Stand-in for com.to.aboomy:banner 3.1.x (support flavour), which no Maven repository serves.
 * A tap on a page; position is the index of the item in the list given to setPages.
 */
public interface OnPageClickListener {

    void onPageClick(View view, int position);
}
