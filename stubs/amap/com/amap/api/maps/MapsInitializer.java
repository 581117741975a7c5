// Stand-in for the AMap SDK (not served by any registry): where the map keeps its offline map
// files; empty means the app's own files folder (see OfflineMapManager).
package com.amap.api.maps;

public final class MapsInitializer {
    public static String sdcardDir = "";

    private MapsInitializer() {
    }
}
