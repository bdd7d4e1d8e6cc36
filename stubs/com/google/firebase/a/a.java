// Stand-in for Firebase's event (firebase-components), under the name the analytics connector
// uses: a payload of a given type; b() is the payload.
package com.google.firebase.a;

public class a<T> {
    final Class<T> type;
    private final T payload;

    public a(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public T b() {
        return payload;
    }
}
