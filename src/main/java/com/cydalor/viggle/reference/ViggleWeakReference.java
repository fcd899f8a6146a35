package com.cydalor.viggle.reference;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.util.ViggleLog;

import java.lang.ref.WeakReference;

/**
 * Weak reference wrapper for the objects passed to it.
 * Objects that are anonymous in nature cannot be held with primary weak reference as "mWeakReference" so we
 * use strong reference with it to avoid the reference cleared problems.
 */
public class ViggleWeakReference<T> {

	private WeakReference<T> mWeakReference = null;

	private T mReference = null;

	public ViggleWeakReference(T reference) {
		super();

		// A null argument leaves both references null, so get() returns null.
		if (null != reference) {
			Class<? extends Object> referenceClass = reference.getClass();
			if (null != referenceClass) {
				// Anonymous or annotated objects are held strongly, since often nothing else
				// references them and a weak reference would let them be collected at once.
				if (!referenceClass.isAnonymousClass()
					&& !referenceClass.isAnnotationPresent(AnonymousClassAnnotation.class)) {
					mWeakReference = new WeakReference<T>(reference);
				}
				else {
					mReference = reference;
				}
			}
			else {
				ViggleLog.logError("ViggleWeakReference", "Class details are not available for the object.");
			}
		}
		else {
			ViggleLog.logError("ViggleWeakReference", "Invalid object is passed for creating weak reference.");
		}
	}
	
	public void clear() {
		mReference = null;
		if (null != mWeakReference) {
			mWeakReference.clear();
			mWeakReference = null;
		}
	}

	public T get() {
		// The strong reference wins. Otherwise the weak one is used, which yields null once its
		// object has been collected.
		T reference = null;
		if (null != mReference)
			reference = mReference;
		else if (null != mWeakReference)
			reference = mWeakReference.get();
		return reference;
	}

	public T remove() {
		// Returns the object before dropping both references; null if nothing was held.
		T rawValue = get();
		clear();
		return rawValue;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clear();
	}

}
