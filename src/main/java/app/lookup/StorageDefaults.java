/*
 * Bundles thirty no-argument static calls from server-config, session, trigger and several other
 * storage classes into one Function0 chosen by an int selector. The choice is fixed at
 * construction, but the work happens at each invocation: invoke() runs the selected call every
 * time and returns the result as Object.
 */
package app.lookup;

import com.braze.storage.ServerConfigDataStoreProvider$Companion;
import com.braze.storage.SessionStorageDataStoreProvider$Companion;
import com.braze.storage.TriggerDataStoreProvider$Companion;
import com.braze.storage.a2_2;
import com.braze.storage.b1_2;
import com.braze.storage.b3_2;
import com.braze.storage.g0_2;

import kotlin.jvm.functions.Function0;

public final class StorageDefaults implements Function0 {
	/**
	 * Listed cases run from 0 to 28, and anything else, including negative values, runs g0_2.a().
	 */
	public final int selector;

	public StorageDefaults(int i) {
		this.selector = i;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return ServerConfigDataStoreProvider$Companion.a();
			case 1:
				return ServerConfigDataStoreProvider$Companion.d();
			case 2:
				return ServerConfigDataStoreProvider$Companion.e();
			case 3:
				return SessionStorageDataStoreProvider$Companion.d();
			case 4:
				return SessionStorageDataStoreProvider$Companion.b();
			case 5:
				return TriggerDataStoreProvider$Companion.e();
			case 6:
				return TriggerDataStoreProvider$Companion.i();
			case 7:
				return TriggerDataStoreProvider$Companion.h();
			case 8:
				return TriggerDataStoreProvider$Companion.g();
			case 9:
				return TriggerDataStoreProvider$Companion.d();
			case 10:
				return TriggerDataStoreProvider$Companion.c();
			case 11:
				return TriggerDataStoreProvider$Companion.j();
			case 12:
				return a2_2.a();
			case 13:
				return a2_2.b();
			case 14:
				return a2_2.c();
			case 15:
				return com.braze.storage.b_2.b();
			case 16:
				return b1_2.b();
			case 17:
				return b1_2.c();
			case 18:
				return b1_2.a();
			// Cases 19 through 28 all call b3_2, each through a different method, so renumbering
			// here changes which b3_2 method a given selector reaches.
			case 19:
				return b3_2.S();
			case 20:
				return b3_2.Q();
			case 21:
				return b3_2.R();
			case 22:
				return b3_2.T();
			case 23:
				return b3_2.x();
			case 24:
				return b3_2.h();
			case 25:
				return b3_2.b();
			case 26:
				return b3_2.c();
			case 27:
				return b3_2.O();
			case 28:
				return b3_2.P();
			// This g0_2.a takes no argument, unlike the message-taking g0_2.a called in
			// StorageInitializers case 0.
			default:
				return g0_2.a();
		}
	}
}
