// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event): listeners registered in order, called through one invoker.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected T invoker;

    /** The listener that calls every registered listener in registration order. */
    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
