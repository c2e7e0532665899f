/*
 * Shared tests for CacheHelper, inherited by one test class per backend, each of which starts a
 * Spring Boot context with its own spring.cache.type. They drive the injected helper through key
 * calls and CacheKV entry calls. They check that incr run at once in several threads loses no
 * count, and that entries lapse after their expire. Each test uses its own keys, so the tests do
 * not depend on one another's order.
 */
package team.archai.nexus.boot.cache.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;

import team.archai.nexus.boot.cache.entity.CacheKV;

/**
 * The calls of CacheHelper that both backends answer alike, run by each backend's test through
 * auto-configuration alone.
 */
abstract class AbstractCacheHelperTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }

    @Resource
    CacheHelper cacheHelper;

    /**
     * Builds an entry with a 30-second expire; with a null value it serves only as the key for a
     * lookup or removal.
     */
    private CacheKV kv(String k, Object v) {
        return CacheKV.builder().K(k).V(v).expire(30).build();
    }

    /**
     * runs incr 500 times in each of 4 threads at once
     */
    private void incrInThreads(Runnable incr) throws InterruptedException {
        // 4 threads of 500 calls each give the 2000 that the callers assert; joining every thread
        // makes the count final before it is read.
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int j = 0; j < 500; j++) {
                    incr.run();
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
    }

    @Test
    void setAndGetByKey() {
        cacheHelper.set("a", "apple", 0);
        cacheHelper.set("b", "banana", 60);
        assertEquals("apple", cacheHelper.get("a"));
        assertEquals("banana", cacheHelper.get("b"));
        // Setting an existing key replaces its value.
        cacheHelper.set("a", "apricot", 60);
        assertEquals("apricot", cacheHelper.get("a"));
    }

    @Test
    void incrByKey() throws InterruptedException {
        cacheHelper.set("n", 5, 60);
        cacheHelper.incr("n");
        assertEquals(Integer.valueOf(6), cacheHelper.get("n"));
        // Clears the key first, so incr starts from an absent key and the check expects 1.
        cacheHelper.remove(CacheKV.builder().K("never").build());
        cacheHelper.incr("never");
        assertEquals(Integer.valueOf(1), cacheHelper.get("never"));
        // Threads that count at once lose no increment.
        cacheHelper.set("par", 0, 60);
        incrInThreads(() -> cacheHelper.incr("par"));
        assertEquals(Integer.valueOf(2000), cacheHelper.get("par"));
    }

    @Test
    void putGetAndRemoveEntry() {
        cacheHelper.put(kv("k", "v1"));
        CacheKV read = cacheHelper.get(kv("k", null));
        assertEquals("k", read.getK());
        assertEquals("v1", read.getV());
        cacheHelper.remove(kv("k", null));
        // After removal get still returns an entry, but its value is null.
        assertNull(cacheHelper.get(kv("k", null)).getV());
    }

    @Test
    void incrEntry() throws InterruptedException {
        cacheHelper.put(kv("cnt", 1));
        cacheHelper.incr(kv("cnt", null));
        cacheHelper.incr(kv("cnt", null));
        // Starting at 1, two increments give 3.
        assertEquals(3, cacheHelper.get(kv("cnt", null)).getV());
        // The same under an expire that no cache has yet.
        CacheKV counter = CacheKV.builder().K("par45").expire(45).build();
        cacheHelper.remove(CacheKV.builder().K("par45").build());
        incrInThreads(() -> cacheHelper.incr(counter));
        assertEquals(2000, cacheHelper.get(counter).getV());
    }

    @Test
    void expire() throws InterruptedException {
        cacheHelper.set("t", 1, 1);
        // This incr must keep the 1-second expire, since t is later expected to be gone.
        cacheHelper.incr("t");
        cacheHelper.put(CacheKV.builder().K("e").V("y").expire(1).build());
        cacheHelper.set("z", "kept", 0);
        // Sleeps past twice the 1-second expire; z, set with an expire of 0, must still be there.
        Thread.sleep(2100);
        assertNull(cacheHelper.get("t"));
        assertNull(cacheHelper.get(CacheKV.builder().K("e").expire(1).build()).getV());
        assertEquals("kept", cacheHelper.get("z"));
    }

}
