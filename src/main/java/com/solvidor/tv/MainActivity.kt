/*
 * Hosts the Compose UI and passes each launch or new intent to the push navigation coordinator. On
 * creation it also starts an installation sync in the background. While the activity is started,
 * it sends a notification heartbeat about once a minute. The heartbeat loop is tied to the
 * lifecycle: onStart replaces any running loop and onStop cancels it. Every entry point reads the
 * shared container from the application, so the application must have created it first.
 */
package com.solvidor.tv

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.solvidor.tv.app.SolviDorTvApp
import com.solvidor.tv.core.designsystem.SolviDorTvTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 60 × 1000 = 60,000 ms. The delay starts after each send returns, so the real spacing is one
 * minute plus the time the send takes.
 */
private const val FOREGROUND_HEARTBEAT_INTERVAL_MS = 60L * 1000L

class MainActivity : ComponentActivity() {
    /**
     * Holds the running heartbeat loop. It is null before the first onStart and after each onStop.
     */
    private var heartbeatJob: Job? = null
    private val logTag = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val container = (application as SolviDorTvApplication).container
        // Launched on the container's scope rather than lifecycleScope, so the sync is not bound
        // to this activity's lifecycle.
        container.appScope.launch {
            runCatching {
                container.notificationsRepository.syncCurrentInstallation()
            }.onFailure { Log.e(logTag, "MainActivity notification sync failed", it) }
        }
        container.pushNavigationCoordinator.handleIntent(intent)
        lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    // Cancelling first means a repeated onStart never leaves two loops sending
                    // heartbeats at once.
                    heartbeatJob?.cancel()
                    heartbeatJob = lifecycleScope.launch {
                        while (isActive) {
                            // Catching here means one failed send is only logged, and the loop
                            // goes on to the next tick.
                            runCatching {
                                container.notificationsRepository.sendHeartbeat()
                            }.onFailure { Log.w(logTag, "Heartbeat tick failed", it) }
                            // delay is cancellable, so onStop usually ends the loop during this
                            // wait.
                            delay(FOREGROUND_HEARTBEAT_INTERVAL_MS)
                        }
                    }
                }

                override fun onStop(owner: LifecycleOwner) {
                    heartbeatJob?.cancel()
                    heartbeatJob = null
                }
            },
        )
        setContent {
            SolviDorTvTheme {
                SolviDorTvApp(container = container)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this newest intent
        // instead of the one that launched the activity.
        setIntent(intent)
        (application as SolviDorTvApplication).container.pushNavigationCoordinator.handleIntent(intent)
    }
}
