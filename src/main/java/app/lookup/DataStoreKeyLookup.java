/*
 * Defers one of two static calls on ServerConfigDataStoreProvider$Companion for a captured
 * DataStoreKey. Selector 0 runs g, any other value runs c, and the result comes back as Object.
 */
package app.lookup;

import com.braze.enums.DataStoreKey;
import com.braze.storage.ServerConfigDataStoreProvider$Companion;

import kotlin.jvm.functions.Function0;

public final class DataStoreKeyLookup implements Function0 {
	public final int          selector;
	public final DataStoreKey dataStoreKey;

	public DataStoreKeyLookup(DataStoreKey dataStoreKey, int i) {
		this.selector = i;
		this.dataStoreKey = dataStoreKey;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return ServerConfigDataStoreProvider$Companion.g(dataStoreKey);
			default:
				return ServerConfigDataStoreProvider$Companion.c(dataStoreKey);
		}
	}
}
