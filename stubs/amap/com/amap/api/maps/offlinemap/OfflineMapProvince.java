// Stand-in for the AMap SDK (not served by any registry): one province of the offline-map list with
// its cities, read once from the stand-in's cities.txt (/amap/cities.txt on the class path).
package com.amap.api.maps.offlinemap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OfflineMapProvince {
    private static List<OfflineMapProvince> all;

    private final String provinceName;
    private final String provinceCode;
    private final ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();

    OfflineMapProvince(String provinceName, String provinceCode) {
        this.provinceName = provinceName;
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    /** The provinces in the file's order; lines are province,code,city,code,bytes,version. */
    static synchronized List<OfflineMapProvince> all() {
        if (all == null) {
            List<OfflineMapProvince> read = new ArrayList<OfflineMapProvince>();
            InputStream in = OfflineMapProvince.class.getResourceAsStream("/amap/cities.txt");
            if (in == null) {
                throw new IllegalStateException("/amap/cities.txt is not on the class path");
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                OfflineMapProvince province = null;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split(",");
                    if (province == null || !province.provinceCode.equals(f[1])) {
                        province = new OfflineMapProvince(f[0], f[1]);
                        read.add(province);
                    }
                    province.cityList.add(new OfflineMapCity(f[2], f[3], Long.parseLong(f[4]), f[5]));
                }
                reader.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read /amap/cities.txt", e);
            }
            all = read;
        }
        return all;
    }
}
