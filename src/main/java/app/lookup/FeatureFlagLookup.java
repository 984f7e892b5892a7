/*
 * Defers one of five static calls on a captured FeatureFlag, picked by selector. 0 goes to the
 * feature-flags store companion, 1 to 3 go to FeatureFlag.e, c and b, and any other value goes to
 * FeatureFlag.a.
 */
package app.lookup;

import com.braze.models.FeatureFlag;

import kotlin.jvm.functions.Function0;

public final class FeatureFlagLookup implements Function0 {
	public final int         selector;
	public final FeatureFlag flag;

	public FeatureFlagLookup(FeatureFlag featureFlag, int i) {
		this.selector = i;
		this.flag   = featureFlag;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.b(flag);
			case 1:
				return FeatureFlag.e(flag);
			case 2:
				return FeatureFlag.c(flag);
			case 3:
				return FeatureFlag.b(flag);
			default:
				return FeatureFlag.a(flag);
		}
	}
}
