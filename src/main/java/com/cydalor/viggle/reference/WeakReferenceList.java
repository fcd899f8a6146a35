package com.cydalor.viggle.reference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List where ViggleWeakReference objects are added and removed to be referred weakly.
 */
public class WeakReferenceList<T> implements Iterable<T> {

	/**
	 * Created lazily on first add. A null list counts as empty for every method.
	 */
	private List<ViggleWeakReference<T>> mRefs = null;

	/**
	 * Null is ignored. Adding the same object twice keeps two separate entries.
	 */
	public void addReferrence(T ref) {
		if (null == ref) {
			return;
		}

		if (null == mRefs) {
			mRefs = new ArrayList<ViggleWeakReference<T>>();
		}

		ViggleWeakReference<T> viggleWeakReference = new ViggleWeakReference<T>(ref);
		mRefs.add(viggleWeakReference);
	}

	public void clear() {
		if (null != mRefs) {
			mRefs.clear();
		}
	}

	public boolean isEmpty() {
		boolean isEmpty = true;
		if (null != mRefs) {
			isEmpty = mRefs.isEmpty();
		}
		return isEmpty;
	}

	public void removeReference(T refToRemove) {
		//remove by cycling through list; removing only removes the first match, and there
		//could be multiple references to the same object in the list

		if (null == refToRemove) {
			return;
		}

		// Compares by identity and removes only the first matching entry.
		Iterator<T> it = iterator();
		while (it.hasNext()) {
			T obj = it.next();
			if (refToRemove == obj) {
				it.remove();
				break;
			}
		}
	}

	@Override
	public Iterator<T> iterator() {
		return new WeakReferenceListIterator();
	}

	/**
	 * Iterator for list with (possibly) weak references. Calling next to retrieve
	 * the object will return a non-weak reference, which is used in the typical
	 * way: T obj = next() could potential create a hard reference to the object if
	 * something is found (and prevent its garbage collection whilst being used)
	 * but not set the actual list ref obj to null, allowing it to be freed if
	 * necessary. If the actual list obj is null, remove() does nothing. Otherwise
	 * it is removed.
	 */
	private class WeakReferenceListIterator implements Iterator<T> {

		// reference to our list's iterator
		private final Iterator<ViggleWeakReference<T>> mIt;

		public WeakReferenceListIterator() {
			// Bound to the list as it is at creation. If mRefs is still null, entries added later
			// are not seen.
			mIt = (null != WeakReferenceList.this.mRefs) ? WeakReferenceList.this.mRefs.iterator() : null;
		}

		@Override
		public boolean hasNext() {
			return (null != mIt) && mIt.hasNext();
		}

		@Override
		public T next() {
			// Null for an entry whose object was collected, so callers must check. Holding the
			// result keeps the object alive while it is in use.
			T obj = null;
			if (null != mIt) {
				ViggleWeakReference<T> ref = mIt.next();
				obj = ref.get();
			}
			return obj;
		}

		@Override
		public void remove() {
			// remove ref (if it is still in list)
			if (null != mIt) {
				// Removes the entry last returned by next, including one whose object was
				// collected.
				mIt.remove();
			}
		}

	}

}
