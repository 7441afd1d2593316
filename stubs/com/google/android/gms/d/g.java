// Stand-in for Play services' task: completes once, then tells its completion listeners and, on a
// failure, its failure listeners; a listener added later is told at once.
package com.google.android.gms.d;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class g<T> {

    private final List<c<T>> completeListeners = new ArrayList<>();
    private final List<d> failureListeners = new ArrayList<>();
    private boolean complete;
    private Exception failure;

    public g<T> a(Activity activity, c<T> listener) {
        if (complete) listener.a(this);
        else completeListeners.add(listener);
        return this;
    }

    public g<T> a(Activity activity, d listener) {
        if (complete && failure != null) listener.a(failure);
        else if (!complete) failureListeners.add(listener);
        return this;
    }

    /**
     * Tells whether the task completed without a failure.
     */
    public boolean b() {
        return complete && failure == null;
    }

    /**
     * Completes the task, failed when a failure is given.
     */
    public void complete(Exception failure) {
        complete = true;
        this.failure = failure;
        for (c<T> listener : completeListeners) listener.a(this);
        if (failure != null) {
            for (d listener : failureListeners) listener.a(failure);
        }
    }
}
