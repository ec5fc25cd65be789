// Stand-in for Play services tasks' OnCompleteListener (the tasks AAR does not go on Maven's class path).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
