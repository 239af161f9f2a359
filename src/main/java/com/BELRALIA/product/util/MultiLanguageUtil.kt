/*
 * Picks the locale for a context from the saved language setting and returns a context whose
 * resources use it, or the same context when the setting follows the system.
 */
package com.BELRALIA.product.util

import android.content.Context
import android.content.res.Configuration
import com.BELRALIA.common.util.NumberParser
import com.BELRALIA.product.F
import com.BELRALIA.product.constants.Key
import java.util.Locale

object MultiLanguageUtil {

    /**
     * Gives the context in the saved LanguageType; LANGUAGE_FOLLOW_SYSTEM leaves it as it is.
     */
    @JvmStatic
    fun attachBaseContext(context: Context?): Context? {
        // An empty or unparsable saved value parses to LANGUAGE_FOLLOW_SYSTEM, which falls to the
        // else branch.
        val locale = when (NumberParser.parseInt(F.getString(Key.LANGUAGE, ""), LanguageType.LANGUAGE_FOLLOW_SYSTEM)) {
            LanguageType.LANGUAGE_EN -> Locale.ENGLISH
            LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> Locale.SIMPLIFIED_CHINESE
            LanguageType.LANGUAGE_SPAIN -> Locale("es", "ES")
            else -> return context
        }
        val config = Configuration(context!!.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
