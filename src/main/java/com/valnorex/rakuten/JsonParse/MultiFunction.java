/*
 * Function whose behaviour depends on kind: 0 turns an ArrayList into
 * ResponseServiceOthers.OtherData through fromList, and every other kind returns the argument's
 * legacy unredacted protobuf text form.
 */
package com.valnorex.rakuten.JsonParse;

import com.google.protobuf.LegacyUnredactedTextFormat;

import java.util.ArrayList;
import java.util.function.Function;

public final class MultiFunction implements Function {
    public final int kind;

    public MultiFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object arg0) {
        switch (this.kind) {
            case 0:
                return ResponseServiceOthers.OtherData.fromList((ArrayList) arg0);
            default:
                return LegacyUnredactedTextFormat.legacyUnredactedStringValueOf(arg0);
        }
    }
}
