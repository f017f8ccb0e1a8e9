// Stand-in for the token-refresh service base class of older Firebase releases (no served version
// has it): a small replacement written from its caller, MyFirebaseIdService.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.google.firebase.INSTANCE_ID_EVENT") {
            onTokenRefresh()
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    /** Called when the token event arrives; subclasses read the new token here. */
    open fun onTokenRefresh() {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
