/*
 * Collects risk signals for a scan and keeps them in process-wide lists. Call and SMS event times
 * come from one content provider. Sandbox sampling results come from another: a flag, risky
 * accessibility and screen-share entries, flow timestamps and leaking packages. Whitelists built
 * by startInitAsync decide which packages count as risky. These come from installed system
 * packages, an uninstallable-app config, a resource array, a user file, and a ROM-update config or
 * its saved local copy. Signals are filtered against whatever whitelists are loaded at that
 * moment, so running startInitAsync before loadAllConfigs gives the full filtering. Callers then
 * read the results through getters that return the live lists.
 */
package com.oplus.securepay.scan

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.OplusPackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Xml
import app.checklist.AppListStorage
import event.EventParams
import event.EventReporter
import app.security.SecurityCategory
import app.securepay.main.MenuIds
import com.oplus.securepay.util.HongshuOsChecker
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.util.SecurePayUtils
import com.oplus.securepay.util.SharedPreferencesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringReader
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * As a Kotlin object, every field below exists once per process and is shared by all callers and
 * coroutines; only the whitelist checks and replacements go through syncLock.
 */
object MibeDexHelp {
    private const val TAG = "MibeDexHelp"
    /**
     * Parsed on first use and shared by addToAppControl and getAppControlledAppList.
     */
    private val appControlCenterUri: Uri by lazy {
        Uri.parse("content://com.oplus.securitypermission.AppControlCenterProvider")
    }
    private val safeProviderUri by lazy {
        Uri.parse("content://com.oplus.provider.SafeProvider")
    }
    /**
     * Queried by queryRusConfig with a filtername selection to fetch a versioned XML config.
     */
    private val romUpdateUri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list")
    /**
     * Filled by loadSystemPackages from installed packages carrying FLAG_SYSTEM, and read without
     * the lock by isSystemPackage.
     */
    private val systemPackageNames = arrayListOf<String>()
    /**
     * Matched with a plain startsWith, so no dot boundary is needed after the prefix.
     */
    private val sensitivePackagePrefixes = arrayOf(
        "com.oppo", "com.coloros", "com.oplus", "com.oneplus", "com.heytap",
        "net.oneplus"
    )
    /**
     * Starts with the resource array from loadDefaultWhiteList; startInitAsync and configReceiver
     * replace it wholesale whenever a config yields a non-empty accessibility list.
     */
    private val accessibilityWhiteList = arrayListOf<String>()
    /**
     * Filled from the user XML file by loadUserAddConfigList and written back by
     * saveUserAddConfigAsync; the getter hands out this same list, so callers edit it in place.
     */
    private val userAddWhiteList = arrayListOf<String>()
    /**
     * Starts with four built-in names and is replaced by the record_white_package entries of a
     * non-empty config; only the screen-share filter checks it.
     */
    private val defaultWhiteList = arrayListOf<String>().apply {
        add("com.oplus.olc")
        add("com.oplus.logkit")
        add("com.oplus.screenrecorder")
        add("com.coloros.translate.engine")
    }
    /**
     * Holds accessibility entries that are installed and passed none of the whitelist checks,
     * stored as the raw service strings; any entry makes reportSmartRiskResult report risk.
     */
    private val riskWhiteList = arrayListOf<String>()
    /**
     * Installed screen-share packages not in defaultWhiteList; startInit kills exactly these
     * packages and waits for the list to empty.
     */
    private val screenShareWhiteList = arrayListOf<String>()
    /**
     * Filled by loadCallSms: the day list gets times under 24 hours old, and the week list gets
     * times from 24 up to 48 hours old.
     */
    private val callDayTimes = arrayListOf<Long>()
    private val callWeekTimes = arrayListOf<Long>()
    private val smsDayTimes = arrayListOf<Long>()
    private val smsWeekTimes = arrayListOf<Long>()
    /**
     * Filled from the sandbox flow result with the same 24/48-hour split as the call and SMS
     * lists.
     */
    private val sandboxDayTimes = arrayListOf<Long>()
    private val sandboxWeekTimes = arrayListOf<Long>()
    /**
     * Both leak lists hold only installed packages, each at most once per result entry, minus apps
     * already under app control.
     */
    private val contactLeakPackages = arrayListOf<String>()
    private val leakPackages = arrayListOf<String>()
    /**
     * Cache of installed packages, cleared by every loadSandBoxData and filled lazily by
     * parseContactLeakData on first use.
     */
    private val installedPackageMap = HashMap<String, Any?>()
    private val syncLock = Any()
    /**
     * Reset to false at the start of each loadSandBoxData, so it is true only if the latest sample
     * said so.
     */
    private var isSandboxEnabledFlag: Boolean = false
    /**
     * True only while startInit's latch exists and still has a count left; a null latch reads as
     * false.
     */
    val isInitializing: Boolean
        get() = initLatch?.let {
            it.count > 0
        } == true
    /**
     * Created with count 2 by startInit and set back to null by it after waiting at most 1500 ms.
     */
    private var initLatch: CountDownLatch? = null

    /**
     * Exact, case-sensitive comparison against four fixed titles.
     */
    fun isSecurityCategory(category: String): Boolean {
        return "fraud" == category
                || "web" == category
                || "privacy" == category
                || "controlled" == category
    }

    /**
     * An empty list gives false.
     */
    fun hasSecurityCategory(securityCategoryList: List<SecurityCategory>): Boolean {
        return securityCategoryList.any { isSecurityCategory(it.title) }
    }

    private fun isAccessibilityWhite(pkgName: String): Boolean {
        synchronized(syncLock) { return accessibilityWhiteList.contains(element = pkgName) }
    }

    private fun isUserAddWhite(pkgName: String): Boolean {
        synchronized(syncLock) { return userAddWhiteList.contains(element = pkgName) }
    }

    private fun isInDefaultWhite(pkgName: String): Boolean {
        synchronized(syncLock) { return defaultWhiteList.contains(element = pkgName) }
    }

    /**
     * 检查是否处于任何白名单中
     * @param pkgName 包名
     * @return true 如果在任一白名单中，false 否则
     */
    private fun isInAnyWhiteList(pkgName: String): Boolean {
        // The checks short-circuit in the order written, so the first match skips the rest;
        // defaultWhiteList is not part of this test.
        return isSystemPackage(pkgName) || isInRiskWhite(pkgName) || hasSensitivePrefix(pkgName)
                || isAccessibilityWhite(pkgName) || isUserAddWhite(pkgName)
    }

    private fun hasSensitivePrefix(pkgName: String): Boolean {
        return sensitivePackagePrefixes.any { prefix -> pkgName.startsWith(prefix) }
    }

    private fun isSystemPackage(pkgName: String): Boolean {
        return systemPackageNames.contains(pkgName)
    }

    /**
     * Null until loadUninstallableConfig runs; while null, isInRiskWhite returns false for every
     * package.
     */
    private var uninstallableAppList: List<String>? = null

    private fun isInRiskWhite(pkgName: String): Boolean {
        return uninstallableAppList?.contains(pkgName) == true
    }


    /**
     * Resolves each package's ApplicationInfo and kills only those that resolve; packages no
     * longer installed are logged and skipped.
     */
    private fun killRecordProcesses(context: Context, packageNames: List<String>) {
        if (packageNames.isEmpty()) return
        for (packageName in packageNames) {
            val applicationInfo = SecurePayUtils.getApplicationInfo2(context, packageName)
            SecurePayLog.debugTagged(TAG, "killRecordProcess ${SecurePayUtils.maskString(packageName)}")
            if (applicationInfo != null) {
                SecurePayUtils.killApp(
                    context,
                    applicationInfo,
                    "confirm_exit_protected_app"
                )
            }
        }
    }

    private fun loadDefaultWhiteList(context: Context) {
        // Appends rather than replaces, so these entries stay only until a non-empty config list
        // replaces the whole list.
        val items = context.resources.getStringArray(MenuIds.accessibilityWhitePackages)
        accessibilityWhiteList.addAll(items)
    }

    /**
     * All four lists are cleared before the query, so a missing provider or a failed query leaves
     * them empty rather than holding stale times.
     */
    private fun loadCallSms(context: Context) {
        callDayTimes.clear()
        callWeekTimes.clear()
        smsDayTimes.clear()
        smsWeekTimes.clear()

        runCatching {
            // An unstable client is acquired; because runCatching is inline, the return below
            // leaves loadCallSms itself.
            val client =
                context.contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://com.oplus.securityguard.SecurityEventProvider/events"))
            SecurePayLog.warning(TAG, "acquireUnstableContentProviderClient=$client")
            if (client == null) {
                SecurePayLog.warning(TAG, "loadCallSms, provider not found")
                return
            }
            // use closes the provider client, and the nested use closes the cursor, on every exit
            // path, including the early returns.
            client.use {
                val url = Uri.parse("content://com.oplus.securityguard.SecurityEventProvider/events")
                // Only rows whose type is "15" or "20" and whose status is "0" are read, newest
                // first, so each list ends up in descending time order.
                val selection = "(type=? or type=?) and status=?"
                val selectionArgs = arrayOf("15", "20", "0")
                val sortOrder = "eventTime DESC"
                val c = it.query(url, null, selection, selectionArgs, sortOrder)
                SecurePayLog.warning(TAG, "cursor=${c?.count}")
                if (c == null) {
                    SecurePayLog.warning(TAG, "loadCallSms, provider not found")
                    return
                }
                c.use { cursor ->
                    while (cursor.moveToNext()) {
                        // Each row has its own runCatching, so a row with a missing column or bad
                        // JSON is logged and skipped while the loop goes on.
                        runCatching {
                            val type =
                                cursor.getString(cursor.getColumnIndexOrThrow("type"))
                            when (type) {
                                "15" -> parseCallEvent(cursor)
                                "20" -> parseSmsEvent(cursor)
                            }
                        }.onFailure {
                            SecurePayLog.errorTagged(TAG, "moveToNext ${it.message}")
                        }
                    }
                }
            }
        }.onFailure {
            SecurePayLog.errorTagged(TAG, "loadCallSms ${it.message}")
        }
    }

    /**
     * The call time is the "detail" string inside the row's initialData JSON; a missing key throws
     * and is caught by the per-row handler in loadCallSms.
     */
    private fun parseCallEvent(cursor: Cursor) {
        val now = System.currentTimeMillis()
        val initialData =
            cursor.getString(cursor.getColumnIndexOrThrow("initialData"))
        val jsonData = JSONObject(initialData)
        val detail = jsonData.getString("detail")
        parseTimestamp(detail, now, { callDayTimes.add(it) }, { callWeekTimes.add(it) })
    }

    /**
     * SMS rows use the eventTime column directly as the timestamp.
     */
    private fun parseSmsEvent(cursor: Cursor) {
        val now = System.currentTimeMillis()
        val timestamp =
            cursor.getString(cursor.getColumnIndexOrThrow("eventTime"))
        parseTimestamp(timestamp, now, { smsDayTimes.add(it) }, { smsWeekTimes.add(it) })
    }

    /**
     * 86,400,000 ms for one day; the two-day limit is 172,800,000 ms.
     */
    private const val DAY_THRESHOLD_MS = 1000L * 60 * 60 * 24
    private const val TWO_DAY_THRESHOLD_MS = DAY_THRESHOLD_MS * 2

    /**
     * Sorts one millisecond timestamp by age. With now = 200,000,000: a value of 190,000,000
     * (delta 10,000,000) goes to the day callback, and 100,000,000 (delta 100,000,000) goes to the
     * week callback. A value of 10,000,000 (delta 190,000,000) is dropped.
     */
    private fun parseTimestamp(
        data: String,
        now: Long,
        dayCallback: ((Long) -> Unit)?,
        weekCallback: ((Long) -> Unit)?,
    ) {
        // Blank input, such as an empty piece from splitting "1,,2", is skipped silently.
        if (data.isBlank()) return

        runCatching {
            // Non-numeric text throws NumberFormatException, which is logged here, and neither
            // callback runs.
            val timestamp = data.toLong()
            val delta = now - timestamp

            when {
                // A timestamp later than now gives a negative delta and therefore lands in the day
                // bucket.
                delta < DAY_THRESHOLD_MS -> dayCallback?.invoke(timestamp)
                delta < TWO_DAY_THRESHOLD_MS -> weekCallback?.invoke(timestamp)
                else -> { /* 超过两天，忽略 */
                }
            }
        }.onFailure {
            SecurePayLog.warning(TAG, "[parseTime] ${it.message}")
        }
    }

    /**
     * All pieces share one now value, so a comma list is bucketed against the same moment.
     */
    private fun parseTimestamps(
        data: String,
        dayCallback: ((Long) -> Unit)?,
        weekCallback: ((Long) -> Unit)?,
    ) {
        val now = System.currentTimeMillis()
        data.split(",").forEach { parseTimestamp(it, now, dayCallback, weekCallback) }
    }

    /**
     * Every sandbox-derived field is reset first. If the provider is missing, returns null or
     * throws, all signals stay empty or false and the report reads as no risk.
     */
    private fun loadSandBoxData(context: Context, pkgList: String?) {
        sandboxDayTimes.clear()
        sandboxWeekTimes.clear()
        contactLeakPackages.clear()
        leakPackages.clear()
        isSandboxEnabledFlag = false
        riskWhiteList.clear()
        screenShareWhiteList.clear()
        installedPackageMap.clear()
        runCatching {
            context.contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://com.oplus.securepay.SampleProvider"))
                ?.use { client ->
                    val extras = Bundle()
                    // The call passes pkgList as its argument; startInit passes null, while
                    // loadAllConfigs passes its caller's data.
                    extras.putInt("duration", 48)
                    val result = client.call("method_start_sample", pkgList, extras)
                    // The JSON comes back under the key sampleResult, and parseSandBoxJson reads
                    // an array with that same name inside it.
                    val json = result?.getString("sampleResult")
                    json?.let { parseSandBoxJson(context, it) }
                }
        }.onFailure {
            SecurePayLog.errorTagged(TAG, "loadSandBoxData ${it.message}")
        }
    }


    /**
     * toBoolean gives true only for "true", ignoring case; any other non-blank text gives false,
     * and blank input leaves the reset value.
     */
    private fun parseSandboxFlag(data: String?) {
        if (data.isNullOrBlank()) return
        isSandboxEnabledFlag = data.toBoolean()
    }

    private fun parseAccessibilityData(context: Context, data: String?) {
        // When HongshuOsChecker reports enabled, the enabled services it returns are used and the
        // sampled data is ignored.
        if (HongshuOsChecker.isHongshuOsEnabled()) {
            val services = HongshuOsChecker.getEnabledServices(context)
            if (services.isNullOrEmpty()) return
            addRiskWhitePackages(context, services, "[HongshuOsConfig]")
            return
        }
        if (data.isNullOrBlank()) return
        // Entries are comma-separated; blank pieces are skipped inside addRiskWhitePackages.
        val pkgList = data.split(",")
        addRiskWhitePackages(context, pkgList, "[parseAccessibilityData]")
    }

    /**
     * 记录已安装且不在任何白名单中的服务
     * @param services 服务列表
     * @param tag 日志前缀
     */
    private fun addRiskWhitePackages(context: Context, services: Iterable<String>, tag: String) {
        // Stores the full service string, not just its package, while the installed and whitelist
        // tests use the package name.
        for (service in services) {
            if (service.isBlank()) continue
            // A bare package name (no "/") has no component part and is its own package.
            val pkgName = ComponentName.unflattenFromString(service)?.packageName ?: service
            // For example, "com.a/.Svc" is tested as package "com.a" and, if installed and in no
            // whitelist, stored as "com.a/.Svc".
            if (SecurePayUtils.isPackageInstalled(context, pkgName) && !isInAnyWhiteList(pkgName)) {
                riskWhiteList.add(service)
            } else {
                SecurePayLog.warning(TAG, "$tag white list：${SecurePayUtils.maskString(pkgName)}")
            }
        }
    }

    /**
     * 解析屏幕共享数据，记录已安装且不在默认白名单中的包名
     * @param data 逗号分隔的包名列表
     */
    private fun parseScreenShareData(context: Context, data: String?) {
        // The clear happens only for non-blank data, so a later "1003" entry in the same result
        // replaces an earlier one.
        if (data.isNullOrBlank()) return
        screenShareWhiteList.clear()
        data.split(",").forEach { pkgName ->
            if (pkgName.isBlank()) return@forEach
            // 验证包名安装状态和白名单状态
            if (SecurePayUtils.isPackageInstalled(context, pkgName) && !isInDefaultWhite(pkgName)) {
                // Kept only if installed and absent from defaultWhiteList; these are the packages
                // startInit will kill.
                screenShareWhiteList.add(pkgName)
            } else {
                SecurePayLog.warning(
                    TAG,
                    "[parseScreenShareData] white list：${SecurePayUtils.maskString(pkgName)}"
                )
            }
        }
    }

    /**
     * Comma-separated timestamps split into the sandbox day and week lists by parseTimestamps.
     */
    private fun parseSandboxFlow(data: String?) {
        if (data.isNullOrBlank()) return
        parseTimestamps(data, { sandboxDayTimes.add(it) }, { sandboxWeekTimes.add(it) })
    }

    /**
     * addAll appends, so several "4001" entries in one result accumulate, and a package named in
     * two entries appears twice.
     */
    private fun addContactLeakPackages(context: Context, data: String?) {
        if (data.isNullOrBlank()) return
        contactLeakPackages.addAll(parseContactLeakData(data, context))
    }

    private fun addLeakPackages(context: Context, data: String?) {
        if (data.isNullOrBlank()) return
        leakPackages.addAll(parseContactLeakData(data, context))
    }

    /**
     * A hash set drops duplicates within one data string, so the returned order is not the input
     * order.
     */
    private fun parseContactLeakData(data: String, context: Context): List<String> {
        val res = hashSetOf<String>()
        data.split(",").forEach {
            if (it.isBlank()) return@forEach
            // Loaded once per sandbox load on the first non-blank entry; the storage result is
            // cast unchecked to a map.
            if (installedPackageMap.isEmpty()) {
                installedPackageMap.putAll(AppListStorage.getInstalledPackageMap(context) as Map<String, Any?>)
            }
            if (installedPackageMap.containsKey(it)) {
                res.add(it)
            } else {
                SecurePayLog.warning(TAG, "[parseContactLeakData] uninstall：${SecurePayUtils.maskString(it)}")
            }
        }
        return res.toList()
    }

    /**
     * Entries are dispatched by dataId, and unknown ids are ignored. A missing dataId or result
     * throws, which stops the remaining entries while keeping those already applied.
     */
    private fun parseSandBoxJson(context: Context, json: String) {
        runCatching {
            val data = JSONObject(json)
            val sampleResult = data.getJSONArray("sampleResult")
            val length = sampleResult.length()
            for (i in 0 until length) {
                val jsonObject = sampleResult.getJSONObject(i)
                val dataId = jsonObject.getString("dataId")
                val result = jsonObject.getString("result")
                when (dataId) {
                    "1001" -> parseSandboxFlag(result)
                    "1002" -> parseAccessibilityData(context, result)
                    "1003" -> parseScreenShareData(context, result)
                    "2002" -> parseSandboxFlow(result)
                    "4001" -> addContactLeakPackages(context, result)
                    "4002" -> addLeakPackages(context, result)
                }
            }
            // The app-control provider is queried only when there is something to filter, and
            // packages it already controls are removed from both leak lists.
            if (contactLeakPackages.isNotEmpty() || leakPackages.isNotEmpty()) {
                val appControlledAppList = getAppControlledAppList(context)
                contactLeakPackages.removeAll(appControlledAppList)
                leakPackages.removeAll(appControlledAppList)
            }
        }.onFailure {
            SecurePayLog.errorTagged(TAG, "[parseSandBoxData] ${it.message}")
        }
    }

    /**
     * Adds each installed package whose ApplicationInfo has the FLAG_SYSTEM bit set.
     */
    private fun loadSystemPackages(context: Context) {
        val pm = context.packageManager
        pm.getInstalledPackages(0).forEach { pkgInfo ->
            pkgInfo.applicationInfo?.let { appInfo ->
                if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                    systemPackageNames.add(pkgInfo.packageName)
                }
            }
        }
    }

    /**
     * Replaces the whole list with what the package manager returns for config 1.
     */
    private fun loadUninstallableConfig(context: Context) { // 获取不可卸载的应用
        uninstallableAppList =
            OplusPackageManager.getOplusPackageManager(context.applicationContext)
                .getUninstallableAppConfig(1)
    }

    /**
     * The user file is read only if it exists; without it, userAddWhiteList keeps whatever it
     * already holds.
     */
    private fun loadUserAddConfigList(context: Context) {
        val filePath = context.getFileStreamPath("accessibility_white_package_user.xml")
        val isNeedShow = filePath.exists()
        SecurePayLog.debugTagged(TAG, "loadUserAddConfigList exists ${filePath.exists()}")
        if (isNeedShow) {
            parseXml(
                reader = BufferedReader(InputStreamReader(filePath.inputStream(), Charsets.UTF_8)),
                onTag = { tag, parser ->
                    if ("accessibility_white_package" == tag) {
                        // The package attribute of each accessibility_white_package tag is
                        // appended; other tags are ignored.
                        val pkg = parser.getAttributeValue(null, "package")
                        userAddWhiteList.add(pkg)
                        SecurePayLog.debugTagged(TAG, "loadUserAddConfigList exists ${filePath.exists()}")
                    }
                }
            )
        }
        SecurePayLog.warning(TAG, "loadUserAddConfigList userAddConfigList $userAddWhiteList")
    }

    /**
     * 获取Rom更新配置列表
     * @param filtername 过滤名称，用于 ROM 更新配置的唯一标识
     */
    fun getRusConfig(context: Context, filtername: String): Pair<Int, String>? {
        // Returns a (version, xml) pair only when the provider's version is newer than the saved
        // one, otherwise null.
        return queryRusConfig(context, filtername)
    }


    /**
     * Calls onTag for every start tag in document order. Any exception ends parsing with a log
     * line, and the callbacks already made keep their effect.
     */
    private fun parseXml(reader: Reader, onTag: (String, XmlPullParser) -> Unit) {
        SecurePayLog.debugTagged(TAG, "startParse")
        try {
            val xmlFactory = XmlPullParserFactory.newInstance()
            val xmlPullParser = xmlFactory.newPullParser()
            xmlPullParser.setInput(reader)
            // next() moves past START_DOCUMENT, so the loop starts on the first real event.
            var eventType = xmlPullParser.next()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> onTag.invoke(xmlPullParser.name, xmlPullParser)
                }
                eventType = xmlPullParser.next()
            }
        } catch (e: Throwable) {
            SecurePayLog.errorTagged(TAG, "startParseXml ${e.message}")
        }
    }

    private fun reportSmartRiskResult(context: Context) {
        // Any sandbox-derived signal counts as risk; the call and SMS lists do not affect this
        // result.
        val isRisk = isSandboxEnabledFlag || riskWhiteList.isNotEmpty()
                || screenShareWhiteList.isNotEmpty() || sandboxDayTimes.isNotEmpty()
                || sandboxWeekTimes.isNotEmpty() || contactLeakPackages.isNotEmpty()
                || leakPackages.isNotEmpty()
        val params = EventParams.create(isRisk)
        EventReporter.report(context, "event_scan_smart_risk_result", params)
    }

    /**
     * Reads only the first matching row, and returns it only if its version beats the one saved
     * for this OS release.
     */
    private fun queryRusConfig(context: Context, filtername: String): Pair<Int, String>? {
        val projection = arrayOf("version", "xml")
        val selectionArgs = arrayOf(filtername)
        runCatching {
            val client = context.contentResolver.acquireUnstableContentProviderClient(romUpdateUri)
            if (client == null) {
                SecurePayLog.warning(TAG, "[getConfigXmlFromProvider], provider not found")
                return null
            }
            client.use {
                val c = it.query(romUpdateUri, projection, "filtername=?", selectionArgs, null)
                c.use { cursor ->
                    if (cursor == null || cursor.count <= 0) {
                        SecurePayLog.warning(TAG, "The Filtrate app cursor is null !!!")
                        return null
                    }
                    val versionIndex = cursor.getColumnIndex("version")
                    val xmlIndex = cursor.getColumnIndex("xml")
                    // Moves to the first row; any further rows with the same filtername are
                    // ignored.
                    cursor.moveToNext()
                    val version = cursor.getInt(versionIndex)
                    val xml = cursor.getString(xmlIndex)
                    // Example: saved version 5 and provider version 6 returns (6, xml); provider
                    // version 5 returns null.
                    if (isRomUpdateNeeded(context, version)) {
                        // A null xml column throws here, which runCatching catches, so the method
                        // returns null.
                        return Pair(version, xml!!)
                    }
                }
            }
        }.onFailure {
            SecurePayLog.errorTagged(TAG, "checkRusSystemAppList ${it.message}")
        }
        return null
    }

    private fun isRomUpdateNeeded(context: Context, version: Int): Boolean {
        // The key includes Build.VERSION.RELEASE, so each OS release keeps its own saved version,
        // and a release change compares against a fresh key.
        val oldVersion =
            SharedPreferencesUtil.getInt(context, "${Build.VERSION.RELEASE}_RomUpdateVersion_sys_secure_pay_list_accessibility_white_package")
        SecurePayLog.debugTagged(TAG, "isNeedUpdate $version $oldVersion")
        return version > oldVersion
    }

    /**
     * Kills the screen-share packages, reloads sandbox data and repeats until the list stays
     * empty, bounded by a 1500 ms wait. A second call while the latch is active is ignored.
     */
    fun startInit(context: Context) {
        if (isInitializing) return
        // With a count of 2, the loop needs two passes in which the reloaded screen-share list is
        // empty before it ends on its own.
        initLatch = CountDownLatch(2)
        // 执行后台进程清除和首次加载
        GlobalScope.launch {
            launch(Dispatchers.IO) {
                val latchCount = initLatch?.count ?: 0L
                if (latchCount <= 0L) {
                    return@launch
                } else {
                    // Each pass kills the current screen-share packages, waits 300 ms, then
                    // reloads sandbox data, which rebuilds screenShareWhiteList from a fresh
                    // sample.
                    do {
                        killRecordProcesses(context, screenShareWhiteList)
                        delay(300L)
                        loadSandBoxData(context, null)
                        if (screenShareWhiteList.isEmpty()) {
                            initLatch?.countDown()
                        }
                    } while ((initLatch?.count ?: 0L) > 0L)
                }
            }
            // After at most 1500 ms the latch is set to null. The loop condition then reads 0 and
            // stops after its current pass, and isInitializing turns false even if the packages
            // never cleared.
            initLatch?.await(1500, TimeUnit.MILLISECONDS)
            initLatch = null
        }
    }

    /**
     * Refreshes call/SMS and sandbox signals in that order; the risk event is reported only when
     * fullSupport is false.
     */
    fun loadAllConfigs(context: Context, fullSupport: Boolean, data: String?) {
        loadCallSms(context)
        loadSandBoxData(context, data)
        if (!fullSupport) {
            reportSmartRiskResult(context)
        }
    }

    /**
     * Listens for ROM-update success broadcasts, and only senders holding the given permission can
     * deliver them.
     */
    private fun registerRomUpdateReceiver(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
        // On SDK levels above 35 the filter also gets a category carrying the config list.
        if (Build.VERSION.SDK_INT > 35) {
            intentFilter.addCategory("oplusBrEx@oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS@EXTRA=ROM_UPDATE_CONFIG_LIST#StringArrayList#sys_secure_pay_list")
        }
        context.registerReceiver(
            configReceiver, intentFilter,
            "oplus.permission.OPLUS_COMPONENT_SAFE", null, 2
        )
    }

    /**
     * Writes the accessibility and record lists as the tags parseWhiteXml reads, so startInitAsync
     * can reload them when no newer config is found.
     */
    private fun saveWhiteListXml(
        context: Context,
        accessibilityList: List<String?>,
        defaultList: List<String?>,
    ) {
        // Nothing is written when both lists are empty, so the old file stays.
        if (accessibilityList.isEmpty() && defaultList.isEmpty()) {
            SecurePayLog.warning(TAG, "startSaveList appList isEmpty")
            return
        }
        runCatching {
            val xmlSerializer = Xml.newSerializer()
            // openFileOutput replaces any existing file of that name.
            xmlSerializer.setOutput(
                context.openFileOutput("risk_white_package.xml", 0),
                "utf-8"
            )
            xmlSerializer.startDocument("utf-8", true)
            if (accessibilityList.isNotEmpty()) {
                for (pkg in accessibilityList) {
                    xmlSerializer.startTag(null, "accessibility_white_package")
                    xmlSerializer.attribute(null, "package", pkg)
                    xmlSerializer.endTag(null, "accessibility_white_package")
                }
            }
            if (defaultList.isNotEmpty()) {
                for (pkg in defaultList) {
                    xmlSerializer.startTag(null, "record_white_package")
                    xmlSerializer.attribute(null, "package", pkg)
                    xmlSerializer.endTag(null, "record_white_package")
                }
            }
            xmlSerializer.endDocument()
        }.onFailure {
            SecurePayLog.errorTagged(TAG, "startSaveList ${it.message}")
        }
    }

    /**
     * Stores the version under the same per-release key that isRomUpdateNeeded reads, so the same
     * config is not applied twice.
     */
    private fun saveRomUpdateVersion(context: Context, version: Int) {
        SharedPreferencesUtil.putInt(
            context,
            "${Build.VERSION.RELEASE}_RomUpdateVersion_sys_secure_pay_list_accessibility_white_package",
            version
        )
    }

    /**
     * Runs the config-update path of startInitAsync again on each broadcast, but only when the
     * update list names sys_secure_pay_list.
     */
    private val configReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, i: Intent?) {
            if (i == null) return
            SecurePayLog.warning(TAG, "onReceive ${i.action}")
            val allConfigList = i.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST")
            if (allConfigList != null && allConfigList.contains("sys_secure_pay_list")) {
                GlobalScope.launch(Dispatchers.IO) {
                    var accessibilityList = arrayListOf<String>()
                    val defaultList = arrayListOf<String>()
                    val rusResult = getRusConfig(context, "sys_secure_pay_list")
                    SecurePayLog.warning(TAG, "init rusResult is null=${rusResult == null}")
                    if (rusResult != null) {
                        parseWhiteXml(StringReader(rusResult.second), accessibilityList, defaultList)
                        // If the config parses to nothing, no file or version is saved and the
                        // whitelists stay as they are, so the same version is offered again next
                        // time.
                        if (accessibilityList.isNotEmpty() || defaultList.isNotEmpty()) {
                            saveWhiteListXml(context, accessibilityList, defaultList)
                            saveRomUpdateVersion(context, rusResult.first)
                            // Each list is replaced only when the config gave it entries, under
                            // the same lock the whitelist checks use.
                            synchronized(syncLock) {
                                if (accessibilityList.isNotEmpty()) {
                                    accessibilityWhiteList.clear()
                                    accessibilityWhiteList.addAll(accessibilityList.toList())
                                }
                                if (defaultList.isNotEmpty()) {
                                    MibeDexHelp.defaultWhiteList.clear()
                                    defaultWhiteList.addAll(defaultList.toList())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the package attribute of every start tag; accessibility and record tags go to their
     * lists, and other tags are ignored.
     */
    private fun parseWhiteXml(
        reader: Reader,
        accessibilityList: ArrayList<String>,
        defaultList: ArrayList<String>,
    ) {
        parseXml(reader) { tag, pullParser ->
            val pkg = pullParser.getAttributeValue(null, "package")
            when (tag) {
                "accessibility_white_package" -> accessibilityList.add(pkg)
                "record_white_package" -> defaultList.add(pkg)
            }
        }
    }

    /**
     * Loads system packages, the uninstallable config, the resource list and the user list in that
     * order. It then takes the accessibility and record lists from a newer ROM-update config, or
     * else from the saved local file.
     */
    fun startInitAsync(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            loadSystemPackages(context)
            loadUninstallableConfig(context)
            loadDefaultWhiteList(context)
            loadUserAddConfigList(context)
            var accessibilityList: ArrayList<String> = arrayListOf()
            var defaultList: ArrayList<String> = arrayListOf()
            // Only the app's main process registers the receiver and checks the provider; other
            // processes fall back to the local file.
            val rusResult: Pair<Int, String>? = if (Application.getProcessName() == context.packageName) {
                // 获取Rom更新配置列表
                registerRomUpdateReceiver(context)
                MibeDexHelp.getRusConfig(context, "sys_secure_pay_list")
            } else {
                null
            }
            SecurePayLog.warning(TAG, "init rusResult is null=${rusResult == null}")
            if (rusResult != null) {
                parseWhiteXml(StringReader(rusResult.second), accessibilityList, defaultList)
                SecurePayLog.debugTagged(
                    TAG,
                    "rus accessibility size:${accessibilityList.size},record size:${defaultList.size}"
                )
                // A newer config is saved locally and its version recorded only if it yielded at
                // least one entry.
                if (accessibilityList.isNotEmpty() || defaultList.isNotEmpty()) {
                    saveWhiteListXml(context, accessibilityList, defaultList)
                    saveRomUpdateVersion(context, rusResult.first)
                }
            } else { // 读取本地配置
                // Reached when there is no newer config or when running outside the main process;
                // a missing file leaves both lists empty.
                val filePath = context.getFileStreamPath("risk_white_package.xml")
                SecurePayLog.debugTagged(TAG, "localAppConfigFile exists ${filePath.exists()}")
                if (filePath.exists()) {
                    val reader = BufferedReader(InputStreamReader(filePath.inputStream(), StandardCharsets.UTF_8))
                    parseWhiteXml(reader, accessibilityList, defaultList)
                }
            }
            // A non-empty list replaces the whole whitelist, including the resource entries
            // loadDefaultWhiteList added; an empty list leaves the existing one.
            synchronized(syncLock) {
                if (accessibilityList.isNotEmpty()) {
                    accessibilityWhiteList.clear()
                    accessibilityWhiteList.addAll(accessibilityList.toList())
                }
                if (defaultList.isNotEmpty()) {
                    MibeDexHelp.defaultWhiteList.clear()
                    defaultWhiteList.addAll(defaultList.toList())
                }
            }
        }
    }

    /**
     * 将标记的应用添加到受控制的滤名单列表
     * @param context 上下文
     * @param packageNames 应用包名列表
     */
    fun addToAppControl(context: Context, packageNames: List<String>): Boolean {
        // Returns the provider's boolean sampleResult; a missing provider, a null reply or any
        // exception gives false.
        runCatching {
            val client =
                context.contentResolver.acquireUnstableContentProviderClient(appControlCenterUri)
            if (client == null) {
                SecurePayLog.warning(TAG, "[addToAppControl], provider not found")
                return false
            }
            client.use {
                val extras = Bundle()
                // Packages go in as map keys with null values.
                val serializableHashMap = HashMap<String, Any?>()
                packageNames.forEach {
                    serializableHashMap[it] = null
                }
                extras.putSerializable("applist", serializableHashMap)
                val result = it.call("makeRiskAppControlled", null, extras)
                // A null reply falls through to the warning below and then to false.
                if (result != null) {
                    return result.getBoolean("sampleResult")
                }
            }
            SecurePayLog.warning(TAG, "[addToAppControl], provider not found")
        }.onFailure {
            SecurePayLog.errorTagged(TAG, "addToAppControl ${it.message}")
        }
        return false
    }

    /**
     * 获取受控应用列表
     * @param context 上下文
     * @return 返回受控应用列表
     */
    private fun getAppControlledAppList(context: Context): List<String> {
        // Any failure, a missing provider or a reply without applist gives an empty list, so
        // nothing is removed from the leak lists.
        runCatching {
            val client =
                context.contentResolver.acquireUnstableContentProviderClient(appControlCenterUri)
            if (client == null) {
                SecurePayLog.warning(TAG, "[getAppControlledAppList], provider not found")
                return emptyList()
            }
            client.use {
                val extras = Bundle()
                val result = it.call("getAppControlledAppList", null, extras)
                return result?.getStringArrayList("applist").orEmpty()
            }
        }.onFailure {
            SecurePayLog.errorTagged(TAG, "getAppControlledAppList ${it.message}")
        }
        return emptyList()
    }

    /**
     * Persists userAddWhiteList in the format loadUserAddConfigList reads, on an IO coroutine.
     */
    fun saveUserAddConfigAsync(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            // An empty list deletes the file instead of writing an empty document.
            if (userAddWhiteList.isEmpty()) {
                val file = context.getFileStreamPath("accessibility_white_package_user.xml")
                file.delete()
                return@launch
            }
            runCatching {
                val xmlSerializer = Xml.newSerializer()
                // openFileOutput replaces the previous file contents.
                xmlSerializer.setOutput(
                    context.openFileOutput("accessibility_white_package_user.xml", 0),
                    "utf-8"
                )
                xmlSerializer.startDocument("utf-8", true)
                for (pkg in userAddWhiteList) {
                    xmlSerializer.startTag(null, "accessibility_white_package")
                    xmlSerializer.attribute(null, "package", pkg)
                    xmlSerializer.endTag(null, "accessibility_white_package")
                }
                xmlSerializer.endDocument()
            }.onFailure {
                SecurePayLog.errorTagged(TAG, "startSaveList ${it.message}")
            }
        }
    }

    /**
     * These getters return the live lists rather than copies, so later loads clear and refill what
     * callers hold.
     */
    fun getCallDayTimes(): ArrayList<Long> {
        return callDayTimes
    }

    fun getCallWeekTimes(): ArrayList<Long> {
        return callWeekTimes
    }

    fun getContactLeakPackages(): ArrayList<String> {
        return contactLeakPackages
    }

    fun getLeakPackages(): ArrayList<String> {
        return leakPackages
    }

    fun getUserAddWhiteList(): ArrayList<String> {
        return userAddWhiteList
    }

    fun getSandboxDayTimes(): ArrayList<Long> {
        return sandboxDayTimes
    }

    fun getSandboxWeekTimes(): ArrayList<Long> {
        return sandboxWeekTimes
    }

    fun getRiskWhiteList(): ArrayList<String> {
        return riskWhiteList
    }

    fun getSmsDayTimes(): ArrayList<Long> {
        return smsDayTimes
    }

    fun getSmsWeekTimes(): ArrayList<Long> {
        return smsWeekTimes
    }

    fun getScreenShareWhiteList(): ArrayList<String> {
        return screenShareWhiteList
    }

    /**
     * Reflects the most recent sandbox load and stays false if that load failed.
     */
    fun isSandboxEnabled(): Boolean {
        return isSandboxEnabledFlag
    }
}
