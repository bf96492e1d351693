// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: only the members this app calls.
package com.chad.library.adapter.base.entity;

/**
 * A row of a {@link com.chad.library.adapter.base.BaseMultiItemQuickAdapter}: its type picks the layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
