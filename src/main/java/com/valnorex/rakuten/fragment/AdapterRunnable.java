/*
 * Wraps one of two static adapter calls in a Runnable. Kind 0 calls runUpdateData, and any other
 * value calls notifyAdapterDataChanged.
 */
package com.valnorex.rakuten.fragment;

public final class AdapterRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public AdapterRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                // target must match the type each branch casts to, or run throws
                // ClassCastException.
                Fragment_Game.CustomFragmentPagerAdapter.runUpdateData((Fragment_Game.CustomFragmentPagerAdapter)this.target);
                break;
            default:
                Fragment_Game_CategoryList.notifyAdapterDataChanged((Fragment_Game_CategoryList)this.target);
        }

    }
}
