package team.archai.nexus.boot.cache.exception;

/**
 * 缓存异常, unchecked.
 */
public class CacheException extends RuntimeException {

    /**
     * @param message what failed
     */
    public CacheException(String message) {
        super(message);
    }

}
