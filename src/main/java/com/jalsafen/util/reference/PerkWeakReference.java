package com.jalsafen.util.reference;

import com.jalsafen.util.PerkLogger;

import java.lang.ref.WeakReference;

/**
 * This is a wrapper for java.lang.ref.WeakReference.
 * Objects of anonymous classes, and of classes carrying an {@link AnonymousClassAnnotation}
 * annotation, are held by a strong reference instead; all other objects are held weakly.
 *
 * @param <T> Type of the referenced object.
 */
public class PerkWeakReference<T> {

    /**
     * Weak reference to the actual object.
     */
    private WeakReference<T> weakRef = null;


    /**
     * Points to the given object if its class is anonymous or has an
     * {@link AnonymousClassAnnotation} annotation.
     */
    private T strongRef = null;

    /**
     * Ctor.
     * @param referent Anything which is not null.
     */
    public PerkWeakReference(T referent){

        Class clazz = referent.getClass();

        if(clazz == null){
            PerkLogger.log("ViggleWeakReference","Class details are not available for the object.");
            return;
        }

        // An anonymous instance passed inline usually has no other strong reference, so a weak
        // hold could lose it at the next collection. Only one of strongRef and weakRef is ever
        // set.
        if(clazz.isAnonymousClass() || clazz.isAnnotationPresent(AnonymousClassAnnotation.class)) {
            // Anonymous classes are held by a strong reference.
            strongRef = referent;
        } else {
            weakRef = new WeakReference<T>(referent);
        }
    }

    /**
     * Drops the held reference.
     */
    public void clear(){
        strongRef = null;
        if(weakRef != null) {
            weakRef.clear();
            weakRef = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clear();
    }

    public T get() {
        // The strong reference wins. Once clear() has run, both fields are null and this returns
        // null.
        if(strongRef != null){
            return strongRef;
        } else if (weakRef != null) {
            // This can be null once the referent has been collected, even though the entry still
            // exists.
            return weakRef.get();
        }

        return null;
    }

    /**
     * Helper.
     * clear() doesn't return the underlying referent but this does. Rather than calling get()
     * with clear() you can call this and get things done.
     * @return Underlying referent.
     */
    public T remove() {
        // Read before clear(), because clear() drops both references.
        T ref = get();
        clear();
        return ref;
    }
}
