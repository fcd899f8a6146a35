package com.xtremelabs.utilities.cache;

import java.io.InputStream;

/**
 * An opened cache file: a stream over its content and its length in bytes. The reader closes the
 * stream.
 */
public class FileInformation {
    private final InputStream inputStream;
    private final long size;

    public FileInformation(InputStream inputStream, long size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getSize() {
        return size;
    }
}
