/*
 * Wraps an image cacher so that every read, write and LRU run is timed with the wall clock. Its
 * duration and size are fed to a Statistics object for that operation and logged with the key. A
 * size of -1 from the cacher or holder marks an operation that is not recorded. Write paths record
 * OutOfMemoryError and swallow it, while read paths record it and rethrow. exists and removeAll
 * pass straight through unrecorded, and getStats joins the five statistic summaries in a fixed
 * order.
 */
package com.xtremelabs.utilities.cache;

import com.xtremelabs.utilities.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheStatisticsWrapper
{
  private Cacher<ImageHolder>  imageCacher;
  private Statistics inputStreamReadStatistics;
  private Statistics inputStreamWriteStatistics;
  private Statistics byteArrayWriteStatistics;
  private Statistics byteArrayReadStatistics;
  private Statistics deleteStatistics;

  public Cacher<ImageHolder> getImageCacher()
  {
    return imageCacher;
  }

  /**
   * Labels each Statistics with the operation and the cacher's name, so stats from several caches
   * can be told apart.
   */
  public CacheStatisticsWrapper(Cacher<ImageHolder> imageCacher)
  {
    this.imageCacher = imageCacher;
    String name = imageCacher.getName();
    inputStreamReadStatistics = new Statistics("INPUT STREAM READ " + name);
    inputStreamWriteStatistics = new Statistics("INPUT STREAM WRITE " + name);
    byteArrayWriteStatistics = new Statistics("BYTE ARRAY WRITE " + name);
    byteArrayReadStatistics = new Statistics("BYTE ARRAY READ " + name);
    deleteStatistics = new Statistics("LRU EXECUTION " + name);
  }

  public boolean exists(String key)
  {
    return imageCacher.exists(key);
  }

  public void writeInputStream(String key, InputStream inputStream) throws IOException
  {
    try
    {
      long start = System.currentTimeMillis();
      long size = imageCacher.write(key, inputStream);
      long end = System.currentTimeMillis();
      long diffTime = end - start;
      if (size != -1)
      {
        String output = inputStreamWriteStatistics.update(diffTime, size);
        Logger.v(output + "\t key: " + key);
      }
    }
    catch (OutOfMemoryError e)
    {
      // The error is counted and logged but not rethrown, so a failed write returns normally to
      // the caller.
      String output = inputStreamWriteStatistics.outOfMemory();
      Logger.w(output + "\t key: " + key);
    }
  }

  public void writeBytes(String key, InputStream inputStream) throws UnableToWriteException, IOException
  {
    try
    {
      long start = System.currentTimeMillis();
      // The whole stream is buffered into memory inside the timed region. The recorded time
      // therefore includes reading the stream, and an out-of-memory error while buffering is
      // caught below as well.
      long size = imageCacher.write(key, getByteArray(inputStream));
      long end = System.currentTimeMillis();
      long diffTime = end - start;
      if (size != -1)
      {
        String output = byteArrayWriteStatistics.update(diffTime, size);
        Logger.v(output + "\t key: " + key);
      }
    }
    catch (OutOfMemoryError e)
    {
      String output = byteArrayWriteStatistics.outOfMemory();
      Logger.w(output + "\t key: " + key);
    }
  }

  public ImageHolder readInputStream(String key)
  {
    try
    {
      long start = System.currentTimeMillis();
      ImageHolder holder = imageCacher.read(key);
      // A miss returns null before any timing is recorded.
      if (holder == null)
        return null;

      long size = holder.getSize();
      long end = System.currentTimeMillis();
      long diffTime = end - start;
      if (size != -1)
      {
        String output = inputStreamReadStatistics.update(diffTime, size);
        Logger.v(output + "\t key: " + key);
      }
      return holder;
    }
    catch (OutOfMemoryError e)
    {
      String output = inputStreamReadStatistics.outOfMemory();
      Logger.w(output + "\t key: " + key);
      // Unlike the write paths, reads rethrow after counting, so callers see the failure.
      throw e;
    }
  }

  public ImageHolder readBytes(String key)
  {
    try
    {
      long start = System.currentTimeMillis();
      ImageHolder holder = imageCacher.readBytes(key);
      if (holder == null)
        return null;

      long size = holder.getSize();
      long end = System.currentTimeMillis();
      long diffTime = end - start;
      if (size != -1)
      {
        String output = byteArrayReadStatistics.update(diffTime, size);
        Logger.v(output + "\t key: " + key);
      }
      return holder;
    }
    catch (OutOfMemoryError e)
    {
      String output = byteArrayReadStatistics.outOfMemory();
      Logger.w(output + "\t key: " + key);
      throw e;
    }
  }

  public String getStats()
  {
    return " " + inputStreamReadStatistics.getStats() + 
           " " + byteArrayReadStatistics.getStats() + 
           " " + inputStreamWriteStatistics.getStats() + 
           " " + byteArrayWriteStatistics.getStats() + 
           " " + deleteStatistics.getStats();
  }

  /**
   * Returns an array of bytes of the inputStream passed in.
   */
  public static byte[] getByteArray(InputStream inputStream) throws IOException
  {
    // Copies in 1024-byte chunks until read returns -1. An empty stream gives a zero-length array,
    // and the stream is left open for the caller.
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    int nRead;
    byte[] data = new byte[1024];

    while ((nRead = inputStream.read(data)) != -1)
    {
      byteBuffer.write(data, 0, nRead);
    }

    return byteBuffer.toByteArray();
  }

  public void executeLRU(long cacheSizeInBytes)
  {
    long start = System.currentTimeMillis();
    // Records the elapsed time and the size the cacher's eviction pass returns for the target byte
    // count, unless that size is -1.
    long size = imageCacher.executeLRU(cacheSizeInBytes);
    long end = System.currentTimeMillis();
    long diffTime = end - start;

    if (size != -1)
    {
      String output = deleteStatistics.update(diffTime, size);
      Logger.v(output);
    }
  }

  public void removeAll()
  {
    imageCacher.removeAll();
  }
}
