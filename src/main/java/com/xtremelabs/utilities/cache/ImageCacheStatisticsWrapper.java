package com.xtremelabs.utilities.cache;

import com.xtremelabs.utilities.Logger;

/**
 * The statistics wrapper of the image cache on disk; it adds reads at a given sample size.
 */
public class ImageCacheStatisticsWrapper extends CacheStatisticsWrapper {
    private final HardDriveImageCacher hardDriveImageCacher;
    private final Statistics sampledReadStatistics;

    public ImageCacheStatisticsWrapper(HardDriveImageCacher hardDriveImageCacher) {
        super(hardDriveImageCacher);
        this.hardDriveImageCacher = hardDriveImageCacher;
        sampledReadStatistics = new Statistics("SAMPLED READ " + hardDriveImageCacher.getName());
    }

    /**
     * Reads and decodes the cached image of key; null when it is missing or does not decode.
     */
    public ImageHolder readInputStream(String key, int sampleSize) {
        try {
            long start = System.currentTimeMillis();
            ImageHolder holder = hardDriveImageCacher.read(key, sampleSize);
            if (holder == null) {
                return null;
            }
            long size = holder.getSize();
            long diffTime = System.currentTimeMillis() - start;
            if (size != -1) {
                Logger.v(sampledReadStatistics.update(diffTime, size) + "\t key: " + key);
            }
            return holder;
        } catch (OutOfMemoryError e) {
            Logger.w(sampledReadStatistics.outOfMemory() + "\t key: " + key);
            throw e;
        }
    }

    @Override
    public String getStats() {
        return super.getStats() + " " + sampledReadStatistics.getStats();
    }
}
