package com.xtremelabs.utilities.cache;

/**
 * Counts the operations of one kind on a cache: how many, their total time and bytes, and how
 * many ran out of memory. Each update returns a line for the log.
 */
public class Statistics {
    private final String name;
    private long count;
    private long totalTimeMillis;
    private long totalBytes;
    private long outOfMemoryCount;

    public Statistics(String name) {
        this.name = name;
    }

    public synchronized String update(long timeMillis, long bytes) {
        count++;
        totalTimeMillis += timeMillis;
        totalBytes += bytes;
        return name + ": " + bytes + " bytes in " + timeMillis + " ms; " + getStats();
    }

    public synchronized String outOfMemory() {
        outOfMemoryCount++;
        return name + ": out of memory; " + getStats();
    }

    public synchronized String getStats() {
        long averageTime = count == 0 ? 0 : totalTimeMillis / count;
        long averageBytes = count == 0 ? 0 : totalBytes / count;
        return name + " [count: " + count + ", total bytes: " + totalBytes + ", total ms: " + totalTimeMillis
                + ", average bytes: " + averageBytes + ", average ms: " + averageTime
                + ", out of memory: " + outOfMemoryCount + "]";
    }
}
