// Stand-in for the AMap SDK (not served by any registry): the states OfflineMapManager reports
// through OfflineMapDownloadListener.onDownload.
package com.amap.api.maps.offlinemap;

public final class OfflineMapStatus {
    public static final int LOADING = 0;
    public static final int UNZIP = 1;
    public static final int WAITING = 2;
    public static final int PAUSE = 3;
    public static final int SUCCESS = 4;
    public static final int STOP = 5;
    public static final int ERROR = -1;

    private OfflineMapStatus() {
    }
}
