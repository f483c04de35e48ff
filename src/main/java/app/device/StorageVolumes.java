/*
 * Lists the mount paths of storage volumes, trying three sources in turn. getVolumes calls
 * StorageManager's volume methods through reflection and keeps the volumes whose path exists on
 * disk. If that yields nothing, getVolumePaths checks a fixed list of common mount points, and as
 * a last resort it returns the external storage directory. getPrimaryStorageDir and
 * hasExternalStorage are both built on getVolumePaths.
 */
package app.device;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 获得存储卷，即可获得SD卡路径
 */

public class StorageVolumes {

    /**
     * Checked in array order, so when several exist the earlier ones come first in the result.
     */
    private static final String[] candidatePaths = new String[]{
            "/mnt/sdcard", "/mnt/sdcard/sdcard2", "/mnt/sdcard2", "/mnt/extrasd_bind",
            "/mnt/sdcard/external_sd", "/mnt/extSdCard",
            "/mnt/extsd", "/mnt/usbhost1",
            "/storage/sdcard1"
    };

    /**
     * Any failure, including a missing permission or a context without telephony, is caught and
     * returns null.
     */
    public static String getDeviceId(Context context){
        try {
            return ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception ex) {
            return null;
        }
    }

    public static String[] getVolumePaths(Context context, boolean autoCreateDir) {
        List<VolumeInfo> volumes = getVolumes(context, autoCreateDir);
        if (volumes != null) {
            String[] paths = new String[volumes.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = volumes.get(i).path;
            }
            return paths;
        }
        // Reached only when reflection produced no existing volume.
        List<String> candidates = new ArrayList<>();
        for (String path: candidatePaths) {
            if ((new File(path)).exists()) candidates.add(path);
        }
        if (candidates.size() > 0) {
            String[] paths = new String[candidates.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = candidates.get(i);
            }
            return paths;
        }
        // With no volume and no candidate found, the result still holds exactly one path, so the
        // returned array is never empty.
        return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
    }

    /**
     * Takes the first entry from getVolumePaths, which is the first listed existing volume, the
     * earliest existing candidate, or the external storage directory.
     */
    public static File getPrimaryStorageDir(Context context) {
        String[] paths = getVolumePaths(context, true);
        if (null != paths) {
            return new File(paths[0]);
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Returns null for a null context, a missing StorageManager, or no matching volume. An
     * exception partway through the loop is printed, and the volumes gathered so far are still
     * returned.
     */
    static List<VolumeInfo> getVolumes(Context context, boolean autoCreateDir) {
        List<VolumeInfo> list = null;
        if (context ==  null) return null;
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) return null;

        try {
            String[] rawPaths = null;
            Object[] rawVolumes = null;
            Class<?> stroageClass = null;
            {
                // getMethod throws rather than returning null when the method is absent, so the
                // outer catch handles that case.
                Method m = sm.getClass().getMethod("getVolumePaths");
                if (m != null) {
                    rawPaths = (String[]) m.invoke(sm);
                }
            }
            {
                Method m = sm.getClass().getMethod("getVolumeList");
                if (m != null) {
                    rawVolumes = (Object[]) m.invoke(sm);
                }
            }

            // Both arrays must be non-empty. Entries are paired by index, so each path is matched
            // with the volume object at the same position.
            if ((rawVolumes != null && rawVolumes.length > 0) &&
                (rawPaths != null && rawPaths.length > 0)) {
                Method descMethod = null, pathMethod = null;
                stroageClass = Class.forName("android.os.storage.StorageVolume"); 
                try {
                    descMethod = stroageClass.getMethod("getDescription");
                } catch (Exception e) {
                }
                try {
                    pathMethod = stroageClass.getMethod("getPath");
                } catch (Exception e) {
                }
                // Stops at the shorter array: with 3 volumes and 2 raw paths, only the first two
                // volumes are examined.
                for (int i = 0; i < Math.min(rawVolumes.length, rawPaths.length); ++i) {
                    if (list == null) list = new ArrayList<VolumeInfo>();
                    Object storageVolumeObj = rawVolumes[i];
                    String desc = null, path = null;
                    if (descMethod != null) {
                        desc = (String)descMethod.invoke(storageVolumeObj);
                    }
                    if (pathMethod != null) {
                        path = (String)pathMethod.invoke(storageVolumeObj);
                    }
                    // A volume whose getPath is unavailable or points to no existing file is
                    // skipped.
                    if (path != null && new File(path).exists()) {
                        list.add(new VolumeInfo(rawPaths[i], path, desc));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (list != null && list.size() > 0) ? list: null;
    }

    /**
     * Every branch of getVolumePaths yields at least one path, so this returns true whenever that
     * call returns normally.
     */
    public static boolean hasExternalStorage(Context context) {
        String[] volumePaths = getVolumePaths(context, true);
        return volumePaths != null && volumePaths.length > 0;
    }

    public static class VolumeInfo {
        String path;

        /**
         * Only the path from getPath is stored; rawPath and label are accepted but not kept.
         */
        public VolumeInfo(String rawPath, String path, String label) {
            this.path = path;
        }
    }
    
}
