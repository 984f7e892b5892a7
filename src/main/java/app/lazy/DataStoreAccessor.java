/*
 * Packs thirty no-argument static calls behind Kotlin's Function0, so a caller can pass a deferred
 * call around as a value. The int given at construction picks which call runs. Nothing is computed
 * when the object is built. Each invoke() runs the chosen static method again and returns its
 * result as Object, and this class keeps no cached value.
 */
package app.lazy;

import com.braze.communication.e_2;
import com.braze.communication.g_2;

import kotlin.jvm.functions.Function0;

public final class DataStoreAccessor implements Function0 {
	/**
	 * Fixed at construction. Values 0 through 28 pick a listed case, and any other int, negative
	 * or above 28, falls to the default branch.
	 */
	public final int selector;

	public DataStoreAccessor(int i) {
		this.selector = i;
	}

	/**
	 * Example: selector 13 returns DataStoreProvider.k(), while selector 29 and selector -1 both
	 * return ServerConfigDataStoreProvider$Companion.b(). The result is typed Object, so callers
	 * must cast it to whatever the chosen method yields.
	 */
	public final Object invoke() {
		switch (selector) {
			case 0:
				return e_2.b();
			case 1:
				return g_2.a();
			case 2:
				return g_2.b();
			case 3:
				return com.braze.storage.BannersDataStoreProvider$Companion.g();
			case 4:
				return com.braze.storage.BannersDataStoreProvider$Companion.i();
			case 5:
				return com.braze.storage.BannersDataStoreProvider$Companion.f();
			case 6:
				return com.braze.storage.BannersDataStoreProvider$Companion.c();
			case 7:
				return com.braze.storage.BannersDataStoreProvider$Companion.e();
			case 8:
				return com.braze.storage.ContentCardsDataStoreProvider$Companion.g();
			case 9:
				return com.braze.storage.ContentCardsDataStoreProvider$Companion.f();
			case 10:
				return com.braze.storage.ContentCardsDataStoreProvider$Companion.e();
			case 11:
				return com.braze.storage.ContentCardsDataStoreProvider$Companion.c();
			case 12:
				return com.braze.storage.ContentCardsDataStoreProvider$Companion.d();
			case 13:
				return com.braze.storage.DataStoreProvider.k();
			case 14:
				return com.braze.storage.EventDuplicationValidatorDataStoreProvider$Companion.b();
			case 15:
				return com.braze.storage.EventDuplicationValidatorDataStoreProvider$Companion.a();
			case 16:
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.h();
			case 17:
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.a();
			case 18:
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.d();
			case 19:
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.e();
			case 20:
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.j();
			case 21:
				return com.braze.storage.FeatureFlagsDataStoreProvider$Companion.c();
			case 22:
				return com.braze.storage.PushDeliveryDataStoreProvider$Companion.a();
			case 23:
				return com.braze.storage.PushDeliveryDataStoreProvider$Companion.c();
			case 24:
				return com.braze.storage.PushMaxDataStoreProvider$Companion.b();
			case 25:
				return com.braze.storage.PushMaxDataStoreProvider$Companion.d();
			case 26:
				return com.braze.storage.SdkMetadataDataStoreProvider$Companion.d();
			case 27:
				return com.braze.storage.SdkMetadataDataStoreProvider$Companion.a();
			case 28:
				return com.braze.storage.SdkMetadataDataStoreProvider$Companion.c();
			// An out-of-range selector runs this call instead of throwing, so adding a case means
			// giving it a new number below this branch.
			default:
				return com.braze.storage.ServerConfigDataStoreProvider$Companion.b();
		}
	}
}
