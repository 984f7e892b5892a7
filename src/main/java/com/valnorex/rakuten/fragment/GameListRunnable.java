/*
 * Defers the resize of one list item. Kind 0 passes the adapter and item to resizeBannerItem, and
 * any other kind passes them to resizeGridItem.
 */
package com.valnorex.rakuten.fragment;

import androidx.recyclerview.widget.RecyclerView;

public final class GameListRunnable implements Runnable {
    /**
     * Held as the base ViewHolder type; run passes it on uncast.
     */
    public final RecyclerView.ViewHolder item;
    public final Fragment_Game_CategoryList.Adapter_GameList adapter;
    public final int kind;

    public GameListRunnable(Fragment_Game_CategoryList.Adapter_GameList adapter, RecyclerView.ViewHolder item, int kind){
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Fragment_Game_CategoryList.Adapter_GameList.resizeBannerItem(adapter, item);
                break;
            default:
                Fragment_Game_CategoryList.Adapter_GameList.resizeGridItem(adapter, item);
        }
    }
}
