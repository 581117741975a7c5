// Stand-in for the AMap SDK (not served by any registry): the offline-map manager over the
// stand-in's city list. A download runs on one background worker shared by all managers: it writes
// <city code>.tmp in the map folder (MapsInitializer.sdcardDir, else "map" in the app's external or
// internal files folder) step by step up to the city's size, reporting LOADING with the percentage,
// then UNZIP, renames it to <city code>.dat and reports SUCCESS. Further downloads wait their turn
// (WAITING). pause() and stop() halt them (PAUSE / STOP; a later download goes on from the part
// written), remove() halts and deletes the city's files. Reports reach the listener on the main
// looper.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every manager shares the static TASKS map and the single worker, and TASKS is the lock for both
 * the map and each task's state changes. A task's reports go to the listener of its owner, and
 * halt() switches the owner to the manager that halted it. A task halted while still queued leaves
 * run() without reporting, because halt() has already reported it. A task halted while loading is
 * noticed at its next step, within about 40 ms, and reports then.
 */
public final class OfflineMapManager {
    private static final int STEP_PERCENT = 5;
    private static final long STEP_MILLIS = 40;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "offline-map-download");
            t.setDaemon(true);
            return t;
        }
    });
    /** Cities waiting, loading or paused, by name. */
    private static final Map<String, Task> TASKS = new LinkedHashMap<String, Task>();

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);
    }

    private final Context context;
    private final OfflineMapDownloadListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    private File mapDir() {
        File dir;
        if (MapsInitializer.sdcardDir != null && MapsInitializer.sdcardDir.length() > 0) {
            dir = new File(MapsInitializer.sdcardDir);
        } else {
            File root = context.getExternalFilesDir(null);
            dir = new File(root != null ? root : context.getFilesDir(), "map");
        }
        dir.mkdirs();
        return dir;
    }

    private File file(OfflineMapCity city, String ending) {
        return new File(mapDir(), city.getCode() + ending);
    }

    /** The data version written at the head of a downloaded city's file, or null when it has none. */
    private String downloadedVersion(OfflineMapCity city) {
        File done = file(city, ".dat");
        if (!done.exists()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(done));
            String head = reader.readLine();
            reader.close();
            return head == null ? "" : head.substring(head.lastIndexOf(' ') + 1);
        } catch (IOException e) {
            return "";
        }
    }

    private void report(final int status, final int percent, final String name) {
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownload(status, percent, name);
                }
            });
        }
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>(OfflineMapProvince.all());
    }

    /** The cities whose map is in the map folder. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> done = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince province : OfflineMapProvince.all()) {
            for (OfflineMapCity city : province.getCityList()) {
                if (file(city, ".dat").exists()) {
                    done.add(city);
                }
            }
        }
        return done;
    }

    /** The cities waiting, loading or paused. */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        synchronized (TASKS) {
            for (Task task : TASKS.values()) {
                cities.add(task.city);
            }
        }
        return cities;
    }

    public void downloadByCityCode(String code) {
        OfflineMapCity city = OfflineMapCity.byNameOrCode(code);
        if (city == null) {
            report(OfflineMapStatus.ERROR, 0, code);
        } else {
            downloadByCityName(city.getCity());
        }
    }

    public void downloadByCityName(String name) {
        OfflineMapCity city = OfflineMapCity.byNameOrCode(name);
        if (city == null) {
            report(OfflineMapStatus.ERROR, 0, name);
            return;
        }
        if (city.version.equals(downloadedVersion(city))) {
            report(OfflineMapStatus.SUCCESS, 100, city.getCity());
            return;
        }
        synchronized (TASKS) {
            Task task = TASKS.get(city.getCity());
            if (task != null && (task.state == OfflineMapStatus.WAITING || task.state == OfflineMapStatus.LOADING)) {
                return;
            }
            task = new Task(this, city);
            task.state = OfflineMapStatus.WAITING;
            TASKS.put(city.getCity(), task);
            report(OfflineMapStatus.WAITING, task.percent, city.getCity());
            WORKER.execute(task);
        }
    }

    /** True when the listed version of that downloaded city is newer than the one in the map folder. */
    public boolean updateOfflineCityByName(String name) {
        OfflineMapCity city = OfflineMapCity.byNameOrCode(name);
        String version = city == null ? null : downloadedVersion(city);
        return version != null && !city.version.equals(version);
    }

    public void pause() {
        halt(OfflineMapStatus.PAUSE);
    }

    public void stop() {
        halt(OfflineMapStatus.STOP);
    }

    private void halt(int state) {
        synchronized (TASKS) {
            for (Task task : new ArrayList<Task>(TASKS.values())) {
                halt(task, state);
            }
        }
    }

    /** A waiting task is reported at once; a loading one reports when its worker notices. */
    private void halt(Task task, int state) {
        int was = task.state;
        if (was == OfflineMapStatus.WAITING || was == OfflineMapStatus.LOADING) {
            task.state = state;
            task.owner = this;
            if (was == OfflineMapStatus.WAITING) {
                report(state, task.percent, task.city.getCity());
            }
        }
        if (state == OfflineMapStatus.STOP) {
            TASKS.remove(task.city.getCity());
        }
    }

    public void remove(String name) {
        OfflineMapCity city = OfflineMapCity.byNameOrCode(name);
        if (city == null) {
            return;
        }
        synchronized (TASKS) {
            Task task = TASKS.get(city.getCity());
            if (task != null) {
                halt(task, OfflineMapStatus.STOP);
            }
            file(city, ".tmp").delete();
            file(city, ".dat").delete();
        }
    }

    private static final class Task implements Runnable {
        final OfflineMapCity city;
        volatile OfflineMapManager owner;
        volatile int state;
        volatile int percent;

        Task(OfflineMapManager owner, OfflineMapCity city) {
            this.owner = owner;
            this.city = city;
        }

        @Override
        public void run() {
            synchronized (TASKS) {
                if (state != OfflineMapStatus.WAITING) {
                    return;
                }
                state = OfflineMapStatus.LOADING;
            }
            String name = city.getCity();
            File part = owner.file(city, ".tmp");
            try {
                RandomAccessFile out = new RandomAccessFile(part, "rw");
                byte[] head = ("AMAP-OFFLINE " + city.getCode() + " " + city.version + "\n").getBytes("UTF-8");
                if (out.length() < head.length) {
                    out.write(head);
                }
                percent = (int) (out.length() * 100 / city.getSize());
                while (percent < 100) {
                    if (state != OfflineMapStatus.LOADING) {
                        out.close();
                        owner.report(state, percent, name);
                        return;
                    }
                    percent = Math.min(100, percent + STEP_PERCENT);
                    // This only grows the file with setLength, whose added bytes have no set
                    // content. No map data is fetched, unlike the AMap SDK, which downloads the
                    // city's map from its server.
                    out.setLength(Math.max(head.length, city.getSize() * percent / 100));
                    owner.report(OfflineMapStatus.LOADING, percent, name);
                    Thread.sleep(STEP_MILLIS);
                }
                out.close();
                owner.report(OfflineMapStatus.UNZIP, 100, name);
                synchronized (TASKS) {
                    if (state == OfflineMapStatus.LOADING && part.renameTo(owner.file(city, ".dat"))) {
                        TASKS.remove(name);
                        owner.report(OfflineMapStatus.SUCCESS, 100, name);
                    } else if (state == OfflineMapStatus.LOADING) {
                        TASKS.remove(name);
                        owner.report(OfflineMapStatus.ERROR, percent, name);
                    } else {
                        owner.report(state, percent, name);
                    }
                }
            } catch (IOException | InterruptedException e) {
                synchronized (TASKS) {
                    TASKS.remove(name);
                }
                owner.report(OfflineMapStatus.ERROR, percent, name);
            }
        }
    }
}
