// Stand-in for Firebase's data-collection-default change event, under the name the analytics
// connector uses (no open registry serves Firebase's Android libraries): a is the new setting.
package com.google.firebase;

public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
