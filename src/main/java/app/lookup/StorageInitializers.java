/*
 * Maps an int selector to one of thirty static calls in the storage package and defers each behind
 * Function0. Each new invoke() repeats the call, and this object keeps no result.
 */
package app.lookup;

import com.braze.storage.g0_2;
import com.braze.storage.h3_2;
import com.braze.storage.i2_2;
import com.braze.storage.k1_2;
import com.braze.storage.l1_2;
import com.braze.storage.m2_2;
import com.braze.storage.n3_2;
import com.braze.storage.p2;
import com.braze.storage.t0_2;
import com.braze.storage.u0;

import kotlin.jvm.functions.Function0;

public final class StorageInitializers implements Function0 {
	public final int selector;

	public StorageInitializers(int i) {
		this.selector = i;
	}

	/**
	 * Example: selector 15 runs n3_2.k() and selector 19 runs n3_2.f().
	 */
	public final Object invoke() {
		switch (selector) {
			case 0:
				// This is the only case that passes an argument: a fixed message string given to a
				// g0_2.a overload distinct from the no-argument one reached by StorageDefaults.
				return g0_2.a("Failed to read all data from DataStore");
			case 1:
				return h3_2.d();
			case 2:
				return h3_2.a();
			case 3:
				return h3_2.b();
			case 4:
				return i2_2.a();
			case 5:
				return i2_2.b();
			case 6:
				return i2_2.c();
			case 7:
				return i2_2.d();
			case 8:
				return k1_2.e();
			case 9:
				return k1_2.d();
			case 10:
				return k1_2.b();
			case 11:
				return k1_2.a();
			case 12:
				return l1_2.a();
			case 13:
				return l1_2.b();
			case 14:
				return m2_2.c();
			case 15:
				return n3_2.k();
			case 16:
				return n3_2.i();
			case 17:
				return n3_2.d();
			case 18:
				return n3_2.e();
			case 19:
				return n3_2.f();
			case 20:
				return com.braze.storage.p_2.b();
			case 21:
				return com.braze.storage.p_2.d();
			case 22:
				return com.braze.storage.p_2.e();
			case 23:
				return p2.a();
			case 24:
				return p2.c();
			case 25:
				return p2.b();
			case 26:
				return t0_2.b();
			case 27:
				return u0.b();
			case 28:
				return u0.c();
			// Selectors above 28 or below 0 all end here at u0.d().
			default:
				return u0.d();
		}
	}
}
