/*
 * Defers a keyed Boolean store call. Selector 0 targets the banners companion and any other value
 * targets the feature-flags companion, each receiving the key first and the flag second.
 */
package app.lookup;

import kotlin.jvm.functions.Function0;

public final class BooleanFlagLookup implements Function0 {
	public final int     selector;
	public final Boolean flag;
	public final String  key;

	public BooleanFlagLookup(Boolean bool, String str, int i) {
		this.selector = i;
		this.flag   = bool;
		this.key    = str;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				Boolean flag = this.flag;
				return com.braze.storage.BannersDataStoreProvider$Companion.b(key, flag);
			default:
				Boolean flag2 = this.flag;
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.g(key, flag2);
		}
	}
}
