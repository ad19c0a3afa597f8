/*
 * Caches one list for each pair of uid and boolean flag, in memory, and can be called from several
 * threads at once because it is backed by a ConcurrentHashMap. put stores a read-only copy taken
 * at that moment. get returns that copy, or null when the pair was never stored or has been
 * cleared. removeByUid drops both flag variants of one uid.
 */
package com.oplus.securepay.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class ResultCache {

    // 缓存键：基于 uid 和 flag 的组合
    private static class CacheKey {
        final int uid;
        final boolean flag;

        CacheKey(int uid, boolean flag) {
            this.uid = uid;
            this.flag = flag;
        }

        /**
         * equals and hashCode both use uid and flag, so a fresh key built on each call finds the
         * existing entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheKey cacheKey = (CacheKey) o;
            return uid == cacheKey.uid && flag == cacheKey.flag;
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid, flag);
        }
    }

    // 缓存值：包含结果列表和时间戳
    private static class CacheValue {
        final List list;
        final long timestamp;

        /**
         * A null list is stored as an empty list, so a pair that was put with null reads back as
         * empty rather than null.
         */
        CacheValue(List list) {
            // 防御性拷贝 + 不可变封装
            // 创建副本：防止外部修改原 list
            // 不可变：确保缓存值以后不会被意外修改
            this.list = Collections.unmodifiableList(
                    list != null ? new ArrayList<>(list) : new ArrayList<>()
            );
            this.timestamp = System.currentTimeMillis();
        }
    }

    // 核心缓存存储 (ConcurrentHashMap 提供线程安全)
    private final ConcurrentHashMap<CacheKey, CacheValue> cache = new ConcurrentHashMap<>();

    /** 获取缓存结果*/
    public List get(int uid, boolean flag) {
        final CacheKey key = new CacheKey(uid, flag);
        final CacheValue value = cache.get(key);
        // null here means no entry, because put never stores a null list.
        return value != null ? value.list : null;
    }

    /** 存储结果到缓存  */
    public void put(int uid, boolean flag, List list) {
        final CacheKey key = new CacheKey(uid, flag);
        // 存入新缓存
        cache.put(key, new CacheValue(list));
    }

    /**
     * 按 UID 清除缓存
     * @param uid 需要清除的 UID
     */
    public void removeByUid(int uid) {
        // removeIf on the entry set removes the matching entries from the map itself; a concurrent
        // put may land before or after this call.
        cache.entrySet().removeIf(entry -> matchesUid(uid, entry));
    }

    private static boolean matchesUid(int uid, Map.Entry<CacheKey, CacheValue> entry) {
        return entry.getKey().uid == uid;
    }
}
