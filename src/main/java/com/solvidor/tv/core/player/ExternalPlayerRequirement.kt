/*
 * Lists what the user must do before the external player can launch.
 */
package com.solvidor.tv.core.player

enum class ExternalPlayerRequirement {
    Install,
    Update,
}
