/*
 * Converts the updates screen's single boolean argument between a navigation Bundle and a typed
 * object, under the key "noticesEnabled".
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class UpdatesFragmentArgs(
    val noticesEnabled: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("noticesEnabled", this.noticesEnabled)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UpdatesFragmentArgs {
            bundle.setClassLoader(UpdatesFragmentArgs::class.java.classLoader)
            val __noticesEnabled : Boolean
            // A missing key falls back to false, the same as the constructor default, so a bundle
            // without this argument still parses.
            if (bundle.containsKey("noticesEnabled")) {
                __noticesEnabled = bundle.getBoolean("noticesEnabled")
            } else {
                __noticesEnabled = false
            }
            return UpdatesFragmentArgs(__noticesEnabled)
        }
    }
}
