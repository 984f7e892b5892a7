/*
 * Supplier whose result depends on kind: 0 returns a new empty ArrayList on each call, and any
 * other kind returns ProtobufToStringOutput.a().
 */
package com.valnorex.rakuten.JsonParse;

import com.google.protobuf.ProtobufToStringOutput;

import java.util.ArrayList;
import java.util.function.Supplier;

public final class MultiSupplier implements Supplier {
    public final int kind;

    public MultiSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return new ArrayList();
            default:
                return ProtobufToStringOutput.a();
        }
    }
}
