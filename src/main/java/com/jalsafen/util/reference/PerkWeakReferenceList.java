/*
 * Keeps referents in PerkWeakReference wrappers inside a list created on the first addReference
 * call, and hands out a PerkWeakReferenceIterator over it. Removal walks that iterator and drops
 * the first entry whose referent is the same object.
 */
package com.jalsafen.util.reference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of {@link PerkWeakReference}s, iterated by their referents.
 */
public class PerkWeakReferenceList<T> implements Iterable<T> {

    private List<PerkWeakReference<T>> references = null;

    public void addReference(T referent) {
        if(references == null) {
            references = new ArrayList<PerkWeakReference<T>>();
        }

        PerkWeakReference<T> wr = new PerkWeakReference<T>(referent);
        references.add(wr);
    }

    public void clear () {
        if(references != null) {
            references.clear();
        }
    }

    public boolean isEmpty() {
        return references == null || references.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return new PerkWeakReferenceIterator<T>(references);
    }

    public void removeReference (T referent) {
        Iterator<T> iter = iterator();

        while(iter.hasNext()) {
            T element = iter.next();

            // Compares by identity, not equals(); size() and isEmpty() still count entries whose
            // referent was collected.
            if (referent == element) {
                iter.remove();
                break;
            }
        }
    }

    public int size() {
        return references != null ? references.size() : 0;
    }
}
