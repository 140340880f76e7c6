package com.pelbelia.common.interfaces;

/**
 * Click on a list row: the row's bean and its position in the list.
 */
public interface OnItemClickListener<T> {

    void onItemClick(T bean, int position);

    void onItemLongClick(T bean, int position);
}
