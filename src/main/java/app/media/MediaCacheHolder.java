/*
 * Keeps one process-wide ExoPlayer SimpleCache under the app cache directory, with its size held
 * by a least-recently-used evictor. SimpleCache locks its folder, so every caller goes through
 * getInstance to share one instance.
 */
package app.media;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * 单例管理媒体缓存，缓存目录为 cacheDir/media。
 */
public class MediaCacheHolder {
    public static MediaCacheHolder instance;
    public LeastRecentlyUsedCacheEvictor sizeLimit;
    public SimpleCache diskCache;

    public MediaCacheHolder(Context context, long maxSize) {
        // maxSize is a byte limit. When the cache grows past it, the least recently used spans are
        // evicted.
        sizeLimit = new LeastRecentlyUsedCacheEvictor(maxSize);
        // The StandaloneDatabaseProvider stores the cache index in a database tied to this
        // context.
        diskCache = new SimpleCache(new File(context.getCacheDir(), "media"),
                sizeLimit, new StandaloneDatabaseProvider(context));
    }

    /** 首次使用传 maxSize 初始化；之后传任意值都复用同一个实例 */
    public static synchronized MediaCacheHolder getInstance(Context context, long maxSize) {
        if (instance == null) {
            synchronized (MediaCacheHolder.class) {
                if (instance == null) {
                    // Only the first context and maxSize are used; any later arguments are
                    // ignored.
                    instance = new MediaCacheHolder(context, maxSize);
                }
            }
        }
        return instance;
    }
}
