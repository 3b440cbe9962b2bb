/*
 * Holds fixed Locale constants for the app's language choices. SYSTEM uses "system" as its
 * language code rather than an ISO code. CHINESE puts "Hans" in the country slot, which Locale
 * stores upper-cased.
 */
package com.bridedex.core.entity

import java.util.Locale

object Languages {
    val SYSTEM = Locale("system", "")
    val CHINESE = Locale("zh", "Hans")
    val CHINESE_HANT = Locale("zh", "TW")
    val ENGLISH = Locale("en", "")
    val JAPANESE = Locale("ja", "")
    val GERMAN = Locale("de", "")
    val FRENCH = Locale("fr", "")
    val SPANISH = Locale("es", "")
    val PORTUGUESE = Locale("pt", "")
    val HINDI = Locale("hi", "")
    val INDONESIAN = Locale("id", "")
    val RUSSIAN = Locale("ru", "")
    val THAI = Locale("th", "")
    val ARABIC = Locale("ar", "")

    val ITALY = Locale("it", "")
    val NETHERLANDS = Locale("nl", "")
    val POLAND = Locale("pl", "")
    val ROMANIA = Locale("ro", "")
    val TURKEY = Locale("tr", "")
}
