package com.xtremelabs.utilities;

/**
 * An object that the JSON reader cache can rebuild from a cached file, given parse data of type K.
 */
public interface Cacheable<K> {
}
