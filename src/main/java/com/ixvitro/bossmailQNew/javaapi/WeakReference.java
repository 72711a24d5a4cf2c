/*
 * Weak reference whose equality and hash follow the referent, so it can be matched against another
 * such reference or against the object itself in hashed collections.
 */
package com.ixvitro.bossmailQNew.javaapi;

import java.lang.ref.ReferenceQueue;

public class WeakReference<T> extends java.lang.ref.WeakReference<T>{
    private int hash;

    public WeakReference(T referent) {
        super(referent);
    }

    public WeakReference(T referent, ReferenceQueue<? super T> q) {
        super(referent, q);
    }

    @Override
    public boolean equals(Object o) {
        T t1 = get();
        // another WeakReference is compared by its referent, anything else directly
        if (o instanceof WeakReference) {
            o = ((WeakReference) o).get();
        }
        return (t1 !=null && o!=null && t1.equals(o));
    }

    @Override
    public int hashCode() {
        // The last hash is cached, so a cleared reference keeps its hash code and can still be
        // found in a hashed collection.
        T t = get();
        if (t != null) {
            hash = t.hashCode();
        }
        return hash;
    }

}
