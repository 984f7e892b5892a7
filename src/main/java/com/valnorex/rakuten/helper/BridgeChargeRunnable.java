/*
 * Runnable that picks its action from kind: 0 passes target, as a BridgeHelper, to
 * BridgeHelper.handlePostedTask; any other value calls success() on target as a
 * ChargeHelperCallback.
 */
package com.valnorex.rakuten.helper;

public final class BridgeChargeRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public BridgeChargeRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BridgeHelper.handlePostedTask((BridgeHelper) this.target);
                return;
            default:
                ((ChargeHelper.ChargeHelperCallback) this.target).success();
                return;
        }
    }
}
