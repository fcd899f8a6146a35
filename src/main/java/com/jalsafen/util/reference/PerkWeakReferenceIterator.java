/*
 * Walks a list of PerkWeakReference entries and yields each one's current referent, which is null
 * once that referent has been collected; remove() drops the entry itself from the backing list.
 */
package com.jalsafen.util.reference;

import java.util.Iterator;
import java.util.List;

class PerkWeakReferenceIterator<T> implements Iterator<T> {

    private final Iterator<PerkWeakReference<T>> iterator;

    PerkWeakReferenceIterator(List<PerkWeakReference<T>> referenceList) {
         iterator = referenceList != null ? referenceList.iterator() : null;
    }

    @Override
    public boolean hasNext() {
        return iterator != null && iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator != null ? iterator.next().get() : null;
    }

    @Override
    public void remove() {
        if(iterator != null) {
            iterator.remove();
        }
    }
}
