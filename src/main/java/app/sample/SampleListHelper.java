/*
 * Decides whether a package is on a list of sample apps, loading the list as XML into a shared
 * static set that the public getters later read. hasSamplePermission clears the set and runs
 * checkLocalConfig, which once per calendar day queries a content provider for fresh XML and
 * otherwise reads a private local file; if that path throws, checkDefaultList loads a bundled raw
 * resource instead. loadFromXml fills the set and the list version, and saveToLocalFile writes
 * both back to preferences and the local file so later calls can read them without a query. All
 * access to the set goes through LOCK.
 */
package app.sample;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.prefs.util.SharedPreferencesUtil;
import app.util.LogUtil;
import app.securepay.main.RawIds;

/**
 * Sample list helper.
 */
public abstract class SampleListHelper {
    /**
     * Guards samples during loads, clears and the getters; the permission check as a whole is also
     * serialized by the class-level lock on hasSamplePermission.
     */
    private static final Object LOCK = new Object();

    /**
     * Package/Fingerprint/AccessRule
     *
     */
    public static class SampleEntry {
        /**
         * Held as Object, but loadFromXml only passes non-null Strings here and the outer class
         * casts the values back to String, so any other type would fail there with a
         * ClassCastException.
         */
        private final Object pkg;
        private final Object finger;
        private final Object accessRule;

        /**
         * Constructor
         *
         * @param pkg pkg
         * @param finger finger
         * @param accessRule accessRule
         */
        public SampleEntry(Object pkg, Object finger, Object accessRule) {
            this.pkg = pkg;
            this.finger = finger;
            this.accessRule = accessRule;
        }

        /**
         * get pkg
         *
         * @return pkg
         */
        public Object getPkg() {
            return pkg;
        }

        /**
         * get finger
         *
         * @return finger
         */
        public Object getFinger() {
            return finger;
        }

        /**
         * get accessrule
         *
         * @return accessrule
         */
        public Object getAccessRule() {
            return accessRule;
        }
    }

    /**
     * SampleEntry does not override equals or hashCode, so this set compares by identity and keeps
     * identical entries parsed twice as separate elements.
     */
    private static HashSet<SampleEntry> samples = new HashSet<>();
    /**
     * Last permVer attribute seen by loadFromXml, kept as text; clearSamples does not reset it, so
     * it carries over to later loads whose XML has none.
     */
    private static String permVersion = null;

    /**
     * Fallback path: reloads the set from the bundled raw resource, persists it through
     * saveToLocalFile so the next checkLocalConfig can read it from the local file, and reports
     * whether pkg is present.
     */
    private static boolean checkDefaultList(String pkg, Context context) {
        LogUtil.debug("TransferHelper", "checkDefaultResourceList pkgName：" + pkg);

        clearSamples();

        try (InputStream inputStream = context.getResources().openRawResource(
                RawIds.defaultSampleList);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            loadFromXml(reader);

            // Runs before the membership check, so an exception thrown here skips the check and
            // the method returns false.
            saveToLocalFile(context);

            synchronized (LOCK) {
                for (SampleListHelper.SampleEntry entity : samples) {
                    if (((String) entity.getPkg()).equals(pkg)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("TransferHelper", "checkDefaultResourceList error: " + e.getMessage());
        }
        // Reached both when loading fails and when no entry's package equals pkg.
        LogUtil.warn("TransferHelper", "checkResourceList failed");
        return false;
    }

    /**
     * Main path: picks the XML source, loads it, persists it when its version is newer, and checks
     * pkg against the set; only an exception falls back to checkDefaultList, while a clean load
     * without pkg returns false.
     */
    private static boolean checkLocalConfig(String pkg, Context context) {
        LogUtil.debug("TransferHelper", "checkLocalConfig pkgName:" + pkg);
        String savedDate = SharedPreferencesUtil.getRusDate(context);
        String currentDate = getCurrentDate();
        LogUtil.info("TransferHelper", "savedDate = " + savedDate + ",currentDate =" + currentDate);
        String rusConfig = null;
        // The remote refresh happens at most once per calendar day, because the stored date is
        // updated before the fetch, so a failed or empty fetch is not retried until the date
        // changes.
        if (savedDate.isEmpty() || !savedDate.equalsIgnoreCase(currentDate)) {
            LogUtil.debug("TransferHelper", "checkRusAppList update date");
            // update date
            SharedPreferencesUtil.setRusDate(context, currentDate);
            rusConfig = fetchRusConfig(context);
        }
        // With no fetched text this reads the file saveToLocalFile last wrote; if that file does
        // not exist, opening it throws and control goes to the default list.
        try (Reader reader = rusConfig != null ? new StringReader(rusConfig)
                : new BufferedReader(
                        new InputStreamReader(
                                Files.newInputStream(
                                        context.getFileStreamPath("local_sample_app_filter.xml").toPath()),
                                StandardCharsets.UTF_8))) {
            LogUtil.debug("TransferHelper", "loadRUSXml from " + (rusConfig != null ? "server" : "local"));
            loadFromXml(reader);

            // check permVersion
            long permVerLocal = SharedPreferencesUtil.getAppFilterValue(context,
                    "sample_permission_version");
            // Example: XML with permVer 5 against a stored version of 3 rewrites the local file
            // and refreshes the rules, while an equal or lower version leaves both alone; a
            // non-numeric value throws and falls back to the default list.
            if (permVersion != null && Long.parseLong(permVersion) > permVerLocal) {
                saveToLocalFile(context);
                // update pa rule
                TransferManager.getInstance(context).updatePaRules();
            }

            // check sample contains pkg
            synchronized (LOCK) {
                for (SampleListHelper.SampleEntry entity : samples) {
                    if (((String) entity.getPkg()).equals(pkg)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            LogUtil.warn("TransferHelper", "loadRUSXml error: " + e.getMessage());
        }

        LogUtil.warn("TransferHelper", "check rus config or local config failed");
        // checkDefaultList clears the set first, so any entries loaded above before the exception
        // are discarded.
        return checkDefaultList(pkg, context);
    }

    private static void clearSamples() {
        synchronized (LOCK) {
            samples.clear();
        }
    }

    /**
     * get map of all sample app access rules.
     * @return map with key = package name, value = access rule.
     */
    public static HashMap<String, String> getSampleRules() {
        HashMap<String, String> map = new HashMap<>();

        synchronized (LOCK) {
            // Keys are package names, so when several entries share one, the entry visited last in
            // the set's unspecified iteration order wins.
            for (SampleEntry entry : samples) {
                map.put((String) entry.getPkg(), (String) entry.getAccessRule());
            }
        }

        return map;
    }

    private static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the plus one.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Zero-padded year-month-day text, so it matches the stored date by plain string
        // comparison.
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    /**
     * get all sample package's signatures for comparation.
     *
     * @return sample packages' signatures
     */
    public static HashSet<String> getSamplePackages() {
        HashSet<String> set = new HashSet<>();
        synchronized (LOCK) {
            for (SampleListHelper.SampleEntry entity : samples) {
                // Collects fingerprints rather than package names; equal fingerprints collapse
                // into one because this set holds Strings.
                set.add((String) entity.getFinger());
            }
        }
        return set;
    }

    /**
     * Get permission version.
     *
     * @return permission version.
     */
    public static int getPermVersion() {
        // Returns 0 before any load has set a version.
        return permVersion == null ? 0 : Integer.parseInt(permVersion);
    }

    /**
     * Queries the provider's update list for the row whose filter name matches the list name and
     * returns its xml column, or null when the cursor is null or empty or the query throws.
     */
    private static String fetchRusConfig(Context context) {
        String[] projection = new String[]{"version",
                "xml"};
        String[] selectionArgs = new String[]{"app_mibedex_sample_list"};
        Uri mUpdateUri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");

        try (Cursor cursor = context.getContentResolver().query(mUpdateUri, projection,
                "filtername=?", selectionArgs, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                int result = cursor.getColumnIndex("xml");
                // Only the first matching row is read; moving forward from the cursor's initial
                // position lands on it.
                cursor.moveToNext();
                String xmlValue = cursor.getString(result);
                LogUtil.debug("TransferHelper", "getRusConfig xmlValue: " + xmlValue);
                return xmlValue;
            }
        } catch (Exception e) {
            LogUtil.error("TransferHelper", "get RusConfig error: " + e.getMessage());
        }
        LogUtil.warn("TransferHelper", "getRusConfig null");
        return null;
    }

    /**
     * Check sample permission.
     *
     * @param pkg package name of app.
     * @param context Context
     * @return true if app has sample permission.
     */
    public static synchronized boolean hasSamplePermission(String pkg, Context context) {
        // Clearing here makes each check start from an empty set, so the getters reflect only the
        // latest load, and between this clear and the next load they see an empty set.
        clearSamples();
        return checkLocalConfig(pkg, context);
    }

    /**
     * Parses the reader into the shared set under LOCK, pulling events until END_DOCUMENT. Every
     * exception is logged and swallowed, so callers cannot tell a failed parse from an empty list,
     * and entries added before the failure stay in the set.
     */
    private static void loadFromXml(Reader reader) {
        LogUtil.debug("TransferHelper", "loadFromXml");

        try {
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(reader);

            synchronized (LOCK) {
                while (true) {
                    int state = xmlParser.next();
                    if (state == XmlPullParser.START_TAG
                            && Objects.equals(xmlParser.getName(), "sample")) {
                        // A sample element carrying permVer is a version marker, not an entry: it
                        // only updates permVersion, and the last such marker in the document wins.
                        String permVer = xmlParser.getAttributeValue(null, "permVer");
                        if (permVer != null) {
                            LogUtil.debug("TransferHelper", "permVersion is " + permVer);
                            permVersion = permVer;
                        } else {
                            String pkg = xmlParser.getAttributeValue(null, "pkg");
                            String finger = xmlParser.getAttributeValue(null, "finger");
                            String accessRule = xmlParser.getAttributeValue(null, "access_rule");
                            // Logs only the first six characters of a fingerprint, and only when
                            // it is longer than six.
                            if (finger != null && finger.length() > 6) {
                                LogUtil.debug("TransferHelper",
                                        "load sample from xml: " + pkg + ", finger:" + finger.substring(0, 6)
                                                + "***********, access:" + accessRule);
                            }
                            // Entries missing any of the three attributes are skipped, so every
                            // entry stored here holds three non-null Strings.
                            if (pkg == null || finger == null || accessRule == null) {
                                LogUtil.warn("TransferHelper", "load sample exist null,continue");
                            } else {
                                samples.add(new SampleListHelper.SampleEntry(pkg, finger, accessRule));
                            }
                        }
                    }
                    // Checked after the tag test so the loop ends on the document's last event; a
                    // truncated document throws from next instead and lands in the catch.
                    if (state == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                }

            }
        } catch (Exception e) {
            LogUtil.error("TransferHelper", "loadFromXml error: " + e.getMessage());
        }
    }

    /**
     * Records permVersion in preferences first, then rewrites the local file in the shape
     * loadFromXml reads: one sample element per entry and a trailing permVer marker, all under one
     * root element.
     */
    private static void saveToLocalFile(Context context) {
        LogUtil.debug("TransferHelper", "update res or rus config to local file.");
        SharedPreferencesUtil.setAppFilterValue(context,
                "sample_permission_version", Long.parseLong(permVersion));
        synchronized (LOCK) {
            // An empty set leaves the previous file untouched, though the version stored above has
            // already changed.
            if (samples.isEmpty()) {
                LogUtil.warn("TransferHelper", "package info list is null.");
                return;
            }
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            xmlSerializer.setOutput(context.openFileOutput(
                    "local_sample_app_filter.xml", Context.MODE_PRIVATE), "utf-8");

            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "app_mibedex_sample_list");
            synchronized (LOCK) {
                Iterator<SampleListHelper.SampleEntry> iterator = samples.iterator();
                while (iterator.hasNext()) {
                    SampleListHelper.SampleEntry entity = iterator.next();

                    String entityPkg = (String) entity.getPkg();
                    String entityFinger = (String) entity.getFinger();
                    String accessRule = (String) entity.getAccessRule();

                    xmlSerializer.startTag(null, "sample");
                    // Null values are written as empty strings; entries created by loadFromXml
                    // never hold null, so this branch does not arise for them.
                    xmlSerializer.attribute(null, "pkg",
                            entityPkg == null ? "" : entityPkg);
                    xmlSerializer.attribute(null, "finger",
                            entityFinger == null ? "" : entityFinger);
                    xmlSerializer.attribute(null, "access_rule",
                            accessRule == null ? "" : accessRule);
                    xmlSerializer.endTag(null, "sample");
                }

                // Written after the entries, so reloading this file sets permVersion from this
                // marker.
                if (permVersion != null) {
                    xmlSerializer.startTag(null, "sample");
                    xmlSerializer.attribute(null, "permVer", permVersion);
                    xmlSerializer.endTag(null, "sample");
                }
            }
            xmlSerializer.endTag(null, "app_mibedex_sample_list");
            xmlSerializer.endDocument();
        } catch (Exception e) {
            // Write errors are only logged, and the preference version stays updated even if the
            // file is left incomplete.
            LogUtil.error("TransferHelper", "updateXmlList error: " + e.getMessage());
        }
    }
}
