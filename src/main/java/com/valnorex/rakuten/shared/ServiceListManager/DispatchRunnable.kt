package com.valnorex.rakuten.shared.ServiceListManager

import android.content.Context
import android.view.View
import com.braze.models.inappmessage.InAppMessageFull
import com.braze.ui.inappmessage.factories.DefaultInAppMessageFullViewFactory
import com.braze.ui.inappmessage.views.InAppMessageFullView
import com.facebook.internal.security.OidcSecurityUtil
import java.io.File
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.d0_2

// Runs one of several deferred calls, chosen by kind
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    private val kind: Int
) : Runnable {
    /**
     * Each kind expects its arguments in the exact types cast below; a mismatch throws
     * ClassCastException when run, not when built. Any kind other than 0 or 1 takes the last
     * branch.
     */
    override fun run() {
        when (kind) {
            0 -> ServiceListManager.invokeParseAndSaveFromFile(
                first as ServiceListManager,
                second as File,
                third as String,
                fourth as String,
                fifth as ServiceListManager.VersionCheckCallback
            )
            // Receives the lock and condition as the fourth and fifth arguments.
            1 -> OidcSecurityUtil.a(
                first as URL,
                second as d0_2,
                third as String,
                fourth as ReentrantLock,
                fifth as Condition
            )
            else -> DefaultInAppMessageFullViewFactory.a(
                first as View,
                second as InAppMessageFullView,
                third as InAppMessageFull,
                fourth as Context,
                fifth as View
            )
        }
    }
}
