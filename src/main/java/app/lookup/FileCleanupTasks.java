/*
 * Gathers thirty no-argument static calls across storage, dust and support classes into one
 * Function0, selected by an int fixed at construction. Each invoke() reruns the chosen call and
 * returns its result. Nothing is cached or shared between instances, so two instances with the
 * same selector behave alike.
 */
package app.lookup;

import com.braze.storage.u0;
import com.braze.storage.v0_2;
import com.braze.storage.w1_2;
import com.braze.storage.w_2;
import com.braze.storage.x0_2;
import com.braze.support.BrazeFileUtils;
import com.braze.support.BrazeImageUtils;
import com.braze.support.BrazeLogger;

import kotlin.jvm.functions.Function0;

public final class FileCleanupTasks implements Function0 {
	/**
	 * 0 through 28 select a listed case, and any other value reaches BrazeLogger.c().
	 */
	public final int selector;

	public FileCleanupTasks(int i) {
		this.selector = i;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return u0.a();
			case 1:
				return v0_2.f();
			case 2:
				return v0_2.d();
			case 3:
				return v0_2.h();
			case 4:
				return v0_2.i();
			case 5:
				return v0_2.j();
			case 6:
				return w_2.a();
			case 7:
				// Unlike case 6, this w_2.a call receives a fixed message string. The two cases
				// reach different overloads even though they share a method name.
				return w_2.a("Failed to clear all data in file.");
			case 8:
				return w1_2.a();
			case 9:
				return w1_2.b();
			case 10:
				return w1_2.d();
			case 11:
				return x0_2.a();
			case 12:
				return com.braze.communication.dust.d_2.a();
			case 13:
				return com.braze.communication.dust.h.a();
			case 14:
				return com.braze.communication.dust.h.d();
			case 15:
				return com.braze.communication.dust.h.b();
			case 16:
				return com.braze.communication.dust.h.c();
			case 17:
				return com.braze.communication.dust.h.e();
			case 18:
				return com.braze.communication.dust.i_2.a();
			case 19:
				return BrazeFileUtils.d();
			case 20:
				return BrazeFileUtils.g();
			case 21:
				return BrazeFileUtils.e();
			case 22:
				return BrazeFileUtils.h();
			case 23:
				return BrazeImageUtils.w();
			case 24:
				return BrazeImageUtils.n();
			case 25:
				return BrazeImageUtils.u();
			case 26:
				return BrazeImageUtils.o();
			case 27:
				return BrazeImageUtils.e();
			case 28:
				return BrazeImageUtils.a();
			default:
				return BrazeLogger.c();
		}
	}
}
