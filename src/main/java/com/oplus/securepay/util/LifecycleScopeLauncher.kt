/*
 * One coroutine on the owner's lifecycleScope: it starts on the main dispatcher, switches to IO
 * for background and comes back to main for onMain, so onMain runs only after background returns.
 */
package com.oplus.securepay.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs work tied to an owner's lifecycle: [background] on the IO pool, then [onMain] on the main
 * thread. Nothing more runs once the owner is destroyed, because its scope is cancelled then.
 */
object LifecycleScopeLauncher {

    @JvmStatic
    fun launchWithLifecycle(owner: LifecycleOwner, background: () -> Unit, onMain: () -> Unit) {
        owner.lifecycleScope.launch {
            // If background throws, onMain is skipped and the exception ends the coroutine.
            withContext(Dispatchers.IO) { background() }
            onMain()
        }
    }
}
