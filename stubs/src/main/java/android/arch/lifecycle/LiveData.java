// Stand-in for android.arch.lifecycle:livedata-core 1.1.1 (LiveData), which no registry here serves; support 28 calls it.
// Simple: an observer is active while its owner is at least STARTED and is dropped when the owner is destroyed;
// postValue hands the value to the main looper.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final LinkedHashMap<Observer<? super T>, Bound> observers = new LinkedHashMap<>();
    private Object data = NOT_SET;
    private int version;
    private int activeCount;

    private class Bound implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int seen = -1;

        Bound(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean shouldBeActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) removeObserver(observer);
            else setActive(shouldBeActive());
        }

        void setActive(boolean now) {
            if (now == active) return;
            active = now;
            boolean wasInactive = activeCount == 0;
            activeCount += now ? 1 : -1;
            if (wasInactive && now) onActive();
            if (activeCount == 0 && !now) onInactive();
            if (now) deliver(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Bound b) {
        if (!b.active || data == NOT_SET || b.seen >= version) return;
        if (!b.shouldBeActive()) {
            b.setActive(false);
            return;
        }
        b.seen = version;
        b.observer.onChanged((T) data);
    }

    /**
     * Unlike the library, which asserts that observe is called on the main thread, this stub
     * accepts a call from any thread.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        Bound existing = observers.get(observer);
        if (existing != null) {
            if (existing.owner != owner) throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            return;
        }
        Bound b = new Bound(owner, observer);
        observers.put(observer, b);
        owner.getLifecycle().addObserver(b);
    }

    public void removeObserver(Observer<? super T> observer) {
        Bound b = observers.remove(observer);
        if (b == null) return;
        b.owner.getLifecycle().removeObserver(b);
        b.setActive(false);
    }

    /**
     * Each call posts its own task, so every posted value is set in turn. The library keeps only
     * the latest value posted before the main thread runs.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    /**
     * The library requires the main thread here; this stub does no such check.
     */
    protected void setValue(T value) {
        version++;
        data = value;
        for (Bound b : new ArrayList<>(observers.values())) {
            if (observers.get(b.observer) == b) deliver(b);
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
