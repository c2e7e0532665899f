/*
 * Carries a key, value, space and expire in seconds to and from CacheHelper calls; Lombok
 * generates its accessors and builder.
 */
package team.archai.nexus.boot.cache.entity;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 缓存entity
 */
@Getter
@Setter
@Builder
public class CacheKV {

    private String K;

    private Object V;

    // RedisHelper中未实现
    private String space;

    // 过期时间单位：s
    private long expire;

}
