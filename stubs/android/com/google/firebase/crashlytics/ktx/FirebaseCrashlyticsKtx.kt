// Stand-in for com.google.firebase:firebase-crashlytics-ktx (not served here): only the
// Firebase.crashlytics extension that the code calls, returning the real FirebaseCrashlytics
// instance from firebase-crashlytics.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
