/*
 * Runs once in the background at startup to decide whether the on-device protected app list needs
 * refreshing, and from which source. start compares the bundled asset list's version with the
 * version saved in shared preferences. Only when the asset is newer does it query the content
 * provider's list. It then writes whichever of the two has the higher version into the
 * DelegatingSettingStream output and records that version, with the asset winning ties. Afterwards
 * the stored lists are reloaded, published to SecurePayConfigStore and handed to AppListUpdater.
 */
package app.checklist

import android.app.Application
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.net.Uri
import android.util.Xml
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.util.SecurePayUtils
import com.oplus.securepay.util.SharedPreferencesUtil
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Reader
import java.io.StringReader
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * protect_app_init.xml 或 protect_app_init_exp.xml 初始化
 */
@Suppress("FunctionName", "LongMethod")
internal class ProtectAppListInit {

    /**
     * The Default dispatcher keeps asset, provider and file I/O off the caller's thread.
     * SupervisorJob keeps a failed launch from cancelling the scope itself.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * 入口
     */
    fun start(context: Context) {
        scope.launch {
            // Only the process whose name equals the package name continues, so other processes of
            // the app do not repeat the write.
            val processName = Application.getProcessName()
            val selfName = context.packageName
            if (processName != selfName) {
                SecurePayLog.warning("PayAppListCheckTask", "$processName not MainProcess")
                return@launch
            }

            // The whole check is skipped unless the app_list_init flag reads true.
            if (!SharedPreferencesUtil.getBooleanOrFalse(context, "app_list_init")) {
                return@launch
            }
            // This is the version recorded by the last successful writeConfig or
            // writeRusToConfigFile run.
            val localSaveVersion =
                SharedPreferencesUtil.getInt(context, "pay_app_list_version")
            val assetListVersion = readAssetListVersion(context)
            SecurePayLog.warning("PayAppListCheckTask", "assetListVersion: $assetListVersion，localSaveVersion: $localSaveVersion")
            // The provider is queried only when the bundled asset is newer than what was last
            // written. Otherwise nothing is rewritten, reloaded or republished.
            if (assetListVersion > localSaveVersion) {
                val rusPayAppListVersion = readRusListVersion(context)
                SecurePayLog.warning("PayAppListCheckTask", "rusPayAppListVersion: $rusPayAppListVersion")
                // Example: saved 3 and asset 5. If the provider reports 7, the provider list is
                // written and 7 is stored. If the provider reports 5, or 0 because it was
                // unreachable, the asset is copied and 5 is stored.
                if (assetListVersion >= rusPayAppListVersion) {
                    copyAssetToConfig(context, assetListVersion)
                } else {
                    writeRusToConfigFile(context, rusPayAppListVersion)
                }

                // The lists are reloaded after the write so the config store sees the new
                // contents. An empty result is only logged and is still published.
                val list = AppListStorage.getProtectedAppList(context, 0)
                if (list.isEmpty()) {
                    SecurePayLog.warning("PayAppListCheckTask", "allProtectedAppList.isEmpty()")
                }
                SecurePayConfigStore.INSTANCE.setProtectedList(list)
                AppListUpdater.syncAppStatesAsync(context, list, AppListStorage.getProtectedAppList(context, 1))
            }
        }
    }

    /**
     * 读取assets文件解析获取安全清单版本号
     */
    private fun readAssetListVersion(context: Context): Int {
        var stream: InputStream? = null
        var error: Throwable? = null
        try {
            // The asset choice must match copyAssetToConfig so that the version compared here
            // belongs to the file that gets copied.
            val assetName = if (SecurePayUtils.isFeatureSupported(context)) {
                "protect_app_init_exp.xml"
            } else {
                "protect_app_init.xml"
            }
            stream = context.assets.open(assetName)
        } catch (e: Throwable) {
            error = e
        }
        // A failed open leaves stream null, so the method logs and returns 0.
        error?.let {
            SecurePayLog.errorTagged("PayAppListCheckTask", "checkAssetPayList ${it.message}")
        }
        if (stream == null) {
            SecurePayLog.debugTagged("PayAppListCheckTask", "fail to write protect app init file")
            return 0
        }
        val reader = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8))
        return parseListVersion(reader)
    }

    /**
     * 解析清单 xml 获取安全清单版本号
     */
    private fun parseListVersion(reader: Reader): Int {
        // version stays 0 when no version tag appears before the document ends or when parsing
        // fails. Example: "<version>12</version>" gives 12, while "<version>v12</version>" throws
        // NumberFormatException, which is caught here, so the result is 0.
        var version = 0
        var error: Throwable? = null
        try {
            val parser = XmlPullParserFactory.newInstance().newPullParser().apply {
                setInput(reader)
            }
            // Events are scanned until the first start tag named version at any nesting depth. Any
            // later version tags are never read.
            loop@ do {
                val type = parser.next()
                when (type) {
                    XmlPullParser.START_TAG -> {
                        val name = parser.name
                        if ("version" == name) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag. toInt does not trim, so padded text such as " 12" also ends in
                            // the catch.
                            version = parser.nextText().toInt()
                            break@loop
                        }
                    }
                    XmlPullParser.END_DOCUMENT -> break@loop
                }
            } while (true)
        } catch (e: Throwable) {
            error = e
        }
        error?.let {
            it.printStackTrace()
            SecurePayLog.errorTagged("PayAppListCheckTask", "startParseXml ${it.message}")
        }
        return version
    }

    /**
     * 读取ROM更新清单获取版本号
     */
    private fun readRusListVersion(context: Context): Int {
        // Every failure path returns 0, which the comparison in start treats as older than any
        // positive asset version.
        var listVersion = 0
        val projection = arrayOf("version", "xml")
        val args = arrayOf("sys_secure_pay_list")
        var error: Throwable? = null
        try {
            // use closes the unstable client whether the query succeeds or throws.
            val providerClient = context.contentResolver.acquireUnstableContentProviderClient(PROVIDER_URI)
            if (providerClient == null) {
                SecurePayLog.warning("PayAppListCheckTask", "[getConfigXmlFromProvider], provider not found")
            } else {
                providerClient.use {
                    // Only rows whose filtername is sys_secure_pay_list are selected. The version
                    // column is projected but only the xml column is read.
                    it.query(PROVIDER_URI, projection, "filtername=?", args, null).use { cursor ->
                        if (cursor == null || cursor.count <= 0) {
                            SecurePayLog.warning("PayAppListCheckTask", "The Filtrate app cursor is null !!!")
                            // return@use leaves just the cursor lambda, so listVersion stays 0.
                            return@use
                        }
                        val index = cursor.getColumnIndex("xml")
                        // count is above 0 here, so moveToNext lands on the first row. Any further
                        // rows are ignored.
                        cursor.moveToNext()
                        val xml = cursor.getString(index)
                        listVersion = parseListVersion(StringReader(xml))
                    }
                }
            }
        } catch (e: Throwable) {
            error = e
        }
        error?.let {
            SecurePayLog.errorTagged("PayAppListCheckTask", "checkRusSystemAppList ${it.message}")
        }
        return listVersion
    }

    /**
     * 将assets文件拷贝到配置文件
     */
    private fun copyAssetToConfig(context: Context, assetVersion: Int) {
        // Only IOException is caught here, unlike the Throwable catch in readAssetListVersion.
        var stream: InputStream? = null
        try {
            val assetName = if (SecurePayUtils.isFeatureSupported(context)) {
                "protect_app_init_exp.xml"
            } else {
                "protect_app_init.xml"
            }
            stream = context.assets.open(assetName)
        } catch (e: IOException) {
            SecurePayLog.errorTagged("PayAppListCheckTask", e.message)
        }

        if (stream == null) {
            SecurePayLog.debugTagged("PayAppListCheckTask", "fail to write protect app init file")
            return
        }
        writeConfig(context, stream, assetVersion)
    }

    /**
     * assetVersion is stored only after the whole copy finishes without an IOException. On failure
     * the saved version is unchanged, so the next start call retries.
     */
    private fun writeConfig(context: Context, assetStream: InputStream, assetVersion: Int) {
        val outputStream = DelegatingSettingStream().openOutput(context, MODE_PRIVATE)
        if (outputStream == null) {
            SecurePayLog.warning("PayAppListCheckTask", "writeConfig failed. outputStream is null")
            return
        }
        val writer = BufferedWriter(OutputStreamWriter(outputStream, StandardCharsets.UTF_8))
        val reader = BufferedReader(InputStreamReader(assetStream, StandardCharsets.UTF_8))
        try {
            while (true) {
                val line = reader.readLine() ?: break
                writer.write(line)
            }
            SharedPreferencesUtil.putInt(
                context, "pay_app_list_version", assetVersion
            )
        } catch (e: IOException) {
            SecurePayLog.errorTagged("PayAppListCheckTask", e.message)
        } finally {
            // Both streams are closed even on failure. Closing the BufferedWriter flushes any
            // buffered text into outputStream.
            AppListStorage.closeQuietly(writer)
            AppListStorage.closeQuietly(reader)
        }
    }

    /**
     * 将ROM更新清单中启用的项写到配置文件
     */
    private fun writeRusToConfigFile(context: Context, rusAppListVersion: Int) {
        // The provider XML is read again and re-serialized under a protectapp root. The version
        // text is copied, and item elements are kept only when opt equals "1", with pkg and an
        // optional activity. Example: an item with pkg "a" and opt "1" is kept, while one with opt
        // "0" or no opt is dropped.
        val projection = arrayOf("version", "xml")
        val args = arrayOf("sys_secure_pay_list")
        var error: Throwable? = null
        try {
            val providerClient = context.contentResolver.acquireUnstableContentProviderClient(PROVIDER_URI)
            if (providerClient == null) {
                SecurePayLog.warning("PayAppListCheckTask", "[writeRusToConfig], provider not found")
            } else {
                providerClient.use {
                    val cursor = it.query(PROVIDER_URI, projection, "filtername=?", args, null)
                    cursor.use { cu ->
                        if (cu == null || cu.count <= 0) {
                            SecurePayLog.warning("PayAppListCheckTask", "The Filtrate app cursor is null !!!")
                            return@use
                        }
                        val index = cu.getColumnIndex("xml")
                        cu.moveToNext()
                        val xml = cu.getString(index)
                        val parser = XmlPullParserFactory.newInstance().newPullParser().apply {
                            setInput(StringReader(xml))
                        }
                        val serializer = Xml.newSerializer()
                        // use closes the output after the document is finished or when an
                        // exception escapes.
                        DelegatingSettingStream().openOutput(context, MODE_PRIVATE).use { out ->
                            serializer.setOutput(out, "utf-8")
                            serializer.startDocument("utf-8", true)
                            serializer.startTag(null, "protectapp")
                            // The loop walks the entire input. Other tags are skipped but their
                            // children are still visited, so version and item elements at any
                            // depth are collected.
                            loop@ do {
                                val type = parser.next()
                                when (type) {
                                    XmlPullParser.START_TAG -> {
                                        val name = parser.name
                                        if (name == "version") {
                                            serializer.startTag(null, "version")
                                            serializer.text(parser.nextText())
                                            serializer.endTag(null, "version")
                                        } else if (name == "item") {
                                            val att = parser.getAttributeValue(null, "opt")
                                            // getAttributeValue returns null for a missing opt,
                                            // which fails this comparison.
                                            if (att == "1") {
                                                serializer.startTag(null, "item")
                                                serializer.attribute(null, "pkg", parser.getAttributeValue(null, "pkg"))
                                                val activity = parser.getAttributeValue(null, "activity")
                                                if (activity != null) {
                                                    serializer.attribute(null, "activity", activity)
                                                }
                                                serializer.endTag(null, "item")
                                            }
                                        }
                                    }

                                    XmlPullParser.END_DOCUMENT -> break@loop
                                }
                            } while (true)
                            serializer.endTag(null, "protectapp")
                            serializer.endDocument()
                            // The stored number is the rusAppListVersion passed in, not the
                            // version text just copied. Any exception before this point skips it,
                            // so the next start call retries.
                            SharedPreferencesUtil.putInt(context, "pay_app_list_version", rusAppListVersion)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            error = e
        }

        error?.let {
            SecurePayLog.errorTagged("PayAppListCheckTask", "writeRusToConfig ${it.message}")
        }
    }

    companion object {
        /**
         * Both provider readers query this same URI with the same projection and filter.
         */
        private val PROVIDER_URI: Uri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list")
    }
}
