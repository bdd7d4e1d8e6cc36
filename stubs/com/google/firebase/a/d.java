// Stand-in for Firebase's event subscriber (firebase-components), under the name the analytics
// connector uses: a handler for one event type, run on the given executor.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);
}
