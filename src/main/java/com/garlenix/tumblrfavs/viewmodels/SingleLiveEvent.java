/*
 * setValue raises one shared pending flag, and the first wrapped observer to see it clears it and
 * passes the value on.
 */
package com.garlenix.tumblrfavs.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData for one-off events: each value set is delivered once, so an observer that
 * re-subscribes (after a rotation, say) does not see the old event again.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, t -> {
            // With several observers only the first to run gets each value; the others see the
            // flag already cleared.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(T t) {
        // Set before the superclass dispatches, so the wrapped observers find it raised; postValue
        // also ends up here on the main thread.
        mPending.set(true);
        super.setValue(t);
    }
}
