/*
 * Lists three values, one per browse filter: content type, section and genre.
 */
package com.solvidor.tv.feature.browse

enum class BrowseSheetTarget { CONTENT_TYPE, SECTION, GENRE }
