// Stand-in for the Ximalaya open SDK (not served by any registry): the latest tracks of the albums asked for.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class UpdateBatchList {
    private final List<UpdateBatch> list;

    public UpdateBatchList(List<UpdateBatch> list) {
        this.list = list;
    }

    public List<UpdateBatch> getList() {
        return list;
    }
}
