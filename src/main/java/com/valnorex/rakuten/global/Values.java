/*
 * Static result-code test. Any other code, even 201, returns false.
 */
package com.valnorex.rakuten.global;

public class Values {
    /**
     * 200 (成功) と 2030 (規約同意待ちの成功) を成功とみなす
     */
    public static boolean isSuccessHttp(int result) {
        return result == 200 || result == 2030;
    }
}
