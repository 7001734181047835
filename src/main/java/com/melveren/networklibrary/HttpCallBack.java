/*
 * Receives the subscription handle, network failures and non-null results from
 * BaseHttpClient.doReq.
 */
package com.melveren.networklibrary;

import io.reactivex.disposables.Disposable;

public interface HttpCallBack<T> {
    void addDisposable(Disposable disposable);
    void onNetworkErr(Throwable e);
    void onSuccess(T data);
}
