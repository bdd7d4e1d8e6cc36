// Stand-in for Firebase's event subscriber (firebase-components): a handler for one event type,
// run on the given executor.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
