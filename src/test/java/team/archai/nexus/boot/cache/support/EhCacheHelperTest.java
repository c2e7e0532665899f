/*
 * Runs the shared cache tests with spring.cache.type set to ehcache and checks that
 * auto-configuration then supplies EhCacheHelper as the CacheHelper.
 */
package team.archai.nexus.boot.cache.support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = AbstractCacheHelperTest.Application.class, properties = "spring.cache.type=ehcache")
class EhCacheHelperTest extends AbstractCacheHelperTest {

    @Test
    void picksEhCache() {
        assertTrue(cacheHelper instanceof EhCacheHelper);
    }

}
