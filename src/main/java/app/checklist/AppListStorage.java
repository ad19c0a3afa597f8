/*
 * Reads and writes the app-protection XML lists and the check list through
 * DelegatingSettingStream, choosing the stream by an int type: 0 holds every configured app, 1 the
 * enabled apps, and 2 the check-category tree. Parsing uses XmlPullParser and writing uses
 * Android's XmlSerializer. When an exception interrupts a reader, it logs the error and keeps
 * whatever it parsed so far. Protected-app lists pass through a static ResultCache keyed by type
 * and an onlyActivity flag. loadProtectedAppList fills that cache on read, and
 * saveProtectedAppList rebuilds both flag variants for a type after writing, so a save replaces
 * what later reads for that type are served from.
 */
package app.checklist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.ResultCache;
import com.oplus.securepay.util.SecurePayLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import model.PackageEntry;
import sectionindex.SectionIndex;
import sorting.AppSorter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class AppListStorage {
    /**
     * Shared by every load and save of protected-app lists; entries are stored per (type,
     * onlyActivity) pair and cleared per type in updateCache.
     */
    private static final ResultCache cache = new ResultCache();

    /**
     * Used for every stream and reader this code opens. A null argument is ignored and a failing
     * close is only logged, so cleanup in finally blocks never throws.
     */
    public static void closeQuietly (Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                SecurePayLog.errorTagged("ListHelper", e.getMessage());
            }
        }
    }

    /**
     * Builds CheckCategory objects from stream 2. Each check-category start tag opens a category,
     * each check-item inside it is appended to its items, and the category joins the result at its
     * end tag. Returns null only when the stream can't be opened; a parse error instead returns
     * the categories completed before it, which may be an empty list.
     */
    public static List getCheckItemList (Context context) {
        DelegatingSettingStream factory = new DelegatingSettingStream();
        InputStream inputStream = factory.openInput(context, 2);
        if (inputStream == null) {
            SecurePayLog.debugTagged("ListHelper",
                    "getCheckItemList getInputStream is null");
            return null;
        }
        List list = new ArrayList();
        BufferedReader reader = null;
        try {
            // 使用 InputStreamReader 包装 InputStream，
            // 并指定 UTF-8 编码
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            CheckCategory check = null;
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(reader);
            // The first next() moves past START_DOCUMENT, so the loop sees the root element first.
            int eventType = xmlParser.next();
            do {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    String name = xmlParser.getName();
                    if ("check-category".equals(name)) {
                        check = new CheckCategory();
                        // A category goes through the same attribute reader as an item, so both
                        // get a lower-cased name and an enabled flag.
                        readAttributes(check, xmlParser);
                    } else if ("check-item".equals(name)) {
                        CheckItem checkIt = new CheckItem();
                        readAttributes(checkIt, xmlParser);
                        // A check-item that appears outside any open category is parsed and then
                        // dropped.
                        if (check != null) {
                            check.items.add(checkIt);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("check-category".equals(xmlParser.getName())) {
                        list.add(check);
                        check = null;
                    }
                }
                eventType = xmlParser.next();
            } while (true);
        } catch (Exception e) {
            SecurePayLog.errorTagged("ListHelper", e.getMessage());
        } finally {
            closeQuietly(reader); // 确保 reader 被关闭
        }
        return list;
    }

    /**
     * getInstalledPackages 接口版本兼容
     *
     * */
    public static java.util.List getInstalledPackages2 (Context context) {
        // API level 33 and above uses the PackageInfoFlags overload; older levels use the
        // int-flags overload. Flags of 0 request no extra PackageInfo fields.
        if (Build.VERSION.SDK_INT > 32) {
            return context.getPackageManager()
                    .getInstalledPackages(
                            PackageManager.PackageInfoFlags.of(0));
        } else {
            return context.getPackageManager().getInstalledPackages(0);
        }
    }

    /**
     * Indexes installed packages by package name so callers can look up a PackageInfo per entry
     * without scanning the list. The map is presized to the package count.
     */
    public static HashMap getInstalledPackageMap (Context context) {
        java.util.List infoList =
                getInstalledPackages2(context);
        HashMap installedPackageMap = new HashMap(infoList.size());
        for (Object obj : infoList) {
            PackageInfo pkgInfo = (PackageInfo) obj;
            installedPackageMap.put(pkgInfo.packageName, pkgInfo);
        }
        return installedPackageMap;
    }


    /**
     * Loads with onlyActivity false, i.e. every entry that has a package name, whether or not it
     * names an activity.
     */
    public static List getProtectedAppList (Context context, int type) {
        return loadProtectedAppList(context, type, false);
    }

    /**
     * 若要查询，当前被配置受保护的应用。可设定 onlyActivity=true，只查询保护了
     * activity的。
     * 若要查询，当前配置支持被保护的应用。set onlyActivity = false
     *
     * type: 0，所有应用 , 1，已启用的应用
     * onlyActivity = true，只返回带有 activity 的项 ， false返回所有带包名的项
     * */
    public static List loadProtectedAppList (Context context,
                                             int type, boolean onlyActivity) {
        // On a cache hit the caller gets a new ArrayList of the cached entries, so adding or
        // removing items on this path leaves the cached list as it was.
        List cachedResult = cache.get(type, onlyActivity);
        if (!(cachedResult == null)) {
            SecurePayLog.debugTagged("ListHelper",
                    "getProtectedAppList  cachedResult type:" + type +
                            " onlyActivity : "+ onlyActivity);
            return new ArrayList(cachedResult); // 返回缓存的副本
        }
        SecurePayLog.debugTagged("ListHelper",
                "getProtectedAppList app list type:" + type + " onlyActivity : "+ onlyActivity);

        DelegatingSettingStream factory = new DelegatingSettingStream();
        InputStream inputStream = factory.openInput(context, type);
        // A missing stream yields an empty list, never null, and nothing is cached.
        if (inputStream == null) {
            SecurePayLog.debugTagged("ListHelper",
                    "getProtectedAppList getInputStream is null");
            return new ArrayList();
        }
        List appList = new ArrayList();
        try {
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(inputStream, StandardCharsets.UTF_8.name());
            int eventType;
            do {
                eventType = xmlParser.next();
                // Event 2 is XmlPullParser.START_TAG and event 1, the loop exit, is END_DOCUMENT.
                // Only item tags with at least one attribute are read.
                if (eventType == 2 && "item".equals(xmlParser.getName())) {
                    if (xmlParser.getAttributeCount() > 0) {
                        String packageName = xmlParser.getAttributeValue(null,
                                "pkg");
                        String activity = xmlParser.getAttributeValue(null,
                                "activity");
                        // With onlyActivity set, an entry is kept only when it has a non-empty
                        // activity; otherwise a non-empty pkg is enough. Example: an item with
                        // pkg="a" and no activity is returned for onlyActivity false but not for
                        // true.
                        if (onlyActivity) {
                            if (!TextUtils.isEmpty(activity)) {
                                appList.add(new PackageEntry(packageName, activity));
                            }
                        } else if (!TextUtils.isEmpty(packageName)) {
                            appList.add(new PackageEntry(packageName, activity));
                        }
                    }
                }
            } while (eventType != 1);
        } catch (Exception e) {
            SecurePayLog.errorTagged("ListHelper", e.getMessage());
        } finally {
            closeQuietly(inputStream);
        }
        // Empty results are not cached, so a type with no entries is re-read from its stream on
        // every call.
        if (!appList.isEmpty()) {
            cache.put(type, onlyActivity, appList);
        }
        return appList;
    }

    public static boolean isProtectedApp (Context context, String pkg) {
        // Tests membership in the type 0 list, not in the enabled list.
        return AppConfigUtils.containsPackage(getProtectedAppList(context, 0), pkg);
    }

    public static boolean hasProtectedApps (Context context, int type) {
        List list = getProtectedAppList(context, type);
        SecurePayLog.debugTagged("ListHelper", "protect app list:" + list.size());
        // Loads, and may cache, the whole list just to test that it is non-empty.
        return list.size() > 0;
    }

    /**
     * Sets name and enabled only when the tag has attributes; a tag with none leaves the object's
     * fields as they were. When attributes exist, a missing name becomes the empty string and a
     * missing enable becomes true. Any trimmed enable value other than "1", such as "0" or "true",
     * gives false.
     */
    public static void readAttributes (CheckItem checkItem,
            XmlPullParser xmlPullParser) {
        int nLength = xmlPullParser.getAttributeCount();
        if (nLength > 0) {
            boolean enabled = true;
            String name = "";
            for (int i = 0; i < nLength; i++) {
                String nAttributeLocalName = xmlPullParser.getAttributeName(i);
                String value = xmlPullParser.getAttributeValue(i).trim();
                if ("name".equals(nAttributeLocalName)) {
                    // Lower-cased with the default locale, so names loaded here compare
                    // case-insensitively.
                    name = value.toLowerCase(Locale.getDefault());
                } else if ("enable".equals(nAttributeLocalName)) {
                    enabled = "1".equals(value);
                }
            }
            checkItem.name = name;
            checkItem.enabled = enabled;
        }
    }

    /**
     * Writes enable as "1" or "0", the form readAttributes turns back into a boolean. The
     * category's own name and flag go on the check-category tag, and each item becomes a nested
     * check-item.
     */
    private static void writeCategory (CheckCategory checkCategory, XmlSerializer xs) throws IOException {
        if (checkCategory == null || xs == null) {
            SecurePayLog.warning("ListHelper",
                    "saveCheckItem categoryInfo or xs is null");
            return;
        }
        xs.startTag(null, "check-category");
        xs.attribute(null, "name", checkCategory.name);
        xs.attribute(null, "enable", checkCategory.enabled ? "1" : "0");
        for (CheckItem item : checkCategory.items) {
            xs.startTag(null, "check-item");
            xs.attribute(null, "name", item.name);
            xs.attribute(null, "enable", item.enabled ? "1" : "0");
            xs.endTag(null, "check-item");
        }
        xs.endTag(null, "check-category");
    }

    /**
     * Writes all categories under a check-list root to stream 2. A null or empty list writes
     * nothing and leaves the stream unopened. Each element must be a CheckCategory; a
     * ClassCastException is not among the caught types, so it propagates after finally closes the
     * stream.
     */
    public static void saveCheckItemList (Context context, List list) {
        if (!(list == null) && list.size() > 0) {
            DelegatingSettingStream factory = new DelegatingSettingStream();
            OutputStream outputStream = factory.openOutput(context, 2);
            if (outputStream == null) {
                SecurePayLog.warning("ListHelper",
                        "saveCheckItemList getOutputStream is null");
                return;
            }
            try {
                XmlSerializer xmlSerializer = Xml.newSerializer();
                xmlSerializer.setOutput(outputStream, "utf-8");
                xmlSerializer.startDocument("utf-8", true);
                xmlSerializer.startTag(null, "check-list");
                if (!(list == null) && !list.isEmpty()) {
                    for (Object obj: list) {
                        writeCategory((CheckCategory) obj, xmlSerializer);
                    }
                }
                xmlSerializer.endTag(null, "check-list");
                xmlSerializer.endDocument();
            } catch (IOException | IllegalStateException | IllegalArgumentException e) {
                SecurePayLog.errorTagged("ListHelper", e.getMessage());
            } finally {
                closeQuietly(outputStream);
            }
            return;
        }
        SecurePayLog.warning("ListHelper",
                "CheckListManager: categoryInfos is empty");
    }

    /** 存储所有或只有激活的应用，通过 type 区分
     * type = 0，存储所有的应用
     * type = 1，存储所有激活的应用 */
    public static void saveProtectedAppList (Context context, List list,
                                             int type) {
        // Rewrites the stream for the type with one item per entry under a protectapp root, then
        // refreshes the cache for that type from the list that was serialized.
        List targetList = list;
        DelegatingSettingStream factory = new DelegatingSettingStream();
        OutputStream outputStream = factory.openOutput(context, type);
        if (outputStream == null) {
            SecurePayLog.debugTagged("ListHelper",
                    "saveProtectedAppList getOutputStream is null");
            return;
        }
        // 处理激活列表中，存在相同的 packageName
        if (type == 1) {
            // distinct() relies on PackageEntry.equals, so only entries equal by that method are
            // collapsed, and the order of first occurrences is kept.
            targetList = (List) list.stream()
                    .distinct()
                    .collect(Collectors.toList());
        }
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(outputStream, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "protectapp");
            if (!(targetList == null) && !targetList.isEmpty()) {
                for (Object obj: targetList) {
                    PackageEntry packageEntry = (PackageEntry) obj;
                    xmlSerializer.startTag(null, "item");
                    xmlSerializer.attribute(null, "pkg",
                            packageEntry.getPackageName());
                    String activity2 = packageEntry.getActivity();
                    // The activity attribute is written only for type 0. An enabled list (type 1)
                    // written here stores package names only, so reading it back with onlyActivity
                    // true finds no entries.
                    if (!(activity2 == null) && type == 0) {
                        xmlSerializer.attribute(null, "activity",
                                activity2);
                    }
                    xmlSerializer.endTag(null, "item");
                }
            }
            xmlSerializer.endTag(null, "protectapp");
            xmlSerializer.endDocument();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // 明智的异常处理 - 记录错误信息。
            SecurePayLog.errorTagged("ListHelper",
                    e.getMessage());
        } finally {
            closeQuietly(outputStream);
        }
        // Runs after finally, on both the success path and the caught-exception path.
        updateCache(context, type, targetList);
    }

    /**
     * 以名称排序 list
     *
     * */
    public static <T extends SectionIndex.Item> List<T> sortAppList (List<T> list) {
        // Sorts in place with AppSorter.BY_NAME and returns the same list object; null and empty
        // lists come back unchanged.
        if (!(list == null)) {
            if (!list.isEmpty()) {
                list.sort(AppSorter.BY_NAME);
            }
        }
        return list;
    }

    /**
     * Clears every cache entry for the type. For types 0 and 1 it then stores the full list under
     * onlyActivity false, and only the entries with a non-empty activity under true. Example: [A
     * with activity "x", B with null activity] caches [A, B] and [A]. Any other type is only
     * cleared.
     */
    private static void updateCache (Context context,  int type, List list) {
        cache.removeByUid( type);
        if (type == 0) {
            ResultCache resultCache = cache;
            resultCache.put(0, false, list);
            List resultList = new ArrayList();
            if (list != null) {
                for (Object obj : list) {
                    if (((PackageEntry) obj).getActivity() != null &&
                            !((PackageEntry) obj).getActivity().isEmpty()
                    ) {
                        resultList.add(obj);
                    }
                }
            }
            resultCache.put(0, true, resultList);
        } else if (type == 1) {
            ResultCache cache2 = cache;
            cache2.put(1, false, list);
            List stubbingStarted = new ArrayList();
            if (list != null) {
                for (Object obj : list) {
                    if (((PackageEntry) obj).getActivity() != null &&
                            !((PackageEntry) obj).getActivity().isEmpty()
                    ) {
                        stubbingStarted.add(obj);
                    }
                }
            }
            cache2.put(1, true, stubbingStarted);
        }
        SecurePayLog.debugTagged("ListHelper",
                "Cache updated after save for type: " + type);
    }

}
