/*
 * Defers one of two calls on a captured Set. Selector 0 runs
 * SdkMetadataDataStoreProvider$Companion.b and any other value runs h0_2.a.
 */
package app.lookup;

import com.braze.managers.h0_2;
import com.braze.storage.SdkMetadataDataStoreProvider$Companion;

import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class SetLookup implements Function0 {
	public final Set keys;

	public final int selector;

	public SetLookup(Set set, int i) {
		this.selector = i;
		this.keys = set;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return SdkMetadataDataStoreProvider$Companion.b(keys);
			default:
				return h0_2.a(keys);
		}
	}
}
