// Stand-in for Play services tasks' OnSuccessListener (the tasks AAR does not go on Maven's class path).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
