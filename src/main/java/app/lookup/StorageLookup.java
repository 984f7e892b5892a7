/*
 * Defers one of two static b_2 calls on a captured b_2 instance. Selector 0 runs b_2.a and any
 * other value runs b_2.b.
 */
package app.lookup;

import kotlin.jvm.functions.Function0;

public final class StorageLookup implements Function0 {
	public final com.braze.storage.b_2     storage;
	public final int selector;

	public StorageLookup(com.braze.storage.b_2 storage, int i) {
		this.selector = i;
		this.storage = storage;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return com.braze.storage.b_2.a(storage);
			default:
				return com.braze.storage.b_2.b(storage);
		}
	}
}
