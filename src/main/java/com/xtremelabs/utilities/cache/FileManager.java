/*
 * Stores and deletes cache files inside given directories, with each caller key turned into a file
 * name by getFile's URL encoding. Each save method writes to that encoded file and registers it
 * with the directory's FileDirectoryInformation when cacheResults is on. On an IOException it
 * deletes the partial file, unregisters it, sets a sticky out-of-space flag if the message says
 * the device is full, and rethrows. The static map of FileDirectoryInformation objects is shared
 * state; with cacheResults off it is rebuilt on every lookup, so size, existence and LRU work
 * start from a freshly built object each time. The save, read and existence methods check
 * isRunning and return early when it is false.
 */
package com.xtremelabs.utilities.cache;

import com.xtremelabs.utilities.JSONizable;
import com.xtremelabs.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.TreeMap;
import java.util.regex.Pattern;

public abstract class FileManager {

    /**
     * Checked by the save, read and existence methods; saveInputStream also polls it between
     * chunks, so clearing it from another thread abandons a copy in progress.
     */
    private static boolean isRunning = true;
    /**
     * One FileDirectoryInformation per directory, reused across calls only while cacheResults is
     * true; the TreeMap orders its File keys by path comparison.
     */
    private static TreeMap<File, FileDirectoryInformation> map;
    /**
     * When false, add and remove skip bookkeeping and fileExists checks the disk directly.
     */
    private static boolean cacheResults;
    /**
     * Sticky flag: set by any save that fails with a no-space message and kept until
     * clearOutOfSpaceExceptionDetected is called.
     */
    private static boolean outOfSpaceDetected = false;

    /**
     * Creates the map lazily and replaces it with an empty one whenever caching is off, so each
     * call then returns a newly built object; with caching on, the first call per directory builds
     * it and later calls return that same instance.
     */
    private synchronized static FileDirectoryInformation getFileDirectoryInformation(final File directory) {

        if (map == null || !cacheResults) {
            map = new TreeMap<File, FileDirectoryInformation>();
        }
        if (!map.containsKey(directory)) {
            map.put(directory, new FileDirectoryInformation(directory));
        }
        return map.get(directory);


    }

    /**
     * Turning caching off discards the tracked directories at the next lookup, not at once.
     */
    public static void setCacheResults(boolean cache) {
        cacheResults = cache;
    }

    /**
     * Serializes the object straight into the target file through toJSON; does nothing when not
     * running, and registers the file only after toJSON returns without an IOException.
     */
    public static void saveJSONizable(final File directory, final String fileName,
                                      JSONizable jzonizable) throws IOException {
        if (isRunning) {
            FileOutputStream out = null;
            File f = null;
            try {
                f = getFile(directory, fileName);
                f.createNewFile();
                out = new FileOutputStream( f );
                jzonizable.toJSON(out);
                add(directory, f);
            } catch (IOException exception) {
                // Try to remove the corrupt file
                f = getFile(directory, fileName);
                // Deleting the partial file keeps a half-written entry from being read back later,
                // and unregistering keeps the tracked size and existence in step with the disk.
                if ( f.exists() ) {
                    f.delete();
                    remove(directory, f);
                }
                // Detection relies on the exception text; any other IOException leaves the flag
                // unchanged and is only rethrown.
                if (exception.getMessage() != null && exception.getMessage().contains("No space left on device")) {
                    Logger.e("No space left in persistent storage!!!!!!");
                    outOfSpaceDetected = true;
                }
                throw exception;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.ex(e);
                    }
                }
            }
        }
    }

    /**
     * A no-op when caching is off, since the per-call objects would be discarded at the next
     * lookup anyway.
     */
    synchronized static void remove(File directory, File file) {
        if (cacheResults) {
            FileDirectoryInformation fileDirectoryInformation = FileManager.getFileDirectoryInformation(directory);
            fileDirectoryInformation.removeFile(file);
        }
    }

    private synchronized static void add(File directory, File file) {
        if (cacheResults) {
            FileDirectoryInformation fileDirectoryInformation = FileManager.getFileDirectoryInformation(directory);
            fileDirectoryInformation.addFile(file);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks and returns the bytes written, or -1 when not running
     * at the start or during the copy. Once the try block is entered the input stream is closed in
     * the finally block, so callers must not reuse it; the early -1 return before that leaves it
     * open.
     */
    public static long saveInputStream(File directory, final String fileName, InputStream input)
            throws OutOfMemoryError, IOException {
        if (!isRunning) {
            return -1;
        }
        long size = 0;
        FileOutputStream out = null;
        File f = null;
        try {
            f = getFile(directory, fileName);
            f.createNewFile();
            out = new FileOutputStream( f );
            byte[] buffer = new byte[1024];
            int count;
            // Stops when read returns -1 at end of stream (or 0); each pass adds the actual count,
            // so a 2500-byte stream read as 1024, 1024 and 452 gives size 2500.
            while ((count = input.read(buffer)) > 0) {
                if (!isRunning) {
                    // Returns -1 without recording the file and deletes the partial file; the
                    // finally block still closes both streams.
                    out.close();
                    f.delete();
                    return -1;
                }
                size += count;
                out.write(buffer, 0, count);
            }
            // Registered only after the whole stream is copied, so a failed or abandoned copy
            // never enters the tracked set.
            add(directory, f);
        } catch (IOException exception) {
            // Try to remove the corrupt file
            f = getFile(directory, fileName);
            if ( f.exists() ) {
                f.delete();
                remove(directory, f);
            }
            if (exception.getMessage() != null && exception.getMessage().contains("No space left on device")) {
                Logger.e("No space left in persistent storage!!!!!!");
                outOfSpaceDetected = true;
            }
            throw exception;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Writes the whole array in one call and returns its length; unlike the other save paths, the
     * out-of-space case sets the flag without logging.
     */
    public static long saveByteArray(final File directory, final String fileName, byte[] b) throws OutOfMemoryError,
            IOException {
        if (!isRunning) {
            return -1;
        }
        long size = 0;
        FileOutputStream out = null;
        File f = null;
        try {
            f = getFile(directory, fileName);
            f.createNewFile();
            out = new FileOutputStream( f );
            out.write(b);
            add(directory, f);
            size = b.length;

        } catch (IOException exception) {
            // Try to remove the corrupt file
            f = getFile(directory, fileName);
            if ( f.exists() ) {
                f.delete();
                remove(directory, f);
            }
            if (exception.getMessage() != null && exception.getMessage().contains("No space left on device")) {
                outOfSpaceDetected = true;
            }
            throw exception;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    public static boolean wasOutOfSpaceExceptionDetected() {
        return outOfSpaceDetected;
    }

    public static void clearOutOfSpaceExceptionDetected() {
        outOfSpaceDetected = false;
    }

    /**
     * The single-argument URLEncoder.encode uses the platform default charset; characters such as
     * '/' and spaces are escaped, so a key like "a/b c" becomes the single file name "a%2Fb+c"
     * inside the directory.
     */
    private static String urlEncode(String toEncode) {
        return URLEncoder.encode(toEncode);
    }

    public static void setIsRunning(boolean isRunning) {
        FileManager.isRunning = isRunning;
    }

    /**
     * Opens the file and returns its stream with the file's length; the caller owns the stream and
     * must close it. A missing file raises FileNotFoundException, and null is returned when not
     * running.
     */
    public static FileInformation getFileInformation(final File directory, final String fileName)
            throws OutOfMemoryError,
            FileNotFoundException {
        if (!isRunning) {
            return null;
        }
        File imageFile = getFile(directory, fileName);
        FileInputStream stream = new FileInputStream(imageFile);
        return new FileInformation(stream, imageFile.length());
    }

    /**
     * With caching on, the answer comes from the tracked directory state rather than the disk,
     * under the FileManager.class lock that the static synchronized methods also use; with it off,
     * the disk is checked.
     */
    public static boolean fileExists(final File directory, final String fileName) throws OutOfMemoryError,
            FileNotFoundException {
        if (!isRunning) {
            return false;
        }
        if (cacheResults) {
            synchronized (FileManager.class) {
                FileDirectoryInformation fdi = FileManager.getFileDirectoryInformation(directory);
                return fdi.exists(getFile(directory, fileName));
            }
        } else {
            File file = getFile(directory, fileName);
            if (file != null && file.exists()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Every save, read and existence check goes through this mapping, so the same key always lands
     * on the same encoded name.
     */
    public static File getFile(File dir, final String fileName) {
        return new File(dir,
                urlEncode(fileName));
    }

    /**
     * Unlike getFile, the extra segment is not encoded, so it may contain separators and name
     * nested directories.
     */
    public static File join(File baseDir, String additionalDir) {
        String path = baseDir.getAbsolutePath() + File.separatorChar + additionalDir;
        return new File(path);
    }

    /**
     * With caching off this returns the size reported by a freshly built FileDirectoryInformation;
     * isRunning is not checked.
     */
    public static long getDirectorySize(File file) {
        FileDirectoryInformation fdi = FileManager.getFileDirectoryInformation(file);
        return fdi.getSize();
    }

    /**
     * This method will execute a Least Recently Used strategy on the files
     * within the specified input directory until the directory takes up
     * no more than the maxCacheSize.
     *
     * @param directory    The directory the LRU strategy will be executed on.
     * @param maxCacheSize The maximum number of bytes that the specified directory is allowed to use.
     * @return The number of bytes that were removed from the specified directory.
     */
    public static long executeLRU(File directory, long maxCacheSize) {
        FileDirectoryInformation fdi = FileManager.getFileDirectoryInformation(directory);
        long size = 0;
        // With caching off, fdi belongs to this call alone, so no lock is taken; with caching on,
        // the shared instance is locked so concurrent passes on one directory do not interleave.
        if (!cacheResults) {
            // The isEmpty check ends the loop once nothing is left, even if the size is still over
            // the limit. Example: size 1200, limit 1000; if the first file removed is 300 bytes
            // and getSize then reports 900, the loop stops and 300 is returned.
            while (fdi.getSize() > maxCacheSize && !fdi.isEmpty()) {
                long sizeBefore = fdi.getSize();
                File f = fdi.removeOldestFile();
                Logger.w("Cache directory %s (size %d) has exceeded maximum (%d),  Deleting file %s", directory
                        .getName(), sizeBefore, maxCacheSize, f.getName());
                // Length is read before delete because File.length reports 0 for a file that no
                // longer exists.
                size += f.length();
                f.delete();
            }
        } else {
            synchronized (fdi) {
                while (fdi.getSize() > maxCacheSize && !fdi.isEmpty()) {
                    long sizeBefore = fdi.getSize();
                    File f = fdi.removeOldestFile();
                    Logger.w("Cache directory %s (size %d) has exceeded maximum (%d),  Deleting file %s", directory
                            .getName(), sizeBefore, maxCacheSize, f.getName());
                    size += f.length();
                    f.delete();
                }
            }
        }
        return size;
    }

    /**
     * Remove all files in the given directory that match the specified regex.
     *
     * @param directory The specified directory to remove files from
     * @param regex     The regex used to match files in the directory.
     * @return True if the operation was successful.
     */
    public static boolean removeAll(File directory, final String regex) {
        boolean removed = false;
        // An invalid regex throws PatternSyntaxException here; matches() requires the whole name
        // to match, and the names tested are the URL-encoded ones on disk, so patterns must target
        // the encoded form.
        final Pattern p = Pattern.compile(regex);
        File[] files = directory.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return p.matcher(filename).matches();
            }
        });
        // A null listing, for a path that is not a directory or on an I/O error, leaves removed
        // false.
        if (files != null) {
            for (File f : files) {
                remove(directory, f);
                // On the first failed delete the file is re-registered and false is returned;
                // files deleted before it stay deleted.
                if (!f.delete()) {
                    add(directory, f);
                    return removed;
                }
            }
            removed = true;
        }
        return removed;
    }

    /**
     * Remove all the files in the given directory.
     *
     * @param directory directory to remove all files from
     * @return true if all files were deleted successfully.
     */
    public static boolean removeAll(File directory) {
        // A null listing returns true here, unlike the regex overload.
        File[] files = directory.listFiles();
        if (files != null) {
            // Uses the info object directly, so tracking is updated even with caching off, though
            // that object is then discarded at the next lookup.
            FileDirectoryInformation fdi = FileManager.getFileDirectoryInformation(directory);
            for (File f : files) {
                fdi.removeFile(f);
                if (!f.delete()) {
                    fdi.addFile(f);
                    return false;
                }
            }
        }
        return true;
    }
}
