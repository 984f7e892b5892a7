/*
 * Wraps a ServiceListManager file-parse call in a Runnable so it can run later, for example on
 * another thread, with its file, version, hash and callback fixed when it is built.
 */
package com.valnorex.rakuten.shared.ServiceListManager

import java.io.File

// Runs one of several deferred calls, chosen by kind
class DispatchRunnable(
    val manager: ServiceListManager,
    val savedFile: File,
    val latestVersion: String,
    val receivedHash: String,
    val completion: ServiceListManager.VersionCheckCallback,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 0 is the only case handled, so any other kind makes run() do nothing.
            0 -> ServiceListManager.invokeParseAndSaveFromFile(
                manager,
                savedFile,
                latestVersion,
                receivedHash,
                completion
            )
        }
    }
}
