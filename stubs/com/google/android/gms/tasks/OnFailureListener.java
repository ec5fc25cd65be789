// Stand-in for Play services tasks' OnFailureListener (the tasks AAR does not go on Maven's class path).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
