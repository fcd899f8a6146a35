/*
 * Keeps an in-memory index of the files under a directory tree. It uses a HashSet for membership,
 * a priority queue ordered oldest-modified first, and a running total of the files' byte lengths.
 * The constructor walks the tree once; after that, callers keep the index current through addFile
 * and removeFile, and removeOldestFile pops entries in age order. Every method is synchronized, so
 * the three structures change together under the object lock.
 */
package com.xtremelabs.utilities.cache;

import java.io.File;
import java.util.Comparator;
import java.util.HashSet;
import java.util.PriorityQueue;

public class FileDirectoryInformation
{
  /**
   * Sum of file lengths read when each file was added or removed; it is not rechecked against
   * disk.
   */
  private long                size;
  /**
   * Orders by last-modified time ascending, so the queue head is the oldest file. Equal times
   * compare as 0, and nulls sort first.
   */
  private Comparator<File>    fileDateComparator  = new Comparator<File>()
                                                  {
                                                    public int compare(File lhs, File rhs)
                                                    {
                                                      int rv = 0;
                                                      if (lhs == null && rhs == null)
                                                      {
                                                        rv = 0;
                                                      }
                                                      else if (lhs == null && rhs != null)
                                                      {
                                                        rv = -1;
                                                      }
                                                      else if (lhs != null
                                                          && rhs == null)
                                                      {
                                                        rv = 1;
                                                      }
                                                      else
                                                      {
                                                        long lhsLastModifiedDate = lhs.lastModified();
                                                        long rhsLastModifiedDate = rhs.lastModified();
                                                        if (lhsLastModifiedDate < rhsLastModifiedDate)
                                                        {
                                                          rv = -1;
                                                        }
                                                        else if (lhsLastModifiedDate > rhsLastModifiedDate)
                                                        {
                                                          rv = 1;
                                                        } 
                                                      }
                                                      return rv;
                                                    }
                                                  };
  private PriorityQueue<File> dateSortedQueue     = new PriorityQueue<File>(100, fileDateComparator);
  private HashSet<File>       nameSortedList      = new HashSet<File>();

  public FileDirectoryInformation(File directory)
  {
    buildDirectoryInformation(directory);
  }

  public synchronized boolean exists(File file)
  {
    return nameSortedList.contains(file);
  }

  public synchronized void addFile(File file)
  {
    // A duplicate add returns early, so its length is never counted twice.
    if (!nameSortedList.add(file))
    {
      return;
    }
    this.size += file.length();
    dateSortedQueue.add(file);
  }

  public synchronized void removeFile(File file)
  {
    dateSortedQueue.remove(file);
    nameSortedList.remove(file);
    // The length is read at this point, so call this before deleting the file: File.length returns
    // 0 for a missing file, and the total would then stay too high.
    size -= file.length();
  }
  
  public synchronized File removeOldestFile()
  {
    // Throws NoSuchElementException on an empty queue, so check isEmpty first.
    File file = dateSortedQueue.remove();
    nameSortedList.remove(file);
    size -= file.length();
    return file;
  }

  public synchronized long getSize()
  {
    return size;
  }

  public synchronized boolean isEmpty()
  {
    return dateSortedQueue.isEmpty();
  }

  private synchronized void buildDirectoryInformation(File directory)
  {
    // A path that is not a directory is indexed itself, so passing a plain file yields a one-entry
    // index.
    if (!directory.isDirectory())
    {
      addFile(directory);
    }
    else
    {
      File[] fileList = directory.listFiles();
      // listFiles returns null on an I/O error or an unreadable directory, and the loop treats
      // that as empty. Subdirectories are recursed into but never added themselves.
      for (int i = 0; fileList != null && i < fileList.length; i++)
      {
        if (fileList[i].isDirectory())
        {
          buildDirectoryInformation(fileList[i]);
        }
        else
        {
          addFile(fileList[i]);
        }
      }
    }
  }
}
