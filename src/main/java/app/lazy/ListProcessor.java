/*
 * Defers one of nine static calls that each take the same captured ArrayList, chosen by the
 * selector. invoke() runs that call and returns its result.
 */
package app.lazy;

import com.braze.communication.f_2;
import com.braze.managers.BrazeGeofenceManager;
import com.braze.managers.j_2;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class ListProcessor implements Function0 {

	/**
	 * 0 through 7 pick a listed case, and every other value runs com.braze.managers.k0_2.a.
	 */
	public final int selector;

	public final ArrayList items;

	public ListProcessor(ArrayList arrayList, int i) {
		this.selector = i;
		this.items = arrayList;
	}

	/**
	 * The list is passed as the same reference held since construction, so changes made to it
	 * before invoke() are what the target receives.
	 */
	public final Object invoke() {
		switch (selector) {
			case 0:
				return f_2.a(items);
			case 1:
				return com.braze.storage.BannersDataStoreProvider$Companion.d(items);
			case 2:
				return com.braze.storage.ContentCardsDataStoreProvider$Companion.h(items);
			case 3:
				return com.braze.storage.TriggerDataStoreProvider$Companion.a(items);
			case 4:
				return com.braze.triggers.managers.f_2.d(items);
			case 5:
				return BrazeGeofenceManager.c(items);
			case 6:
				return j_2.a(items);
			case 7:
				return j_2.c(items);
			default:
				return com.braze.managers.k0_2.a(items);
		}
	}
}
