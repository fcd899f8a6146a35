package com.xtremelabs.utilities.cache;

import com.xtremelabs.utilities.JSONizable;
import com.xtremelabs.utilities.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for caches stored as files under one directory. Subclasses define how entries are
 * read and written. Listing, removal and LRU work go through FileManager.
 */
public abstract class Cacher<T>
{
  private String name;
  protected File directory;

  /**
   * Sets the cache directory and name, creates the directory if needed and
   * checks that it is a readable and writeable directory.
   * 
   * @throws IOException if the directory cannot be created or used
   */
  public Cacher(File directory, String name) throws IOException
  {
    this.name = name;
    this.directory = directory;

    // Checks run in this order so that a missing directory is created before its type and
    // permissions are tested. mkdirs also creates any missing parents.
    if (!directory.exists())
    {
      if (!directory.mkdirs())
      {
        throw new IOException("Error: Could not create cache directory: " + directory.getAbsolutePath());
      }
    }

    if (!directory.isDirectory())
    {
      throw new IOException("Error: cache directory exists but is not a directory: " + directory.getAbsolutePath());
    }

    if (!directory.canRead())
    {
      throw new IOException("Error: cache directory is not readable: " + directory.getAbsolutePath());
    }

    if (!directory.canWrite())
    {
      throw new IOException("Error: cache directory is not writeable: " + directory.getAbsolutePath());
    }
  }

  public void write(String key, JSONizable jzonizable) throws IOException
  {
    FileManager.saveJSONizable(directory, key, jzonizable);
  }

  public String getName()
  {
    return name;
  }

  public long executeLRU(long cacheSizeInBytes)
  {
    return FileManager.executeLRU(directory, cacheSizeInBytes);
  }

  /**
   * Returns true if the passed in key exists in the cache, false otherwise.
   */
  public boolean exists(String key)
  {
    boolean exists = false;
    try
    {
      // Out of memory is logged and a missing file is ignored. In both cases the result is false.
      exists = FileManager.fileExists(directory, key);
    }
    catch (OutOfMemoryError e)
    {
      // swallow if out of memory
      Logger.ex(e);
    }
    catch (FileNotFoundException e)
    {
      // missing file: report as not existing
    }

    return exists;
  }

  /**
   * Removes the passed in key from the the cache.
   */
  public void remove(String key)
  {
    // File.delete returns false rather than throwing when nothing was removed, including when the
    // file is absent. The cached directory record drops the file as well.
    File file = FileManager.getFile(directory, key);
    FileManager.remove(directory, file);
    boolean success = file.delete();
    if (!success)
    {
      Logger.d("Object with key:%s was deleted from directory %s", key, directory);
    }
  }
  
  /**
   * Removes all files in the cache matching the passed in pattern.
   */
  public void removeAll(String key)
  {
    boolean success = FileManager.removeAll(directory, key);
    if (!success)
    {
      Logger.d("Removed all cached files matching pattern %s in directory %s", key, directory);
    }
  }
  
  /**
   * Removes all entries in this cache
   */
  public void removeAll()
  {
    boolean success = FileManager.removeAll(directory);
    if (!success)
    {
      Logger.d("Removed all cached files in directory %s", directory);
    }
  }

  public abstract T read(String key) throws OutOfMemoryError;

  public abstract T readBytes(String key) throws OutOfMemoryError;

  /**
   * Callers treat a returned size of -1 as nothing to record in the statistics.
   */
  public abstract long write(String key, byte[] object) throws OutOfMemoryError, IOException;

  public abstract long write(String key, InputStream inputStream) throws OutOfMemoryError, IOException;

  public File getFile(String key)
  {
    return FileManager.getFile(directory, key);
  }

}
