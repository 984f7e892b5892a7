/*
 * Defers a call that takes a captured String key and a Long, which may be null because it is
 * boxed, chosen by selector. Cases 0 and 1 pass the Long first and the key second, while the
 * default passes the key first, so argument order differs by target.
 */
package app.lookup;

import com.braze.storage.i2_2;

import kotlin.jvm.functions.Function0;

public final class StringLongLookup implements Function0 {
	public final int  selector;
	public final Long timestamp;
	public final String key;

	public StringLongLookup(String str, Long l, int i) {
		this.selector = i;
		this.key    = str;
		this.timestamp = l;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				String key = this.key;
				return com.braze.storage.PushDeliveryDataStoreProvider$Companion.b(timestamp, key);
			case 1:
				String key2 = this.key;
				return com.braze.storage.PushMaxDataStoreProvider$Companion.a(timestamp, key2);
			default:
				return i2_2.a(this.key, timestamp);
		}
	}
}
