/*
 * Resolves which locale the app should use and applies it to Android resources. The stored choice
 * from getLanguage either names a locale or is SYSTEM, in which case the device's first system
 * locale is used. appLanguage then narrows that locale against the list given to
 * setAPPSupportLanguage. modifyAppLanguage pushes the result into the held Application's resources
 * and into the given Context, so setLanguage and setAPPSupportLanguage should run before it for a
 * change to show. One instance is shared through getInstance, and init must run first for the
 * Application to be updated.
 */
package com.bridedex.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics

import com.bridedex.core.entity.Languages
import com.bridedex.core.interfaces.ITSmartLanguage
import com.bridedex.core.utils.SPHelper
import com.bridedex.core.utils.TSLogger

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Process-wide language settings. The chosen language is stored through SPHelper, and
 * supportLanguage limits what appLanguage can return.
 */
class BrideDexLanguage : ITSmartLanguage{

    /**
     * Held weakly so the singleton does not keep the Application alive. It is null before init and
     * after release, and then modifyAppLanguage updates only the Context it is passed.
     */
    private var mRefApplication: WeakReference<Application>? = null

    /**
     * Order matters here: when the resolved language is not in this list, appLanguage falls back
     * to its first element.
     */
    private val supportLanguage = mutableListOf<Locale>()

    companion object {
        // The SYNCHRONIZED lazy creates the instance once, even when it is first reached from
        // several threads, so every caller shares the same supportLanguage and Application
        // reference.
        private val instanceLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexLanguage()
        }
        fun getInstance(): BrideDexLanguage = instanceLazy.value
    }

    override fun init(application: Application) {
        mRefApplication = WeakReference(application)
    }

    override fun release() {
        mRefApplication?.clear()
        mRefApplication = null
    }

    override fun modifyAppLanguage(context: Context) {
        // The Application's resources are updated first and the given context second. Each
        // modifyLanguage call reads appLanguage again.
        mRefApplication?.get()?.let { application ->
            modifyLanguage(application)
        }
        modifyLanguage(context)
    }

    @get:SuppressLint("ObsoleteSdkInt")
    override val appLanguage: Locale get() {
        var local = getLanguage()
        // SYSTEM means follow the device: on API 24 and above this takes the first entry of the
        // system locale list, and below that the single legacy locale.
        if (local == Languages.SYSTEM) {
            local = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales.get(0)
            } else {
                Resources.getSystem().configuration.locale
            }

        }
        // With no support list there is nothing to narrow against, so the raw stored or system
        // locale is returned unchanged after an error is logged.
        if (supportLanguage.isEmpty()) {
            TSLogger.e("请在初始化时添加App支持语言")
            return local
        }
        // Matching is by language code only, so a list holding any Chinese locale accepts both
        // Chinese variants. For example, system zh_HK with a Chinese entry listed gives
        // CHINESE_HANT, while zh_CN gives CHINESE.
        if (supportLanguage.firstOrNull { it.language == local.language } != null) {
            // A listed language that has no branch below, such as Korean, resolves to ENGLISH even
            // when English is not in the support list.
            return when(local.language ) {
                Languages.CHINESE.language  -> if (local.country == Languages.CHINESE_HANT.country
                    || local.country == "MO"
                    || local.country == "HK") Languages.CHINESE_HANT else Languages.CHINESE
                Languages.ENGLISH.language  -> Languages.ENGLISH
                Languages.JAPANESE.language -> Languages.JAPANESE
                Languages.GERMAN.language -> Languages.GERMAN
                Languages.FRENCH.language -> Languages.FRENCH
                Languages.SPANISH.language -> Languages.SPANISH
                Languages.PORTUGUESE.language -> Languages.PORTUGUESE
                Languages.HINDI.language -> Languages.HINDI
                Languages.INDONESIAN.language -> Languages.INDONESIAN
                Languages.RUSSIAN.language -> Languages.RUSSIAN
                Languages.THAI.language -> Languages.THAI
                Languages.ARABIC.language -> Languages.ARABIC
                Languages.ITALY.language -> Languages.ITALY
                Languages.NETHERLANDS.language -> Languages.NETHERLANDS
                Languages.POLAND.language -> Languages.POLAND
                Languages.ROMANIA.language -> Languages.ROMANIA
                Languages.TURKEY.language -> Languages.TURKEY
                else -> Languages.ENGLISH
            }
        }
        // This is reached when the language is absent from the list. For example, system fr_CA
        // with a support list of [en, zh] returns the en entry.
        return supportLanguage[0]
    }

    /**
     * Compares language codes only, so both Chinese variants count as Chinese. appLanguage is
     * resolved up to three times.
     */
    fun useOtherLanguageLayout(): Boolean {
        return !(appLanguage.language == Languages.ENGLISH.language ||
                appLanguage.language == Languages.CHINESE.language ||
                appLanguage.language == Languages.CHINESE_HANT.language)
    }

    override fun getLanguage(): Locale {
        // The argument is SYSTEM's string form. Each branch compares the stored string with a
        // constant's toString, which is the same form setLanguage writes. Any other stored string,
        // such as "ko" from setLanguage(Locale.KOREAN), reads back as ENGLISH.
        return when (SPHelper.instance.getLanguage(Languages.SYSTEM.toString())) {
            Languages.CHINESE.toString() -> Languages.CHINESE
            Languages.CHINESE_HANT.toString() -> Languages.CHINESE_HANT
            Languages.ENGLISH.toString() -> Languages.ENGLISH
            Languages.JAPANESE.toString() -> Languages.JAPANESE
            Languages.GERMAN.toString() -> Languages.GERMAN
            Languages.FRENCH.toString() -> Languages.FRENCH
            Languages.SPANISH.toString() -> Languages.SPANISH
            Languages.PORTUGUESE.toString() -> Languages.PORTUGUESE
            Languages.HINDI.toString() -> Languages.HINDI
            Languages.INDONESIAN.toString() -> Languages.INDONESIAN
            Languages.RUSSIAN.toString() -> Languages.RUSSIAN
            Languages.THAI.toString() -> Languages.THAI
            Languages.ARABIC.toString() -> Languages.ARABIC
            Languages.ITALY.toString() -> Languages.ITALY
            Languages.NETHERLANDS.toString() -> Languages.NETHERLANDS
            Languages.POLAND.toString() -> Languages.POLAND
            Languages.ROMANIA.toString() -> Languages.ROMANIA
            Languages.TURKEY.toString() -> Languages.TURKEY
            Languages.SYSTEM.toString() -> Languages.SYSTEM
            else -> Languages.ENGLISH
        }
    }

    override fun setLanguage(locale: Locale) {
        // Nothing is checked against supportLanguage here; narrowing happens only when appLanguage
        // is read.
        SPHelper.instance.setLanguage(locale.toString())
    }

    override fun setAPPSupportLanguage(languageList: List<Locale>) {
        // Replaces the list rather than appending to it, so each call defines the whole support
        // list.
        supportLanguage.clear()
        supportLanguage.addAll(languageList)
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun modifyLanguage(context: Context) {

        val resources = context.resources

        val displayMetrics = resources.displayMetrics

        val configuration = resources.configuration

        // Read once so both SDK branches apply the same locale from a single SPHelper lookup.
        val appLanguage = this.appLanguage

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(appLanguage)
            // A one-entry LocaleList drops every other locale from the configuration, leaving
            // appLanguage as the only one.
            val localeList = LocaleList(appLanguage)
            configuration.setLocales(localeList)
        } else {
            configuration.locale = appLanguage
        }
        // Writes the changed configuration back into these Resources, which is what makes later
        // resource lookups through them use the new locale.
        resources.updateConfiguration(configuration, displayMetrics)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createConfigurationContext(configuration)
        }
    }
}
