/*
 * Checks that MediaCacheHolder hands out one shared ExoPlayer SimpleCache stored under the app
 * cache directory, which evicts entries to stay within the size given at first creation.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaCacheHolderTest {

  /**
   * Stores a zero-filled entry of length bytes at offset 0: lock the range, write the span file,
   * commit it, then release the lock so the key is free again.
   */
  private static void put(SimpleCache cache, String key, int length) throws Exception {
    CacheSpan hole = cache.startReadWrite(key, 0, length);
    File file = cache.startFile(key, 0, length);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[length]);
    }
    cache.commitFile(file, length);
    cache.releaseHoleSpan(hole);
  }

  @Test
  public void oneCacheUnderCacheDirKeptWithinMaxSize() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    MediaCacheHolder holder = MediaCacheHolder.getInstance(context, 1000);
    // The second call returns the same instance and ignores its size of 5. The later check that
    // 600 bytes stay cached shows the 1000-byte limit still applies.
    assertSame(holder, MediaCacheHolder.getInstance(context, 5));
    SimpleCache cache = holder.diskCache;
    put(cache, "first", 600);
    // The two entries hold 600 + 600 = 1200 bytes, so first is evicted and 600 bytes remain.
    put(cache, "second", 600); // over 1000 bytes: the least recently used entry goes
    assertFalse(cache.getKeys().contains("first"));
    assertTrue(cache.getKeys().contains("second"));
    assertEquals(600, cache.getCacheSpace());
    // The cache's files live in the media folder of the cache directory.
    assertTrue(new File(context.getCacheDir(), "media").list().length > 0);
  }
}
