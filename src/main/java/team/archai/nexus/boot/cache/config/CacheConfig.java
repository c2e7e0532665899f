/*
 * Mutable static defaults shared by the cache helpers: a cache name prefix and a heap size in
 * megabytes.
 */
package team.archai.nexus.boot.cache.config;

public class CacheConfig {

    // 默认缓存key
    public static String DEFAULT_CACHE = "ArchaiNexusCache";
    // 可缓存堆空间大小
    public static int CACHE_SIZE_M = 10;

}
