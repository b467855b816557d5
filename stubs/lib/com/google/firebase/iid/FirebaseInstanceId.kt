// Stand-in for Firebase Instance ID (com.google.firebase.iid), which no registry here serves.
// A push-token service: the device gets one random token that stays for the life of the process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class InstanceIdResult(val token: String)

class FirebaseInstanceId private constructor() {
    private val token = UUID.randomUUID().toString().replace("-", "")

    /**
     * Always succeeds at once; Firebase fetches the token from its servers.
     */
    fun getInstanceId(): Task<InstanceIdResult> = Task(InstanceIdResult(token), true)

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
