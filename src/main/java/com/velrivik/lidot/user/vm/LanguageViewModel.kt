package com.velrivik.lidot.user.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.bridedex.core.BrideDexLanguage
import java.util.Locale

/**
 * 切换语言VM: the choice is stored through BrideDexLanguage (SPHelper), so every later screen
 * applies it when it starts.
 */
class LanguageViewModel : BaseViewModel() {
    val changeLanguageLiveData = MutableLiveData<Locale>()

    fun changeLanguage(context: Context, language: Locale) {
        BrideDexLanguage.getInstance().setLanguage(language)
        BrideDexLanguage.getInstance().modifyAppLanguage(context)
        changeLanguageLiveData.value = language
    }
}
