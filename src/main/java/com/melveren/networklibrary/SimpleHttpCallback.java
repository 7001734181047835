/*
 * Base callback that ignores the Disposable, leaving onNetworkErr and onSuccess to subclasses.
 */
package com.melveren.networklibrary;

import io.reactivex.disposables.Disposable;

public abstract class SimpleHttpCallback<T> implements HttpCallBack<T> {

    public void addDisposable(Disposable disposable) {

    }

}
