package database;

import java.io.File;

/** Files of the app's caches (unpacked firmware). */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes a file or a directory with all it holds; true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
