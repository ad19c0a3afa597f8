/*
 * Builds a default live-alert configuration for the calling app and turns any such configuration
 * into a JSON string. createDefaultConfig fills a Config with the context's package name, fixed
 * host lists and panel action entries. createConfigJson walks the Config and its nested
 * ExtensibleActionMap, writing each field as a JSON key. Null strings and empty collections are
 * left out. The object keeps no state, so the two functions can be called in any order.
 */
package com.oplus.securepay.scan.ui.templates

import android.content.Context

import androidx.annotation.Keep

import com.oplus.securepay.util.SecurePayLog

import org.json.JSONArray
import org.json.JSONObject

@Suppress("MagicNumber")
object LiveAlertAppConfig {

    @Keep
    data class Config(
        val isMilestone: Boolean = false,
        val dataSourcePkgName: String? = null,
        val remindType: Int = 0,
        val showHostMap: List<Int> = emptyList(),
        val lockScreenShowHostMap: List<Int> = emptyList(),
        val panelActionConfigMap: Map<Int, Int> = emptyMap(),
        val extensibleActionMap: ExtensibleActionMap = ExtensibleActionMap()
    )

    /**
     * The -1 defaults and the 300000 duration are written to JSON unchanged, since
     * createConfigJson never skips these fields.
     */
    @Keep
    data class ExtensibleActionMap(
        val receiverUri: String? = null,
        val overrideTransition: Boolean = false,
        val remindImmersive: Boolean = false,
        val isAutoCancel: Boolean = false,
        val stateDuration: Long = 300000,
        val quitHideOrBubble: Boolean = false,
        val liveAlertService: String? = null,
        val immersiveCardType: Int = -1,
        val requestLockScreenImmersive: Int = -1
    )

    @JvmStatic
    fun createDefaultConfig(context: Context, remindType: Int): Config {
        val packageName = context.packageName
        val showHostMap = listOf(8)
        val lockScreenShowHostMap = listOf(4)
        /**
         * Both keys map to 1; createConfigJson writes them as string keys "100" and "101".
         */
        val panelActionConfigMap = mapOf(
            100 to 1,
            101 to 1
        )
        val extensibleActionMap = ExtensibleActionMap()
        /**
         * Arguments are positional, so they must stay in the constructor's field order or values
         * land in the wrong fields.
         */
        return Config(
            true,
            packageName,
            remindType,
            showHostMap,
            lockScreenShowHostMap,
            panelActionConfigMap,
            extensibleActionMap
        )
    }

    /** Serializes [config] to JSON; returns "{}" if building the JSON fails. */
    @JvmStatic
    fun createConfigJson(config: Config): String {
        return runCatching {
            val jsonObject = JSONObject().apply {
                put("isMilestone", config.isMilestone)
                // When the package name is null the key is left out entirely, rather than written
                // as a JSON null.
                config.dataSourcePkgName?.let { put("dataSourcePkgName", it) }
                put("remindType", config.remindType)

                // An empty list drops the key instead of writing [], so a reader sees the field as
                // missing.
                if (config.showHostMap.isNotEmpty()) {
                    val arr = JSONArray()
                    config.showHostMap.forEach { arr.put(it) }
                    put("showHostMap", arr)
                }

                if (config.lockScreenShowHostMap.isNotEmpty()) {
                    val arr = JSONArray()
                    config.lockScreenShowHostMap.forEach { arr.put(it) }
                    put("lockScreenShowHostMap", arr)
                }

                if (config.panelActionConfigMap.isNotEmpty()) {
                    val panelJson = JSONObject()
                    // JSON object keys must be strings, so {100=1, 101=1} becomes
                    // {"100":1,"101":1}.
                    config.panelActionConfigMap.forEach { (key, value) ->
                        panelJson.put(key.toString(), value)
                    }
                    put("panelActionConfigMap", panelJson)
                }

                // This nested object is always written, even when every value is a default; only
                // receiverUri and liveAlertService can be absent.
                val extJson = JSONObject().apply {
                    config.extensibleActionMap.receiverUri?.let { put("receiverUri", it) }
                    put("overrideTransition", config.extensibleActionMap.overrideTransition)
                    put("remindImmersive", config.extensibleActionMap.remindImmersive)
                    put("isAutoCancel", config.extensibleActionMap.isAutoCancel)
                    put("stateDuration", config.extensibleActionMap.stateDuration)
                    put("quitHideOrBubble", config.extensibleActionMap.quitHideOrBubble)
                    config.extensibleActionMap.liveAlertService?.let {
                        put("liveAlertService", it)
                    }
                    put("immersiveCardType", config.extensibleActionMap.immersiveCardType)
                    put(
                        "requestLockScreenImmersive",
                        config.extensibleActionMap.requestLockScreenImmersive
                    )
                }
                put("extensibleActionMap", extJson)
            }
            // Produces compact JSON with no indentation.
            jsonObject.toString()
        }.onFailure { e ->
            SecurePayLog.errorWithException(
                "LiveAlertAppConfig",
                "[createConfigJson] error: ${e.message}",
                e
            )
        }.getOrElse { "{}" }
    }
}
