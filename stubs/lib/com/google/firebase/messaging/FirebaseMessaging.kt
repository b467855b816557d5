// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry here serves.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    /**
     * Defaults to false, unlike Firebase's true.
     */
    var isAutoInitEnabled = false

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
