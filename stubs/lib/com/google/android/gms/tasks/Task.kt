// Stand-in for Google Play services' Task API (com.google.android.gms.tasks), which needs Play services.
// A task that is already complete: listeners run at once with its result.
package com.google.android.gms.tasks

interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T>(private val result: T?, val isSuccessful: Boolean) {
    fun getResult(): T? = result

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        // Runs the listener inline before returning; Play services instead posts it to the main
        // thread.
        listener.onComplete(this)
        return this
    }
}
