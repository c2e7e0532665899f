/*
 * Implements CacheHelper on a Spring Data RedisTemplate, active when spring.cache.type is redis.
 * The CacheKV calls hand off to the key-based calls: put goes through set, and incr(CacheKV) goes
 * through incr(String).
 */
package team.archai.nexus.boot.cache.support;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

import team.archai.nexus.boot.cache.entity.CacheKV;
import team.archai.nexus.boot.cache.exception.CacheException;

@Component
@ConditionalOnProperty(name = "spring.cache.type", havingValue = "redis")
public class RedisHelper implements CacheHelper {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;
    private final Log log = LogFactory.getLog(RedisHelper.class);

    /**
     * Example: K "user", V 5, expire 60 becomes set("user", 5, 60).
     */
    @Override
    public void put(CacheKV kv) {
        // space is ignored here. Failures are logged, not thrown.
        try {
            // 存入redis-cached
            this.set(kv.getK(), kv.getV(), kv.getExpire());
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * The returned CacheKV holds only key and value, so its expire reads as the builder default 0.
     */
    @Override
    public CacheKV get(CacheKV kv) {
        String key = kv.getK();
        Object value = null != key ? redisTemplate.opsForValue().get(key) : null;
        // A null key returns V null without calling Redis.
        return CacheKV.builder().K(key).V(value).build();
    }

    @Override
    public void remove(CacheKV kv) {
        // Removes the key whatever its expire; deleting an absent key does nothing in Redis.
        redisTemplate.delete(kv.getK());
    }

    @Override
    public <T> T get(String key) {
        // Same lookup as get(CacheKV), but the value is cast unchecked to the caller's T, so a
        // wrong type fails only where the caller uses it.
        Object value = null != key ? redisTemplate.opsForValue().get(key) : null;
        return null != value ? (T) value : null;
    }

    @Override
    public void incr(String key) {
        // Redis increments atomically and treats a missing key as 0, so the first call stores 1
        // and an existing key keeps its TTL.
        Long result = redisTemplate.opsForValue().increment(key, 1);
        // RedisTemplate returns null here when the call runs inside a pipeline or transaction.
        if (null == result) {
            throw new CacheException("cache key: " + key + " is not to incr.");
        }
    }

    @Override
    public void set(String k, Object v, long expire) {
        // The expire value is taken as seconds; 0 is no expire.
        if (0 == expire) {
            // A plain SET also clears any TTL the key had before.
            redisTemplate.opsForValue().set(k, v);
            return;
        }
        redisTemplate.opsForValue().set(k, v, expire, TimeUnit.SECONDS);
    }

    /**
     * incr for key-v to int type value. incr +1 each time.
     * @param kv
     */
    @Override
    public void incr(CacheKV kv) {
        String key = kv.getK();
        // The expire in kv is not used; the counter keeps whatever TTL the key already has.
        this.incr(key);
    }

}
