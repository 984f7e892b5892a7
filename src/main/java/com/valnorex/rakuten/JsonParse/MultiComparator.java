/*
 * Provides one Comparator class that serves several unrelated orderings, choosing the rule from
 * the kind fixed at construction. Each branch casts both arguments to its own element type and
 * hands them to a static helper, except kind 3, which compares byte arrays inline. Callers must
 * pair a kind with elements of the matching type, since a mismatch fails with ClassCastException
 * on the first compare.
 */
package com.valnorex.rakuten.JsonParse;

import com.braze.models.cards.Card;
import com.braze.ui.contentcards.BrazeContentCardUtils;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashreport.CrashHandler;
import com.facebook.internal.instrument.errorreport.ErrorReportData;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

public final class MultiComparator implements Comparator {
    /**
     * Selects the branch in compare; any value outside 0 to 7, negatives included, falls through
     * to the Card ordering.
     */
    public final int kind;

    public MultiComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0:
                return BannerList.compareProductIdx((BannerList) arg0, (BannerList) arg1);
            case 1:
                return CrashlyticsReportPersistence.d((File) arg0, (File) arg1);
            case 2:
                return CrashlyticsReportPersistence.c((File) arg0, (File) arg1);
            case 3: {
                // Shorter arrays first; equal lengths compare byte by byte
                byte[] a = (byte[]) arg0;
                byte[] b = (byte[]) arg1;
                if (a.length == b.length) {
                    for (int i = 0; i < a.length; i++) {
                        if (a[i] != b[i]) {
                            // Bytes are signed, so 0x80 counts as -128; for {1, 2} against {1, 5}
                            // the result is 2 - 5 = -3.
                            return a[i] - b[i];
                        }
                    }
                    return 0;
                }
                // For lengths 2 and 5 this gives -3, so the shorter array sorts first whatever its
                // content.
                return a.length - b.length;
            }
            case 4:
                return ANRHandler.a((InstrumentData) arg0, (InstrumentData) arg1);
            case 5:
                return ((CrashHandler.Companion) null).b((InstrumentData) arg0, (InstrumentData) arg1);
            case 6:
                return ErrorReportHandler.c((ErrorReportData) arg0, (ErrorReportData) arg1);
            case 7:
                return com.braze.triggers.utils.b_2.a((com.braze.triggers.actions.a_2) arg0,
                        (com.braze.triggers.actions.a_2) arg1);
            default:
                return BrazeContentCardUtils.b((Card) arg0, (Card) arg1);
        }
    }
}
