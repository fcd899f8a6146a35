package com.nortafen.m2m.internal.util;

import com.nortafen.m2m.internal.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of state objects to files.
 */
public final class IoUtil {

    private static final String TAG = "inmarket." + IoUtil.class.getSimpleName();

    private IoUtil() {
    }

    /**
     * Writes to a temporary file first and renames it, so a reader never sees a half-written file.
     */
    public static boolean serializeObject(File file, Object object) {
        File tmp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(object);
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (IOException e) {
            Log.e(TAG, "serializeObject() - cannot write " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Null when the file is missing or does not hold a readable object.
     */
    public static Object deserializeObject(File file) {
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.e(TAG, "deserializeObject() - cannot read " + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.v(TAG, "close failed: " + e.getMessage());
            }
        }
    }
}
