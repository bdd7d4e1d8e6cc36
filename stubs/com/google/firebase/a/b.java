// Stand-in for Firebase's event handler (firebase-components), under the name the analytics
// connector uses.
package com.google.firebase.a;

public interface b<T> {
    void a(a<T> event);
}
