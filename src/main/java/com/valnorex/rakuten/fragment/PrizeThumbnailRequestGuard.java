/*
 * Returns true only when urlToLoading is non-null and equal to target, for example a String with
 * the same text.
 */
package com.valnorex.rakuten.fragment;

final class PrizeThumbnailRequestGuard {
	private PrizeThumbnailRequestGuard() {
	}

	public static boolean shouldApply(Object target, String urlToLoading) {
		if(urlToLoading == null) return false;
		//noinspection SimplifiableIfStatement
		return urlToLoading.equals(target);
	}
}
