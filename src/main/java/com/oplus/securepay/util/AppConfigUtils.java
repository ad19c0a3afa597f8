/*
 * Queries and reshapes lists of PackageEntry items: membership and filtering by package name,
 * extraction of contents or string forms, distinct package names, and parsing of one
 * slash-separated string into an entry. None of the list methods modifies its input; each
 * list-returning method builds a new list. They differ on empty input: filterByPackage returns
 * null, while the others return an empty list.
 */
package com.oplus.securepay.util;

import model.PackageEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppConfigUtils {
    public static final AppConfigUtils instance = new AppConfigUtils();

    private AppConfigUtils() {
    }

    /**
     * A null or empty name returns false before any scan. Otherwise entries are compared in order,
     * and the first equal package name ends the search.
     */
    public static final boolean containsPackage(List appConfigItemList, String str) {
        Intrinsics.checkNotNullParameter(appConfigItemList, "appConfigItemList");
        if (str == null || str.length() == 0) {
            return false;
        }
        Iterator it = appConfigItemList.iterator();
        while (it.hasNext()) {
            if (Intrinsics.areEqual(str, ((PackageEntry) it.next()).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static final List filterByPackage(List appConfigItemList, String packageName) {
        Intrinsics.checkNotNullParameter(appConfigItemList, "appConfigItemList");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Empty input yields null rather than an empty list, unlike the other methods here. A
        // non-empty list with no match yields an empty list.
        if (appConfigItemList.isEmpty()) {
            return null;
        }
        // LinkedHashSet keeps first-seen order and drops entries that are equal under
        // PackageEntry.equals, so duplicates of a matching entry appear only once.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        int size = appConfigItemList.size();
        for (int i = 0; i < size; i++) {
            PackageEntry packageEntry = (PackageEntry) appConfigItemList.get(i);
            if (Intrinsics.areEqual(packageName, packageEntry.getPackageName())) {
                linkedHashSet.add(packageEntry);
            }
        }
        return new ArrayList(linkedHashSet);
    }

    public static final ArrayList getContentList(List appConfigItemList) {
        Intrinsics.checkNotNullParameter(appConfigItemList, "appConfigItemList");
        if (appConfigItemList.isEmpty()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = appConfigItemList.iterator();
        while (it.hasNext()) {
            String content = ((PackageEntry) it.next()).getContent();
            if (content != null) {
                arrayList.add(content);
            }
        }
        return arrayList;
    }

    public static final ArrayList toStringList(List appConfigItemList) {
        Intrinsics.checkNotNullParameter(appConfigItemList, "appConfigItemList");
        if (appConfigItemList.isEmpty()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList(appConfigItemList.size());
        Iterator it = appConfigItemList.iterator();
        while (it.hasNext()) {
            PackageEntry packageEntry = (PackageEntry) it.next();
            // Entries with null content are skipped, yet what gets added is the entry's own
            // toString, not its content.
            if (packageEntry.getContent() != null) {
                arrayList.add(packageEntry.toString());
            }
        }
        return arrayList;
    }

    public static final ArrayList getDistinctPackages(List appConfigItemList) {
        Intrinsics.checkNotNullParameter(appConfigItemList, "appConfigItemList");
        if (appConfigItemList.isEmpty()) {
            return new ArrayList();
        }
        // Keeps each package name once, in the order of its first occurrence: names a, b, a give
        // [a, b].
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = appConfigItemList.iterator();
        while (it.hasNext()) {
            linkedHashSet.add(((PackageEntry) it.next()).getPackageName());
        }
        return new ArrayList(linkedHashSet);
    }

    public static final List excludePackage(List appConfigItemList, String packageName) {
        Intrinsics.checkNotNullParameter(appConfigItemList, "appConfigItemList");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        ArrayList arrayList = new ArrayList();
        for (Object obj : appConfigItemList) {
            if (!Intrinsics.areEqual(((PackageEntry) obj).getPackageName(), packageName)) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public static final PackageEntry parseAppConfigItem(String appConfigItemContent) {
        String str;
        Intrinsics.checkNotNullParameter(appConfigItemContent, "appConfigItemContent");
        // Splits on every slash and keeps only the first two parts. "p/c" gives p and c, "p/c/d"
        // drops d, "p/" gives p and an empty string, and text with no slash gives the whole text
        // with null.
        if (StringsKt.contains(appConfigItemContent, "/", false)) {
            List list = StringsKt.split(appConfigItemContent, new String[]{"/"}, false, 0);
            appConfigItemContent = (String) list.get(0);
            str = list.size() > 1 ? (String) list.get(1) : null;
        } else {
            str = null;
        }
        return new PackageEntry(appConfigItemContent, str);
    }
}
