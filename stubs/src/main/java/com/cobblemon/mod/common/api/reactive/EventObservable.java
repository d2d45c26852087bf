// Stand-in for Cobblemon's EventObservable (not the real library): subscribers of one event,
// called in priority order when it is emitted.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Subscriber<T>(Priority priority, Function1<T, Unit> handler) {}

    private final List<Subscriber<T>> subscribers = new ArrayList<>();

    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        subscribers.add(new Subscriber<>(priority, handler));
        subscribers.sort(Comparator.comparing(Subscriber::priority));
    }

    public void emit(T event) {
        List<Subscriber<T>> current = new ArrayList<>(subscribers);
        for (Subscriber<T> s : current) s.handler().invoke(event);
    }
}
