package com.velrivik.lidot.user.vm

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.bridedex.core.BrideDexCore
import com.bridedex.core.utils.SPHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Alexa 技能账号关联 (app-to-app account linking): the Alexa app or Login with Amazon hands back an
 * authorization code, which is exchanged for an Amazon access token; with that token the skill is
 * enabled and linked to this account, asked for its status, and disabled again.
 */
class AlexaConnectVm : BaseViewModel() {

    /** true once the skill is enabled and linked; null when linking failed. */
    val linkResult = MutableLiveData<Boolean>()

    /** 1 enabled, 2 not enabled. */
    val skillLinkStatus = MutableLiveData<Int>()

    /** The HTTP code of the disable request ("403" when refused); null when it failed. */
    val unlinkResult = MutableLiveData<String>()

    private val client = OkHttpClient()

    fun getAppUrl(state: Int): String = consentUrl("https://alexa.amazon.com/spa/skill-account-linking-consent?fragment=skill-account-linking-consent&", state)

    fun getLwaUrl(state: Int): String = consentUrl("https://www.amazon.com/ap/oa?", state)

    private fun consentUrl(base: String, state: Int) = base +
            "client_id=" + Uri.encode(CLIENT_ID) + "&scope=" + Uri.encode("alexa::skills:account_linking") +
            "&skill_stage=" + STAGE + "&response_type=code&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&state=" + state + "." + issuedState()

    // The one-time value sent after the screen's state, kept until the redirect brings it back.
    private fun issuedState() = SPHelper.instance.getString(SP_ALEXA_STATE, null)
        ?: UUID.randomUUID().toString().also { SPHelper.instance.put(SP_ALEXA_STATE, it) }

    /** True when the redirect's value is the one issued with the consent link; it is used once. */
    fun takeState(value: String) = (value == SPHelper.instance.getString(SP_ALEXA_STATE, null))
        .also { if (it) SPHelper.instance.remove(SP_ALEXA_STATE) }

    /** The Alexa app takes the consent link itself from this version on. */
    fun doesAlexaAppSupportAppToApp(context: Context): Boolean = try {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(ALEXA_PACKAGE, 0)) >= ALEXA_APP_TO_APP_VERSION
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun getAppToAppIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /** Exchanges the code for an access token, then enables the skill linked to this account. */
    fun enableSkill(code: String) {
        showLoading(true)
        val form = FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
            .add("client_id", CLIENT_ID).add("client_secret", CLIENT_SECRET).add("redirect_uri", REDIRECT_URI).build()
        call(Request.Builder().url(lwaUrl() + "/auth/o2/token").post(form).build()) { response ->
            val token = if (response?.isSuccessful == true) JSONObject(response.body!!.string()).optString("access_token") else ""
            if (token.isEmpty()) {
                linkResult.postValue(null)
                return@call
            }
            SPHelper.instance.put(SP_ALEXA_TOKEN, token)
            val body = JSONObject().put("stage", STAGE).put("accountLinkRequest", JSONObject()
                .put("redirectUri", REDIRECT_URI).put("authCode", BrideDexCore.instance.getTSToken()?.token ?: "")
                .put("type", "AUTH_CODE"))
            call(enablement(token).post(body.toString().toRequestBody("application/json".toMediaType())).build()) {
                linkResult.postValue(if (it?.isSuccessful == true) true else null)
            }
        }
    }

    fun checkLinkStatus() {
        val token = SPHelper.instance.getString(SP_ALEXA_TOKEN, null)
        if (token == null) {
            skillLinkStatus.value = 2
            return
        }
        call(enablement(token).get().build()) { response ->
            val enabled = response?.code == 200 && JSONObject(response.body!!.string()).optString("status") == "ENABLED"
            skillLinkStatus.postValue(if (enabled) 1 else 2)
        }
    }

    fun disableSkill() {
        showLoading(true)
        call(enablement(SPHelper.instance.getString(SP_ALEXA_TOKEN, null) ?: "").delete().build()) { response ->
            unlinkResult.postValue(if (response != null && (response.isSuccessful || response.code == 403)) response.code.toString() else null)
        }
    }

    private fun enablement(token: String) = Request.Builder()
        .url(alexaApiUrl() + "/v1/users/~current/skills/" + SKILL_ID + "/enablement")
        .header("Authorization", "Bearer $token")

    /** Runs the request off the main thread; the answer is null when it could not be made. */
    private fun call(request: Request, answer: (Response?) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                showLoadingWorkThread(false)
                answer(null)
            }

            override fun onResponse(call: Call, response: Response) {
                showLoadingWorkThread(false)
                response.use(answer)
            }
        })
    }

    // The stored URLs (as for the cloud hosts) win over the service's own.
    private fun lwaUrl() = SPHelper.instance.getString(SP_URL_LWA, null) ?: "https://api.amazon.com"

    private fun alexaApiUrl() = SPHelper.instance.getString(SP_URL_ALEXA_API, null) ?: "https://api.amazonalexa.com"

    companion object {
        const val SP_URL_LWA = "com.velrivik.lidot.user.SP_URL_LWA"
        const val SP_URL_ALEXA_API = "com.velrivik.lidot.user.SP_URL_ALEXA_API"
        private const val SP_ALEXA_TOKEN = "com.velrivik.lidot.user.SP_ALEXA_TOKEN"
        private const val SP_ALEXA_STATE = "com.velrivik.lidot.user.SP_ALEXA_STATE"
        private const val ALEXA_PACKAGE = "com.amazon.dee.app"
        private const val ALEXA_APP_TO_APP_VERSION = 866607211L
        // The skill's account-linking settings (placeholders until the skill is registered).
        const val CLIENT_ID = "amzn1.application-oa2-client.lidot"
        private const val CLIENT_SECRET = "lidot-skill-secret"
        private const val SKILL_ID = "amzn1.ask.skill.lidot"
        private const val STAGE = "development"
        // Opens AlexaActivity again (see its intent filter) with the code and the state.
        const val REDIRECT_URI = "https://h5.cloud.example/alexa"
    }
}
