// Stand-in for the reprint fingerprint library (com.github.ajalt.reprint), which no registry here serves.
// It reads the finger through Android's own FingerprintManager, so success and failure come from the device.
package com.github.ajalt.reprint.core

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal

enum class AuthenticationFailureReason { NO_HARDWARE, NO_FINGERPRINTS_REGISTERED, AUTHENTICATION_FAILED, UNKNOWN }

interface AuthenticationListener {
    fun onSuccess(moduleTag: Int)
    fun onFailure(failureReason: AuthenticationFailureReason, fatal: Boolean, errorMessage: CharSequence, moduleTag: Int, errorCode: Int)
}

object Reprint {
    private const val MODULE_TAG = 1
    private var context: Context? = null
    private var cancellationSignal: CancellationSignal? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun authenticate(listener: AuthenticationListener) {
        val manager = context?.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
        if (manager == null || !manager.isHardwareDetected) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, "", MODULE_TAG, 0)
            return
        }
        if (!manager.hasEnrolledFingerprints()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true, "", MODULE_TAG, 0)
            return
        }
        cancellationSignal = CancellationSignal()
        manager.authenticate(null, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                listener.onSuccess(MODULE_TAG)
            }

            override fun onAuthenticationFailed() {
                listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "", MODULE_TAG, 0)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // Every device error arrives here as UNKNOWN and fatal; the reprint library sorts
                // errors such as lockout and timeout into reasons of their own.
                listener.onFailure(AuthenticationFailureReason.UNKNOWN, true, errString ?: "", MODULE_TAG, errorCode)
            }
        }, null)
    }

    /** Stops the running authentication, if any. */
    fun cancelAuthentication() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }
}
