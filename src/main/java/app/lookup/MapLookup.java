/*
 * Defers one of seven static calls that each receive the same captured LinkedHashMap. Selectors 0
 * through 5 name a target, and every other value goes to com.braze.triggers.managers.h.a. The map
 * is held by reference, so entries added after construction are seen at invoke() time.
 */
package app.lookup;

import com.braze.storage.PushDeliveryDataStoreProvider$Companion;
import com.braze.storage.PushMaxDataStoreProvider$Companion;
import com.braze.storage.SessionStorageDataStoreProvider$Companion;
import com.braze.storage.i2_2;
import com.braze.storage.l1_2;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class MapLookup implements Function0 {
	/**
	 * Declared as LinkedHashMap, so each target receives a map that iterates in insertion order.
	 */
	public final LinkedHashMap values;

	public final int selector;

	public MapLookup(LinkedHashMap linkedHashMap, int i) {
		this.selector = i;
		this.values = linkedHashMap;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return PushDeliveryDataStoreProvider$Companion.d(values);
			case 1:
				return PushMaxDataStoreProvider$Companion.c(values);
			case 2:
				return SessionStorageDataStoreProvider$Companion.c(values);
			case 3:
				return i2_2.a(values);
			case 4:
				return l1_2.a(values);
			case 5:
				return com.braze.triggers.managers.f_2.a(values);
			default:
				return com.braze.triggers.managers.h.a(values);
		}
	}
}
