// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (not available here).
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}
