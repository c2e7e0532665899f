package team.archai.nexus.boot.cache.support;

import team.archai.nexus.boot.cache.entity.CacheKV;

/**
 * Only the implementation whose spring.cache.type value matches (ehcache or redis) is registered
 * as a bean.
 */
public interface CacheHelper {

    /**
     * cached with kv
     * @param kv cache kv
     */
    void put(CacheKV kv);

    /**
     * get cache value
     * @param kv kv must include K key, then to get it.
     * @return CacheKV
     */
    CacheKV get(CacheKV kv);

    /**
     * remove cache kv
     * @param kv
     */
    void remove(CacheKV kv);

    /**
     * get cached value
     * @param key
     * @param <T>
     * @return
     */
    <T> T get(String key);

    /**
     * 值+1
     * @param key
     */
    void incr(String key);

    /**
     * set key-value
     * @param k cache key
     * @param v cache value
     * @param expire expired, default 0 is mean no expire.
     */
    void set(String k, Object v, long expire);

    /**
     * incr for key-v to int type value. incr +1 each time.
     * @param kv
     */
    void incr(CacheKV kv);

}
