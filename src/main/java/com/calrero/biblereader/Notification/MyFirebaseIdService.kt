/*
 * Logs the Firebase instance ID token each time the platform reports that it has been refreshed.
 */
package com.calrero.biblereader.Notification

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseIdService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().token
        Log.d("Refreshed token: ", refreshedToken!!)
    }
}
