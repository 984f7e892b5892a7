/*
 * Defers one of nine static calls on a captured k_2 instance, picked by selector. Cases 4 through
 * 7 and the default all go to r_2, through its methods b, c, d, e and f, so any selector outside 0
 * to 7 runs r_2.f.
 */
package app.lookup;

import com.braze.managers.h0_2;
import com.braze.managers.r_2;
import com.braze.storage.s1_2;

import kotlin.jvm.functions.Function0;

public final class ModelLookup implements Function0 {
	public final com.braze.models.k_2 model;
	public final int selector;

	public ModelLookup(com.braze.models.k_2 model, int i) {
		this.selector = i;
		this.model = model;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return com.braze.storage.j_2.c(model);
			case 1:
				return s1_2.b(model);
			case 2:
				return com.braze.dispatch.h.a(model);
			case 3:
				return h0_2.b(model);
			case 4:
				return r_2.b(model);
			case 5:
				return r_2.c(model);
			case 6:
				return r_2.d(model);
			case 7:
				return r_2.e(model);
			default:
				return r_2.f(model);
		}
	}
}
