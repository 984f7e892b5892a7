/*
 * Receives a fetch outcome: onSuccess or onFailure, then onComplete.
 */
package com.valnorex.rakuten.helper;

public interface IFetchServiceCallback<T> {
    void onSuccess(T data);
    void onFailure(FetchPrizesError error);
    void onComplete();
}
