package com.valnorex.rakuten.shared.ServiceListManager

import java.io.File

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
     * ClassCastException when run, not when built.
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
        }
    }
}
