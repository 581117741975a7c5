// Stand-in for the Ximalaya open SDK (not served by any registry): a column's detail; its content type says what it
// holds (1: albums, answered as ColumnDetailAlbum).
package com.ximalaya.ting.android.opensdk.model.column;

public class ColumnDetail {
    private final int columnContentType;

    public ColumnDetail(int columnContentType) {
        this.columnContentType = columnContentType;
    }

    public int getColumnContentType() {
        return columnContentType;
    }
}
