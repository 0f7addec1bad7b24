/*
 * Callback interface that receives a loaded list of items of type T in a single call.
 */
package com.pelmetor.sharetransferfile.media.callback;

import java.util.List;

public interface ListCallback<T> {
    void onLoaded(List<T> list);
}
