/*
 * Defers one of three static calls on a captured StorageKey. Selector 0 runs a0_2.a, 1 runs
 * f0_2.a, and any other value runs u_2.a.
 */
package app.lookup;

import com.braze.storage.a0_2;
import com.braze.storage.f0_2;
import com.braze.storage.u_2;

import store.StorageKey;

import kotlin.jvm.functions.Function0;

public final class ValueLookup implements Function0
{
	public final StorageKey source;
	public final int    selector;

	public ValueLookup(StorageKey source, int i) {
		this.selector = i;
		this.source = source;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return a0_2.a(source);
			case 1:
				return f0_2.a(source);
			default:
				return u_2.a(source);
		}
	}
}
