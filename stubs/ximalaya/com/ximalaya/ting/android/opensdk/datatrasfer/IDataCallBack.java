// Stand-in for the Ximalaya open SDK (not served by any registry): the answer of one CommonRequest call.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
