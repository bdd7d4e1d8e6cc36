// Stand-in for Firebase's event bus (firebase-components): the subscriber d, and publish, which
// hands an event to every handler subscribed to its type, each on its own executor.
package com.google.firebase.a;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class EventBus implements d {
    private final Map<Class<?>, List<Object[]>> handlers = new ConcurrentHashMap<>();

    @Override
    public <T> void a(Class<T> type, Executor executor, b<? super T> handler) {
        handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(new Object[] {executor, handler});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void publish(final a<?> event) {
        List<Object[]> list = handlers.get(event.type);
        if (list == null) {
            return;
        }
        for (final Object[] entry : list) {
            ((Executor) entry[0]).execute(() -> ((b) entry[1]).a(event));
        }
    }
}
