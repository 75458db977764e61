/*
 * Labels the origin of a resolved backend URL; resolve only yields PRODUCTION.
 */
package com.solvidor.tv.core.network

enum class BackendSource {
    PRODUCTION,
    LOCAL_EMULATOR,
    LOCAL_DEVICE,
}
