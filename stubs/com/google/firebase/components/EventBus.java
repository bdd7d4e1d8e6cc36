// Stand-in for Firebase's event bus (firebase-components): the Subscriber, and publish, which
// hands an event to every handler subscribed to its type, each on its own executor.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class EventBus implements Subscriber {
    private final Map<Class<?>, List<Object[]>> handlers = new ConcurrentHashMap<>();

    @Override
    public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(new Object[] {executor, handler});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void publish(final Event<?> event) {
        List<Object[]> list = handlers.get(event.getType());
        if (list == null) {
            return;
        }
        for (final Object[] entry : list) {
            ((Executor) entry[0]).execute(() -> ((EventHandler) entry[1]).handle(event));
        }
    }
}
