package team.archai.nexus.boot.cache.support;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.ResourcePools;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.expiry.ExpiryPolicy;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

import team.archai.nexus.boot.cache.config.CacheConfig;
import team.archai.nexus.boot.cache.entity.CacheKV;
import team.archai.nexus.boot.tool.Tool;

@Component
@ConditionalOnProperty(name = "spring.cache.type", havingValue = "ehcache")
public class EhCacheHelper implements CacheHelper {

    private final Log log = LogFactory.getLog(EhCacheHelper.class);

    /**
     * EhCache sets expiry per cache, not per entry, so there is one cache per expire value in
     * seconds. A CacheKV must be read with the same expire it was written with; the key-only calls
     * look in every cache. The map is read and written under this helper's lock.
     */
    private final Map<Long, Cache<String,Object>> cacheMap = new HashMap<>();

    /**
     * the CacheManager of each expire, closed when the context stops
     */
    private final List<CacheManager> cacheManagers = new ArrayList<>();

    /**
     * find the expire of the cache that holds the key
     * @param key key
     * @return expire in seconds, 0L when no cache holds the key
     */
    private synchronized long getExpire(String key) {
        for (Map.Entry<Long, Cache<String, Object>> entry : cacheMap.entrySet()) {
            if (null != entry.getValue().get(key)) {
                return entry.getKey();
            }
        }
        return 0L;
    }

    /**
     * gen expiry cache
     * if expired null, default expired = 0L
     * @param expired presently time, then cache will be expired. default 0L
     * @return Cache<String, Object>
     */
    private synchronized Cache<String,Object> getExpiryCache(Long expired) {
        if (cacheMap.containsKey(expired)) {
            return cacheMap.get(expired);
        }

        long expiredLong = null == expired ? 0L : expired;
        ExpiryPolicy<Object, Object> expiryPolicy;
        if (expiredLong == 0) {
            // 不过期
            expiryPolicy = ExpiryPolicyBuilder.noExpiration();
        } else {
            expiryPolicy = ExpiryPolicyBuilder.timeToLiveExpiration(Duration.of(expired, ChronoUnit.SECONDS));
        }

        // Each new expire value starts its own CacheManager with its own heap pool. For example,
        // expires 0, 60 and 300 use three managers and up to 30 MB.
        CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);
        cacheManagers.add(cacheManager);

        ResourcePoolsBuilder resourcePoolsBuilder = ResourcePoolsBuilder.newResourcePoolsBuilder();
        ResourcePools resourcePools = resourcePoolsBuilder.heap(CacheConfig.CACHE_SIZE_M, MemoryUnit.MB).build();

        CacheConfiguration<String, Object> configuration =
                CacheConfigurationBuilder.newCacheConfigurationBuilder(
                    String.class, Object.class, resourcePools).withExpiry(expiryPolicy).build();

        // For example, an expire of 60 gives the name ArchaiNexusCache_expired_60.
        Cache<String, Object> cache = cacheManager.createCache(CacheConfig.DEFAULT_CACHE + "_expired_" + expired, configuration);
        cacheMap.put(expired, cache);
        log.info("EhCacheHelper init end." + CacheConfig.DEFAULT_CACHE + "_expired_" + expired + " already created.");

        return cache;
    }

    /**
     * close the CacheManager of each expire
     */
    @PreDestroy
    public synchronized void destroy() {
        cacheManagers.forEach(CacheManager::close);
    }

    @Override
    public void put(CacheKV kv) {
        // Time to live counts from the write. With expire 60, the entry is gone 60 seconds after
        // this put.
        Cache<String, Object> expiryCache = getExpiryCache(kv.getExpire());
        expiryCache.put(kv.getK(), kv.getV());
    }

    @Override
    public CacheKV get(CacheKV kv) {
        Assert.notNull(kv, "get cache from ehcache, kv is must not null.");

        Object v = getExpiryCache(kv.getExpire()).get(kv.getK());

        return CacheKV.builder().K(kv.getK()).V(v).build();
    }

    @Override
    public void remove(CacheKV kv) {
        getExpiryCache(kv.getExpire()).remove(kv.getK());
    }

    /**
     * 值+1
     * @param key key
     */
    @Override
    public void incr(String key) {
        // A missing key counts from 0; the new value stays under the expire the key had. The lock
        // keeps increments from other threads.
        synchronized (this) {
            long expire = getExpire(key);
            int value = Tool.toInt(getExpiryCache(expire).get(key));
            value++;

            CacheKV cacheKV = CacheKV.builder().K(key).V(value).expire(expire).build();
            this.put(cacheKV);
        }
    }

    @Override
    public <T> T get(String key) {
        Object v = getExpiryCache(getExpire(key)).get(key);
        return null != v ? (T) v : null;
    }

    @Override
    public void set(String k, Object v, long expire) {
        // The key leaves the cache of any other expire, so get reads the newest value.
        synchronized (this) {
            cacheMap.values().forEach(expiryCache -> expiryCache.remove(k));
            getExpiryCache(expire).put(k, v);
        }
    }

    /**
     * incr for key-v to int type value. incr +1 each time.
     * @param kv
     */
    @Override
    public void incr(CacheKV kv) {
        String key = kv.getK();
        // The lock keeps increments from other threads.
        synchronized (this) {
            int value = Tool.toInt(getExpiryCache(kv.getExpire()).get(kv.getK()));
            value++;

            CacheKV cacheKV = CacheKV.builder().K(key).V(value).expire(kv.getExpire()).build();
            this.put(cacheKV);
        }
    }

}
