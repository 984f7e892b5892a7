/*
 * Defers one of thirty static calls that each take the same captured String, chosen by an int
 * fixed at construction. Most cases go to com.braze.storage.p_2, p2 or the dust i_2 class, each
 * case naming a different method, and the result is returned as Object.
 */
package app.lookup;

import com.braze.storage.m2_2;
import com.braze.storage.n0_2;
import com.braze.storage.n3_2;
import com.braze.storage.p2;
import com.braze.storage.r_2;
import com.braze.storage.s2;
import com.braze.storage.s_2;
import com.braze.storage.u_2;
import com.braze.storage.v1_2;
import com.braze.storage.w1_2;
import com.braze.support.BrazeFileUtils;

import kotlin.jvm.functions.Function0;

public final class StringLookup implements Function0 {
	/**
	 * Values 0 to 28 pick a listed case, and any other value calls BrazeFileUtils.a.
	 */
	public final int selector;
	public final String value;

	public StringLookup(String str, int i) {
		this.selector = i;
		this.value  = str;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return m2_2.b(value);
			case 1:
				return n0_2.a(value);
			case 2:
				return n3_2.a(value);
			case 3:
				// p_2 and p2 are distinct classes: cases 3 to 14 use p_2 and cases 15 to 17 use
				// p2. Keep them apart when renumbering.
				return com.braze.storage.p_2.e(value);
			case 4:
				return com.braze.storage.p_2.g(value);
			case 5:
				return com.braze.storage.p_2.h(value);
			case 6:
				return com.braze.storage.p_2.k(value);
			case 7:
				return com.braze.storage.p_2.l(value);
			case 8:
				return com.braze.storage.p_2.m(value);
			case 9:
				return com.braze.storage.p_2.c(value);
			case 10:
				return com.braze.storage.p_2.j(value);
			case 11:
				return com.braze.storage.p_2.d(value);
			case 12:
				return com.braze.storage.p_2.o(value);
			case 13:
				return com.braze.storage.p_2.p(value);
			case 14:
				return com.braze.storage.p_2.n(value);
			case 15:
				return p2.a(value);
			case 16:
				return p2.b(value);
			case 17:
				return p2.c(value);
			case 18:
				return r_2.a(value);
			case 19:
				return s_2.a(value);
			case 20:
				return s2.a(value);
			case 21:
				return u_2.a(value);
			case 22:
				return v1_2.a(value);
			case 23:
				return w1_2.a(value);
			case 24:
				return com.braze.communication.dust.h.a(value);
			case 25:
				return com.braze.communication.dust.i_2.a(value);
			case 26:
				return com.braze.communication.dust.i_2.b(value);
			case 27:
				return com.braze.communication.dust.i_2.c(value);
			case 28:
				return com.braze.communication.dust.i_2.d(value);
			default:
				return BrazeFileUtils.a(value);
		}
	}
}
