package app.imagecache;

import app.key.CacheKey;
import app.resource.ImageResource;

/**
 * 图像缓存接口类定义了图像缓存相关的一些获取缓存、调整缓存容量等相关方法
 * 
 */
public interface ImageCache {


    /**
     * 缓存条目被移除时的监听接口
     */
    interface ImageCacheListener {
        /**
         * Receives only the removed value, not its key. LruImageCache calls it from entryRemoved,
         * and only once a listener is set.
         */
        void onEvicted(ImageResource<?> value);
    }

    /**
     * 设置图像缓存监听
     *
     * @param listener 图像缓存监听器
     */
    void setListener(ImageCacheListener listener);

    /**
     * 获取缓存
     *
     * @param key 缓存唯一标识
     * @return 缓存结果
     */
    ImageResource<?> get(CacheKey key);

    /**
     * 保存缓存数据
     *
     * @param key   缓存唯一标识
     * @param value 缓存数据
     */
    ImageResource<?> put(CacheKey key, ImageResource<?> value);

    /**
     * 清除所有缓存数据
     */
    void clear();

    /**
     * 调整缓存空间大小
     *
     * @param level 缓存空间调整级别
     */
    void trimMemory(int level);
}
