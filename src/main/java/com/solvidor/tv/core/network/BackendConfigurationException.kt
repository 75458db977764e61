/*
 * Signals a misconfigured backend as an IllegalStateException carrying a message.
 */
package com.solvidor.tv.core.network

class BackendConfigurationException(message: String) : IllegalStateException(message)
