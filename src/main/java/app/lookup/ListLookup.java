/*
 * Defers one of seven operations on a captured List, picked by selector. Six of them pass the list
 * to a static call, while selector 5 hands back the list itself.
 */
package app.lookup;

import com.braze.managers.h0_2;
import com.braze.managers.v0_2;
import com.braze.storage.SdkMetadataDataStoreProvider$Companion;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ListLookup implements Function0 {
	public final List items;

	public final int selector;

	public ListLookup(List list, int i) {
		this.selector = i;
		this.items = list;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return SdkMetadataDataStoreProvider$Companion.e(items);
			case 1:
				return com.braze.triggers.managers.f_2.b(items);
			case 2:
				return com.braze.triggers.managers.f_2.c(items);
			case 3:
				return h0_2.a(items);
			case 4:
				return v0_2.a(items);
			case 5:
				// Returns the captured reference unchanged, so the caller receives the same list
				// object given at construction.
				return items;
			default:
				return com.braze.models.outgoing.e_2.a(items);
		}
	}
}
