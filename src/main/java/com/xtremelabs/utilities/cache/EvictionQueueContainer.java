/*
 * Holds a URL paired with a decode sample size, with no setters. equals and hashCode both use the
 * two fields, so entries match by content in hash-based collections or in queue lookups.
 */
package com.xtremelabs.utilities.cache;

public class EvictionQueueContainer {

	private String mUrl;
	private int mSampleSize;
	
	public EvictionQueueContainer(String url, int sampleSize)
	{
		mUrl = url;
		mSampleSize = sampleSize;
	}
	
	public String getUrl() 
	{
		return mUrl;
	}
	
	public int getSampleSize() 
	{
		return mSampleSize;
	}
	
	@Override
	public String toString() 
	{
		return "EvictionQueueContainer url, samplesize: (" + mUrl + ", " + mSampleSize + ")";
	}
	
	@Override
	public boolean equals(Object o)
	{
        if (o == null) 
        {
            return false;
       }
 
        if (!(o instanceof EvictionQueueContainer)) 
        {
            return false;
        }
 
        EvictionQueueContainer c = (EvictionQueueContainer) o;
        
        String url = c.getUrl();
        int sampleSize = c.getSampleSize();
 
        // equal when both url and sample size match
        return (mUrl == null ? url == null : mUrl.equals(url)) && sampleSize == mSampleSize;
	}
	
	@Override
	public int hashCode()
	{
		// A null URL hashes as 0, so (null, 4) gives 4, and equal pairs always give equal hashes.
		return 31 * (mUrl == null ? 0 : mUrl.hashCode()) + mSampleSize;
	}
}
