package com.huawei.accessory.data.listener;

import java.util.ArrayList;

/**
 * Receives the changes of a list kept by a manager: one item changed (with the kind of change),
 * removed or moved, or the whole list refreshed.
 *
 * @param <T> the item type
 */
public interface DataChangeListener<T> {
    /**
     * One item changed.
     *
     * @param item the item
     * @param type what changed, as the manager numbers it
     */
    void onItemChanged(T item, int type);

    /**
     * One item left the list.
     *
     * @param item the item
     */
    void onItemRemoved(T item);

    /**
     * One item moved.
     *
     * @param item     the item
     * @param position its new position
     */
    void onItemMoved(T item, int position);

    /**
     * The whole list was rebuilt.
     *
     * @param list the new list
     */
    void onListRefreshed(ArrayList<T> list);
}
