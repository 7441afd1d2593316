// Stand-in for Play services' task: completes once, then tells its completion listeners and, on a
// failure, its failure listeners; a listener added later is told at once.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private final List<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private Exception failure;

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // A complete task calls back at once; Play services posts to the main thread.
        if (complete) listener.onComplete(this);
        else completeListeners.add(listener);
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (complete && failure != null) listener.onFailure(failure);
        else if (!complete) failureListeners.add(listener);
        return this;
    }

    public boolean isSuccessful() {
        return complete && failure == null;
    }

    /**
     * Completes the task, failed when a failure is given.
     */
    public void complete(Exception failure) {
        complete = true;
        this.failure = failure;
        for (OnCompleteListener<T> listener : completeListeners) listener.onComplete(this);
        if (failure != null) {
            for (OnFailureListener listener : failureListeners) listener.onFailure(failure);
        }
    }
}
