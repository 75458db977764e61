/*
 * Ignores the item it is given and always returns null as the key.
 */
package com.solvidor.tv.feature.home

private object HomeFeaturedRowDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
