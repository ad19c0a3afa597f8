/*
 * Turns raw risk events into one JSON result per risk category. processData routes each data id to
 * two steps. First, a handleOrigin method reduces the event list to a single DataInfo and saves it
 * through RiskRecordDao. Then the matching process method reads records back, often limited to a
 * 6- or 72-hour window, and puts JsonUtil.buildSampleJson output into resultMap under the same id;
 * 4003 and 4004 skip the first step and only read. Parsing failures in the first step save default
 * values (timestamp 0 with "false", "0" or "3"). The 1002 and 1003 event lists are kept in fields
 * for the 1004 step, so those ids must be processed first for that comparison to use current data.
 */
package pss.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.oplus.datamap.storage.SampleDatabase;

import security.riskloader.RiskEventLoader;
import dao.RiskRecordDao;
import data.DataInfo;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

/**
 * @brief 安全检测数据处理器
 */
public class PssDataProcessorInner {
    private static final String TAG = "PssDataProcessorInner";

    /**
     * Used to open the DAO, to check the READ_CONTACTS permission and to reach the contacts
     * provider through its ContentResolver.
     */
    private final Context context;
    /**
     * Output target supplied by the caller: each process method puts one JSON entry keyed by its
     * numeric data id, and a repeat call for the same id replaces the earlier entry.
     */
    private final SortedMap resultMap;
    /**
     * Every handleOrigin step writes through this DAO and every process step reads through it, so
     * writes and reads for an id share one store.
     */
    private final RiskRecordDao riskRecordDao;
    /**
     * Event list from the most recent 1003 call, kept for updateScreenControlTimestamp during a
     * later 1004 call; it stays empty until 1003 has been processed once.
     */
    private List screenShareEvents = new ArrayList<>();
    /**
     * Event list from the most recent 1002 call, compared against screenShareEvents when a 1004
     * call runs; empty until 1002 has been processed.
     */
    private List accessibilityEvents = new ArrayList<>();

    public PssDataProcessorInner(Context context, SortedMap resultMap) {
        this.context = context;
        // The DAO is fetched once from the SampleDatabase instance here and reused by every later
        // call on this object.
        this.riskRecordDao = SampleDatabase.getInstance(this.context).getSampleDao();
        this.resultMap = resultMap;
    }

    /**
     * @brief 查询表并赋值
     * @param id dataid
     * @param list tuple列表
     */
    public void processData(int id, List list) {
        LogUtil.debug(TAG, "process inner: " + id);
        // Each case handles one category; ids outside the switch are only logged and leave
        // resultMap untouched.
        switch (id) {
            case 1001:
                // 呼叫转移标识
                processCallForwarding(list);
                break;
            case 1002:
                // 无障碍服务 Accessibility Function 风险检测
                processAccessibilityFunction(list);
                break;
            case 1003:
                // 屏幕共享风险检测
                processScreenShare(list);
                break;
            case 1004:
                // 屏幕控制风险
                processScreenControl(list);
                break;
            case 1005:
                processFloatWindow(list);
                break;
            case 2001:
                // 可疑电话风险
                processSuspiciousCall(list);
                break;
            case 2002:
                // 危险链接风险检测
                processDangerousLink(list);
                break;
            case 3001:
                processMinorRecognition(list);
                break;
            case 4001:
                processContactLeak(list);
                break;
            case 4002:
                processPhotoLeak(list);
                break;
            case 4003:
                processDataId4003();
                break;
            case 4004:
                processDataId4004();
                break;
            default:
                LogUtil.warn(TAG, "unsupported dataId, ignore." + id);
                break;
        }
    }

    /**
     * Read-only category: nothing in this class writes a 4003 record, so the output reflects
     * whatever the DAO already holds, and with no record both the DataInfo and the value given to
     * buildSampleJson are null.
     */
    private void processDataId4003() {
        DataInfo result = riskRecordDao.getLatestRecord(4003);

        String res = null;
        if (result != null) {
            res = result.getValue();
        }
        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(4003, JsonUtil.buildSampleJson(result, res));
    }

    private void processDataId4004() {
        // Same read-only handling as 4003, for id 4004.
        DataInfo result = riskRecordDao.getLatestRecord(4004);

        String res = null;
        if (result != null) {
            res = result.getValue();
        }
        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(4004, JsonUtil.buildSampleJson(result, res));
    }

    /**
     * @brief 呼叫转移标识处理
     * @param list 原始数据
     */
    private void processCallForwarding(List list) {
        // The save inside the handle step runs before the read below, so the latest 1001 record is
        // the one built from this list; its value is one of "0" to "4".
        handleOriginCallForwardingData(list);
        DataInfo result = riskRecordDao.getLatestRecord(1001);
        // The stored code goes to the JSON unchanged, unlike the window-based categories that turn
        // a timestamp into a period.
        LogUtil.debug(TAG, "get info: " + result + ", res: " + result.getValue());
        resultMap.put(1001, JsonUtil.buildSampleJson(result, result.getValue()));
    }

    /**
     * @brief 无障碍服务 Accessibility Function 风险检测处理
     * @param list 原始数据
     */
    private void processAccessibilityFunction(List list) {
        // Kept before handling so a later 1004 call can compare accessibility extends with
        // screen-share extends.
        accessibilityEvents = list;

        handleOriginAccessibilityData(list);

        String res = "0";
        // Only records saved within the last 72 hours, as computed by TimeUtil.subtractTime from
        // the current time, are considered first.
        long afTime = TimeUtil.subtractTime(System.currentTimeMillis(), 72, TimeUnit.HOURS);
        List<DataInfo> node = riskRecordDao.getRecordsSince(1002, afTime);
        DataInfo result;
        // With nothing in the window the latest record of any age is used, so an old positive
        // record can still be reported.
        if (node == null || node.isEmpty()) {
            result = riskRecordDao.getLatestRecord(1002);
        } else {
            // 在72小时内有数据，找到时间戳不为0的数据
            result = node.stream().filter(PssDataProcessorInner::hasTimestamp).findFirst()
                    .orElse(riskRecordDao.getLatestRecord(1002));
        }

        // 根据状态赋值
        if (result.getValue() != null && !result.getValue().equals("false")) {
            // res stays "0" when the value is null or "false"; otherwise the record's timestamp
            // goes through TimeUtil.getStampPeriod and the number is sent as text.
            res = String.valueOf(TimeUtil.getStampPeriod(result.getTimestamp()));
        }

        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(1002, JsonUtil.buildSampleJson(result, res));
    }

    /**
     * @brief 屏幕共享风险检测处理
     * @param list 原始数据
     */
    private void processScreenShare(List list) {
        // Kept before handling so a later 1004 call can test whether these extends appear among
        // the accessibility extends.
        screenShareEvents = list;

        handleOriginScreenShareData(list);

        String res = "0";
        long ssTime = TimeUtil.subtractTime(System.currentTimeMillis(), 72, TimeUnit.HOURS);
        // Within the 72-hour window the first record whose value is exactly "true" is chosen;
        // default records saved as "false" are passed over.
        List<DataInfo> node = riskRecordDao.getRecordsSince(1003, ssTime);
        DataInfo result;
        if (node == null || node.isEmpty()) {
            result = riskRecordDao.getLatestRecord(1003);
        } else {
            // 找到值为true的数据
            result =
                    node.stream().filter(PssDataProcessorInner::isTrueFlag).findFirst()
                            .orElse(riskRecordDao.getLatestRecord(1003));
        }

        // Same rule as for 1002: a null or "false" value reports "0", anything else reports the
        // period since the record's timestamp.
        if (result.getValue() != null && !result.getValue().equals("false")) {
            res = String.valueOf(TimeUtil.getStampPeriod(result.getTimestamp()));
        }

        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(1003, JsonUtil.buildSampleJson(result, res));
    }

    /**
     * @brief 屏幕控制风险检测处理
     * @param list 原始数据
     */
    private void processScreenControl(List list) {
        // The handle step reads screenShareEvents and accessibilityEvents, so its saved timestamp
        // depends on the earlier 1002 and 1003 calls on this object.
        handleOriginScreenControlData(list);

        String res = "0";
        long scTime = TimeUtil.subtractTime(System.currentTimeMillis(), 72, TimeUnit.HOURS);
        List<DataInfo> node = riskRecordDao.getRecordsSince(1004, scTime);
        DataInfo result;
        if (node == null || node.isEmpty()) {
            result = riskRecordDao.getLatestRecord(1004);
        } else {
            // As with 1002, the first record in the window with a non-zero timestamp wins;
            // otherwise the latest 1004 record is used.
            result = node.stream().filter(PssDataProcessorInner::hasNonZeroTimestamp).findFirst()
                    .orElse(riskRecordDao.getLatestRecord(1004));
        }

        if (result.getValue() != null && !result.getValue().equals("false")) {
            res = String.valueOf(TimeUtil.getStampPeriod(result.getTimestamp()));
        }

        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(1004, JsonUtil.buildSampleJson(result, res));
    }

    /**
     * Float-window status uses a 6-hour window instead of 72 and reports the raw "true"/"false"
     * value rather than a period.
     */
    private void processFloatWindow(List list) {
        handleOriginFloatWindowData(list);
        // The same 6-hour cutoff is applied in handleOriginFloatWindowData, where an older event
        // is saved as "false".
        long fwTime = TimeUtil.subtractTime(System.currentTimeMillis(), 6, TimeUnit.HOURS);
        List<DataInfo> node = riskRecordDao.getRecordsSince(1005, fwTime);
        // 找到值为true的数据
        DataInfo result =
                node.stream().filter(PssDataProcessorInner::hasTrueValue).findFirst()
                        .orElse(null);
        // No "true" record in the window: falls back to the latest 1005 record, whose value may
        // then be "false".
        if (result == null) {
            result = riskRecordDao.getLatestRecord(1005);
        }

        // The value is passed through as text, "true" or "false".
        LogUtil.debug(TAG, "get info: " + result + ", res: " + result.getValue());
        resultMap.put(1005, JsonUtil.buildSampleJson(result, result.getValue()));
    }

    /**
     * @brief 可疑电话风险处理
     * @param list 原始数据
     */
    private void processSuspiciousCall(List list) {
        handleOriginSuspiciousCallData(list);
        String res = "0";
        // No time window here: only the latest 2001 record counts. If there is none, a placeholder
        // with a null value is built, which yields res "0".
        DataInfo result = riskRecordDao.getLatestRecord(2001);
        if (result == null) {
            result = new DataInfo();
            result.setLevel(2);
            result.setName("SuspiciousCall");
            result.setDataId(2001);
        }

        // A "true" record turns into the period since its timestamp; a null or "false" value keeps
        // res at "0".
        if (result.getValue() != null && !result.getValue().equals("false")) {
            res = String.valueOf(TimeUtil.getStampPeriod(result.getTimestamp()));
        }
        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(2001, JsonUtil.buildSampleJson(result, res));
    }

    /**
     * @brief 危险链接风险检测处理
     * @param list 原始数据
     */
    private void processDangerousLink(List list) {
        handleOriginDangerousLinkData(list);
        String res = "0";
        // Same latest-record rule as suspicious calls, with a level-2 placeholder when no 2002
        // record exists.
        DataInfo result = riskRecordDao.getLatestRecord(2002);

        if (result == null) {
            result = new DataInfo();
            result.setLevel(2);
            result.setName("DangerousLink");
            result.setDataId(2002);
        }

        if (result.getValue() != null && !result.getValue().equals("false")) {
            res = String.valueOf(TimeUtil.getStampPeriod(result.getTimestamp()));
        }
        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(2002, JsonUtil.buildSampleJson(result, res));
    }

    /**
     * Reports the latest 3001 score bucket ("1", "2" or "3" from the handle step) unchanged, with
     * no time window.
     */
    private void processMinorRecognition(List list) {
        handleOriginMinorRecognitionData(list);
        DataInfo result = riskRecordDao.getLatestRecord(3001);

        if (result == null) {
            result = new DataInfo();
            result.setLevel(3);
            result.setName("MinorRecognition");
            result.setDataId(3001);
        }

        // A placeholder record has a null value, so res is null in that case rather than "0".
        String res = null;
        if (result.getValue() != null) {
            res = result.getValue();
        }
        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(3001, JsonUtil.buildSampleJson(result, res));
    }

    private void processContactLeak(List list) {
        handleOriginContactLeakData(list);
        String res = null;
        long clTime = TimeUtil.subtractTime(System.currentTimeMillis(), 6, TimeUnit.HOURS);
        // Contact-leak records from the last 6 hours only.
        List<DataInfo> records = riskRecordDao.getRecordsSince(4001, clTime);
        // Drops "0" records and keeps the smallest integer value, the most severe bucket since "1"
        // means 100 or more contacts: values "2", "1", "0" filter to "2", "1" and give "1". Every
        // kept value must parse as an int. orElseGet queries the latest 4001 record only when
        // nothing is left.
        DataInfo result =
                records.stream().filter(PssDataProcessorInner::isNonZeroState).min(Comparator.comparingInt(
                        PssDataProcessorInner::parseIntValue)).orElseGet(this::getDefaultContactLeak);

        // Reached when the fallback query found no record; the placeholder's null value makes res
        // null.
        if (result == null) {
            result = new DataInfo();
            result.setLevel(4);
            result.setName("ContactLeak");
            result.setDataId(4001);
        }

        if (result.getValue() != null) {
            res = result.getValue();
        }
        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(4001, JsonUtil.buildSampleJson(result, res));
    }

    private void processPhotoLeak(List list) {
        handleOriginPhotoLeakData(list);
        long plTime = TimeUtil.subtractTime(System.currentTimeMillis(), 6, TimeUnit.HOURS);
        // Same selection as for contact leaks over 4002 records; values here are the raw extend
        // text saved by handleOriginPhotoLeakData, so min compares whatever integers that field
        // carried.
        DataInfo result =
                riskRecordDao.getRecordsSince(4002, plTime).stream().filter(
                        PssDataProcessorInner::isNonZeroLevel).min(Comparator.comparingInt(
                        PssDataProcessorInner::parseIntLevel)).orElseGet(this::getDefaultPhotoLeak);

        if (result == null) {
            result = new DataInfo();
            result.setLevel(4);
            result.setName("PhotoLeak");
            result.setDataId(4002);
        }

        String res = null;
        if (result.getValue() != null) {
            res = result.getValue();
        }
        LogUtil.debug(TAG, "get info: " + result + ", res: " + res);
        resultMap.put(4002, JsonUtil.buildSampleJson(result, res));
    }

    // Contacts Info Leak 联系人泄露
    private static boolean isNonZeroState(DataInfo item) {
        // Contact-leak filter; calls equals on the value, so each record in the window needs a
        // non-null value.
        return !item.getValue().equals("0");
    }

    // Contacts Info Leak 联系人泄露
    private static int parseIntValue(DataInfo item) {
        // Comparator key for the contact-leak min; a non-integer value throws
        // NumberFormatException out of processContactLeak.
        return Integer.parseInt(item.getValue());
    }

    private static boolean hasTrueValue(DataInfo item) {
        // Float-window filter; an exact, case-sensitive match on "true".
        return item.getValue().equals("true");
    }

    private static boolean hasNonZeroTimestamp(DataInfo item) {
        // Screen-control filter; records saved through setDefaultBoolValue carry timestamp 0 and
        // are skipped.
        return item.getTimestamp() != 0L;
    }

    private static boolean isTrueFlag(DataInfo item) {
        // Screen-share filter; the same test as hasTrueValue, applied to 1003 records.
        return item.getValue().equals("true");
    }

    // Contacts Info Leak 联系人泄露
    private DataInfo getDefaultContactLeak() {
        // Supplier for orElseGet, so this query runs only when no non-"0" contact-leak record is
        // in the window; it may return null.
        return this.riskRecordDao.getLatestRecord(4001);
    }

    private static boolean isZeroTypeEvent(RiskEventLoader.EventData item) {
        // Dangerous-link filter: keeps non-null events whose extend is "0"; Objects.equals lets a
        // null extend simply fail the test.
        return item != null && Objects.equals(item.getExtend(), "0");
    }

    private static long parseEventTimestamp(RiskEventLoader.EventData item) {
        // detail holds a millisecond timestamp as text; a non-numeric detail throws, which
        // handleOriginDangerousLinkData catches.
        return Long.parseLong(item.getDetail());
    }

    // Photo Leak 图片泄露
    private static int parseIntLevel(DataInfo item) {
        // Comparator key for the photo-leak min, parsing the value as an int.
        return Integer.parseInt(item.getValue());
    }

    // Photo Leak 图片泄露
    private DataInfo getDefaultPhotoLeak() {
        // Supplier for orElseGet in processPhotoLeak; runs only when no non-"0" record is in the
        // window and may return null.
        return this.riskRecordDao.getLatestRecord(4002);
    }

    // Photo Leak 图片泄露
    private static boolean isNonZeroLevel(DataInfo item) {
        // Photo-leak filter that skips records holding "0", the value saved when the event is
        // stale, unlisted or failed to parse.
        return !item.getValue().equals("0");
    }

    private static boolean hasTimestamp(DataInfo item) {
        // Accessibility filter; skips default records saved with timestamp 0.
        return item.getTimestamp() != 0L;
    }

    /**
     * Both numbers lose a leading "+86", then equal strings match. If number starts with "0",
     * number minus its first 3 or 4 chars must equal callNumber: "02112345678" vs "12345678"
     * matches via substring(3). Otherwise callNumber minus 2, 3 or 4 chars must equal number:
     * "01012345678" vs "12345678" matches via substring(3). Too-short strings make substring
     * throw, and handleOriginCallForwardingData catches it.
     */
    private boolean phoneNumberMatches(String callNumber, String number) {
        if (callNumber == null || number == null) {
            return false;
        }
        callNumber = stripCountryCode(callNumber);
        number = stripCountryCode(number);
        if (isEqual(callNumber, number)) {
            return true;
        } else if (number.startsWith("0")) {
            return isEqual(number.substring(3), callNumber) || isEqual(number.substring(4),
                    callNumber);
        } else {
            return isEqual(callNumber.substring(2), number)
                    || isEqual(callNumber.substring(3), number)
                    || isEqual(callNumber.substring(4), number);
        }
    }

    /**
     * Only the exact "+86" prefix is removed; any other prefix is left as it is.
     */
    private String stripCountryCode(String phoneNumber) {
        if (phoneNumber == null) {
            return phoneNumber;
        }
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
        }
        return phoneNumber;
    }

    /**
     * Scans every contact and, for each one, runs a second query for that contact's phone rows, so
     * the cost grows with the size of the address book. Returns false when the contacts query
     * yields no cursor.
     */
    private boolean isInContacts(String callNumber) {
        ContentResolver resolver = context.getContentResolver();
        Cursor contacts =
                resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (contacts == null) {
            LogUtil.debug(TAG, "contacts is null.");
            return false;
        }
        boolean isInContacts = false;
        if (contacts.getCount() > 0) {
            int columnIndex = contacts.getColumnIndex(ContactsContract.Contacts._ID);
            // moveToNext runs before the flag check, and the flag ends the scan at the first
            // matching contact.
            while (contacts.moveToNext() && !isInContacts) {
                String[] contactIdColumn = new String[1];
                contactIdColumn[0] = contacts.getString(columnIndex);
                // The contact id is bound as the selection argument, so only that contact's phone
                // rows are returned.
                Cursor phoneNumberCursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        contactIdColumn,
                        null);
                if (phoneNumberCursor.getCount() > 0) {
                    int index = phoneNumberCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER);
                    while (phoneNumberCursor.moveToNext()) {
                        String number = phoneNumberCursor.getString(index);
                        if (phoneNumberMatches(callNumber, number)) {
                            LogUtil.debug(TAG, "phone number matched in contacts.");
                            isInContacts = true;
                            break;
                        }
                    }
                }
                // Closed on every pass, including the pass that found a match, before the outer
                // loop ends.
                phoneNumberCursor.close();
            }
        }
        contacts.close();
        return isInContacts;
    }

    /**
     * Null-safe equality, so two null strings count as equal.
     */
    private boolean isEqual(String s1, String s2) {
        return Objects.equals(s1, s2);
    }

    private void handleOriginAccessibilityData(List list) {
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(1002);
        sampleDto.setName("AccessibilityFunction");
        sampleDto.setLevel(1);

        try {
            // A first event with identify "true" supplies the timestamp from its detail. Otherwise
            // two or more events make the second event's detail the timestamp, still with value
            // "true": [("false", 100), ("true", 200)] saves 200 and "true". A single non-"true"
            // event or an empty list saves the default.
            if (list != null && !list.isEmpty()
                    && ((RiskEventLoader.EventData) list.get(0)).getIdentify() != null
                    && ((RiskEventLoader.EventData) list.get(0)).getIdentify().equals("true")) {
                sampleDto.setTimestamp(
                        Long.parseLong(((RiskEventLoader.EventData) list.get(0)).getDetail()));
                sampleDto.setValue("true");
            } else if (list != null && list.size() > 1) {
                sampleDto.setTimestamp(
                        Long.parseLong(((RiskEventLoader.EventData) list.get(1)).getDetail()));
                sampleDto.setValue("true");
            } else {
                // "false"结果，初始化
                this.setDefaultBoolValue(sampleDto);
            }
        } catch (Exception e) {
            // Any cast or parse error saves the default instead, so a 1002 record is written on
            // every call.
            this.setDefaultBoolValue(sampleDto);
            LogUtil.error(TAG, "handleOriginAFData error: " + e.getMessage());
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    /**
     * Timestamp 0 is exactly what hasTimestamp and hasNonZeroTimestamp filter out, and "false" is
     * what the window lookups treat as no risk.
     */
    private void setDefaultBoolValue(DataInfo DataInfo) {
        LogUtil.debug(TAG, "setDefaultBoolValue: " + DataInfo);
        DataInfo.setTimestamp(0);
        DataInfo.setValue("false");
    }

    /**
     * "0" is the value isNonZeroState and isNonZeroLevel skip, and the call-forwarding code for
     * "off".
     */
    private void setDefaultIntValue(DataInfo DataInfo) {
        LogUtil.debug(TAG, "setDefaultIntValue: " + DataInfo);
        DataInfo.setTimestamp(0);
        DataInfo.setValue("0");
    }

    /**
     * "3" matches the lowest score bucket in handleOriginMinorRecognitionData, so a missing event
     * reads like a score of 0.2 or below.
     */
    private void setDefaultMRValue(DataInfo DataInfo) {
        LogUtil.debug(TAG, "setDefaultMRValue: " + DataInfo);
        DataInfo.setTimestamp(0);
        DataInfo.setValue("3");
    }

    /**
     * When the joined accessibility extends contain the joined screen-share extends, the timestamp
     * becomes the current time: screen share "a" and accessibility "b,a" match. contains is a
     * substring test, so "a" also matches "ab". If either join returns null, the parsed timestamp
     * stays.
     */
    private void updateScreenControlTimestamp(DataInfo DataInfo) {
        String ssValues = joinEventValues(screenShareEvents);
        String afValues = joinEventValues(accessibilityEvents);
        if (ssValues != null && afValues != null && afValues.contains(ssValues)) {
            LogUtil.debug(TAG, "update SR sample time stamp");
            // 更新为系统时间
            DataInfo.setTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Gives null unless the first element is non-null with identify "true". Otherwise it joins the
     * extend of every element whose identify is non-null, in list order, with commas: extends "x"
     * and "y" give "x,y".
     */
    private String joinEventValues(List list) {
        // 检测状态，以及结构
        if (list == null || list.isEmpty() || list.get(0) == null
                || !"true".equals(((RiskEventLoader.EventData) list.get(0)).getIdentify())) {
            return null;
        }
        final List valueList = new ArrayList();
        for (Object object : list) {
            final RiskEventLoader.EventData riskDataEvent = (RiskEventLoader.EventData) object;
            if (riskDataEvent.getIdentify() != null) {
                valueList.add(riskDataEvent.getExtend());
            }
        }
        if (list.isEmpty()) {
            return null;
        }

        return String.join(",", valueList);
    }

    private boolean isInConfigList(String packageName) {
        // Checks membership in RiskEventLoader's risk-app list; a null list means not listed.
        List list = RiskEventLoader.getInstance().getRiskApps();
        return list != null && list.contains(packageName);
    }

    private void handleOriginCallForwardingData(List list) {
        // Checked on each call; without the permission state stays 0 and the contacts provider is
        // never queried.
        boolean shouldContacts = this.context.checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
        int state = 0;
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(1001);
        sampleDto.setName("CallForwardingIndicator");
        sampleDto.setLevel(1);

        RiskEventLoader.EventData riskDataEvent = (list == null || list.size() == 0) ? null
                : (RiskEventLoader.EventData) list.get(0);
        LogUtil.debug(TAG, "handleOriginCFData eventData: " + riskDataEvent);
        if (riskDataEvent == null) {
            this.setDefaultIntValue(sampleDto);
        } else {
            try {
                String status = riskDataEvent.getIdentify();
                String timeStamp = riskDataEvent.getDetail();
                // extend is read by position: the single character at index 4 is the call way, and
                // the text from index 14 on is the number. An extend shorter than 14 characters
                // throws, and the catch saves "0" with timestamp 0.
                String callWay = riskDataEvent.getExtend().substring(4, 5);
                String number = riskDataEvent.getExtend().substring(14);
                sampleDto.setTimestamp(Long.parseLong(timeStamp));

                if (shouldContacts) {
                    if (this.isInContacts(number)) {
                        state = 1;
                    } else {
                        state = 2;
                    }
                }
                LogUtil.debug(TAG, "contact state: " + state + ", permissionGranted: "
                        + shouldContacts);

                // status "0" or a saved contact gives "0". With permission and a non-contact,
                // callWay "0" gives "1", else "2". Without permission, "3" or "4" the same way.
                // Example: status "1", unknown number, callWay "0" gives "1".
                if (status.equals("0") || state == 1) {
                    // 1.关闭状态 2.权限通过且为联系人
                    sampleDto.setValue("0");
                } else if (state == 2) {
                    // 3.权限通过且非联系人
                    sampleDto.setValue(callWay.equals("0") ? "1" : "2");
                } else {
                    // 4.权限不通过
                    sampleDto.setValue(callWay.equals("0") ? "3" : "4");
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "handleOriginCFData error: " + e.getMessage());
                this.setDefaultIntValue(sampleDto);
            }
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginScreenShareData(List list) {
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(1003);
        sampleDto.setName("ScreenShareRisk");
        sampleDto.setLevel(1);

        try {
            // Same selection as handleOriginAccessibilityData: a first event marked "true", else
            // the second event when there are at least two, else the default.
            if (list != null && !list.isEmpty()
                    && ((RiskEventLoader.EventData) list.get(0)).getIdentify() != null
                    && ((RiskEventLoader.EventData) list.get(0)).getIdentify().equals("true")) {
                sampleDto.setTimestamp(
                        Long.parseLong(((RiskEventLoader.EventData) list.get(0)).getDetail()));
                sampleDto.setValue("true");
                LogUtil.debug(TAG, "listenerData: " + list.get(0));
            } else if (list != null && list.size() > 1) {
                sampleDto.setTimestamp(
                        Long.parseLong(((RiskEventLoader.EventData) list.get(1)).getDetail()));
                sampleDto.setValue("true");
                LogUtil.debug(TAG, "listenerData: " + list.get(1));
            } else {
                this.setDefaultBoolValue(sampleDto);
            }
        } catch (Exception e) {
            this.setDefaultBoolValue(sampleDto);
            LogUtil.error(TAG, "handleOriginSSData error: " + e.getMessage());
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginScreenControlData(List list) {
        // Only the first event matters; any event with a parseable detail counts as a positive
        // screen-control sample.
        RiskEventLoader.EventData riskDataEvent =
                (list == null || list.isEmpty()) ? null : (RiskEventLoader.EventData) list.get(0);
        LogUtil.debug(TAG, "handleOriginSRData eventData: " + riskDataEvent);
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(1004);
        sampleDto.setName("ScreenControlRisk");
        sampleDto.setLevel(1);

        if (riskDataEvent != null) {
            try {
                sampleDto.setTimestamp(Long.parseLong(riskDataEvent.getDetail()));
                sampleDto.setValue("true");
                // Runs after the parsed timestamp is set, so a match between the stored 1002 and
                // 1003 lists overrides it with the current time.
                this.updateScreenControlTimestamp(sampleDto);
            } catch (Exception e) {
                LogUtil.error(TAG, "handleOriginSRData error: " + e.getMessage());
                this.setDefaultBoolValue(sampleDto);
            }
        } else {
            this.setDefaultBoolValue(sampleDto);
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginFloatWindowData(List list) {
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(1005);
        sampleDto.setName("FloatWindowStatus");
        sampleDto.setLevel(1);

        // A null or empty list saves the default record and returns early, skipping the parsing
        // below.
        if (list == null || list.isEmpty()) {
            this.setDefaultBoolValue(sampleDto);
            riskRecordDao.saveRecord(sampleDto);
            return;
        }

        try {
            RiskEventLoader.EventData eventData = (RiskEventLoader.EventData) list.get(0);
            long fwTimestamp = Long.parseLong(eventData.getDetail());
            sampleDto.setTimestamp(fwTimestamp);

            long sixHourAgo = TimeUtil.subtractTime(System.currentTimeMillis(), 6,
                    TimeUnit.HOURS);
            // An event from 7 hours ago saves "false" whatever its package. A newer one saves
            // "true" only when the package in extend is on the risk-app list.
            if (fwTimestamp < sixHourAgo) {
                sampleDto.setValue("false");
            } else {
                sampleDto.setValue(String.valueOf(isInConfigList(eventData.getExtend())));
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "handleOriginFWData error: " + e.getMessage());
            this.setDefaultBoolValue(sampleDto);
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginSuspiciousCallData(List list) {
        // A first event whose detail parses gives "true"; no other field of the event is checked.
        RiskEventLoader.EventData riskDataEvent =
                list == null || list.size() == 0 ? null : (RiskEventLoader.EventData) list.get(0);
        LogUtil.debug(TAG, "handleOriginSCData eventData: " + riskDataEvent);
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(2001);
        sampleDto.setName("SuspiciousCall");
        sampleDto.setLevel(2);

        if (riskDataEvent == null) {
            this.setDefaultBoolValue(sampleDto);
        } else {
            try {
                sampleDto.setTimestamp(Long.parseLong(riskDataEvent.getDetail()));
                sampleDto.setValue("true");
            } catch (Exception e) {
                LogUtil.error(TAG, "handleOriginSCData error: " + e.getMessage());
                this.setDefaultBoolValue(sampleDto);
            }
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginDangerousLinkData(List list) {
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(2002);
        sampleDto.setName("DangerousLink");
        sampleDto.setLevel(2);

        try {
            // An unchecked cast; a null list makes stream() throw, which the catch turns into the
            // default. Among events with extend "0" the largest detail wins: details 100 and 300
            // with extend "0" and 200 with "1" give 300.
            OptionalLong timestamp = ((List<RiskEventLoader.EventData>) list).stream()
                    .filter(PssDataProcessorInner::isZeroTypeEvent)
                    .mapToLong(PssDataProcessorInner::parseEventTimestamp).max();

            if (timestamp.isPresent()) {
                sampleDto.setTimestamp(timestamp.getAsLong());
                sampleDto.setValue("true");
            } else {
                this.setDefaultBoolValue(sampleDto);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "handleOriginDLData error: " + e.getMessage());
            this.setDefaultBoolValue(sampleDto);
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginMinorRecognitionData(List list) {
        RiskEventLoader.EventData riskDataEvent =
                list == null || list.size() == 0 ? null : (RiskEventLoader.EventData) list.get(0);
        LogUtil.debug(TAG, "handleOriginMRData eventData: " + riskDataEvent);
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(3001);
        sampleDto.setName("MinorRecognition");
        sampleDto.setLevel(3);

        if (riskDataEvent == null) {
            this.setDefaultMRValue(sampleDto);
        } else {
            try {
                sampleDto.setTimestamp(Long.parseLong(riskDataEvent.getDetail()));
                // Buckets: 0.45 or more gives "1", 0.2 or less gives "3", anything between gives
                // "2": 0.5 gives "1", 0.3 gives "2", 0.2 gives "3". A non-numeric extend saves the
                // default "3".
                float score = Float.parseFloat(riskDataEvent.getExtend());
                sampleDto.setValue(score >= 0.45f ? "1" : (score <= 0.2f ? "3" : "2"));
            } catch (Exception e) {
                LogUtil.error(TAG, "handleOriginMRData error: " + e.getMessage());
                this.setDefaultMRValue(sampleDto);
            }
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginContactLeakData(List list) {
        RiskEventLoader.EventData riskDataEvent =
                list == null || list.size() == 0 ? null : (RiskEventLoader.EventData) list.get(0);
        LogUtil.debug(TAG, "handleOriginCLData eventData: " + riskDataEvent);

        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(4001);
        sampleDto.setName("ContactLeak");
        sampleDto.setLevel(4);

        if (riskDataEvent == null) {
            this.setDefaultIntValue(sampleDto);
        } else {
            try {
                long clResult;
                String detail = riskDataEvent.getDetail();
                clResult = Long.parseLong(detail);
                sampleDto.setTimestamp(clResult);

                long clWindowStart = TimeUtil.subtractTime(System.currentTimeMillis(), 6,
                        TimeUnit.HOURS);
                // Here identify carries the package name checked against the risk-app list, and
                // extend carries the contact count.
                boolean isConfigApp = this.isInConfigList(riskDataEvent.getIdentify());
                int clCount = Integer.parseInt(riskDataEvent.getExtend());
                // A listed app within 6 hours gets a count bucket: 150 gives "1", 50 gives "2", 5
                // gives "3". An unlisted app or an older event gives "0". The window test uses >=,
                // so an event exactly at the cutoff still counts.
                sampleDto.setValue(clResult >= clWindowStart && isConfigApp ? (clCount >= 100 ? "1"
                        : (clCount < 10 ? "3" : "2")) : "0");
            } catch (Exception e) {
                LogUtil.error(TAG, "handleOriginCLData error: " + e.getMessage());
                this.setDefaultIntValue(sampleDto);
            }
        }
        riskRecordDao.saveRecord(sampleDto);
    }

    private void handleOriginPhotoLeakData(List list) {
        RiskEventLoader.EventData riskDataEvent =
                list == null || list.size() == 0 ? null : (RiskEventLoader.EventData) list.get(0);
        LogUtil.debug(TAG, "handleOriginPLData eventData: " + riskDataEvent);
        DataInfo sampleDto = new DataInfo();
        sampleDto.setDataId(4002);
        sampleDto.setName("PhotoLeak");
        sampleDto.setLevel(4);

        if (riskDataEvent == null) {
            this.setDefaultIntValue(sampleDto);
        } else {
            try {
                long plResult;
                String detail = riskDataEvent.getDetail();
                plResult = Long.parseLong(detail);
                sampleDto.setTimestamp(plResult);
                // The photo-leak window test below uses a strict >, so an event exactly at the
                // cutoff saves "0", unlike contact leak.
                long sixHoursAgo = TimeUtil.subtractTime(System.currentTimeMillis(), 6,
                        TimeUnit.HOURS);
                sampleDto.setTimestamp(plResult);
                boolean isConfigApp = this.isInConfigList(riskDataEvent.getIdentify());
                String plData = riskDataEvent.getExtend();
                // The raw extend text is saved only when the app is listed, extend is non-null and
                // the event is recent; every other case saves "0".
                sampleDto.setValue(isConfigApp && plData != null && plResult > sixHoursAgo ? plData
                        : "0");
            } catch (Exception e) {
                LogUtil.error(TAG, "handleOriginPLData error: " + e.getMessage());
                this.setDefaultIntValue(sampleDto);
            }
        }
        riskRecordDao.saveRecord(sampleDto);
    }
}
