/*
 * Finds the file Glide stored on disk for an image URL by rebuilding the cache key Glide would
 * compute. OriginalKey pairs the URL with an empty signature, and SafeKeyGenerator hashes it with
 * SHA-256 into a hex entry name. getCacheFile then opens Glide's DiskLruCache under the app cache
 * directory and reads that entry. A null result means there is no cached entry or an I/O failure.
 */
package com.galnelio.primary.utils;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GlideImageUtils {
    /**
     * Used only to locate the app cache directory.
     */
    private Context context;
    public GlideImageUtils(Context context){
        this.context = context;
    }

    /**
     * 通过图片路径获取本地图片的缓存形式文件
     * @param imgUrl 图片的URL
     * @return 本地缓存的文件
     */

    public File getCacheFile(String imgUrl) {
        final EmptySignature emptySignature = EmptySignature.obtain();

        OriginalKey originalKey = new OriginalKey(imgUrl, emptySignature);
        // The hex digest is the entry name under which the disk cache stores the file.
        String safeKey = new SafeKeyGenerator().getSafeKey(originalKey);
        try {
            File cacheDir = new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
            // Directory name, version 1, one value per entry and the 250 MB size must agree with
            // Glide's disk cache settings. The cache is closed again once the entry is looked up.
            DiskLruCache cache = DiskLruCache.open(cacheDir, 1, 1, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
            DiskLruCache.Value value = cache.get(safeKey);
            cache.close();
            if (value != null) {
                // Index 0 because the cache was opened with one value per entry.
                return value.getFile(0);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return null;
    }
    /**
     * Cache key made of the URL plus a signature; equals and hashCode compare both fields, so it
     * works as a map key in SafeKeyGenerator.
     */
    public class OriginalKey implements Key {
        private final String id;
        private final Key signature;

        public OriginalKey(String id, Key signature) {
            this.id = id;
            this.signature = signature;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            OriginalKey that = (OriginalKey) o;
            if (!id.equals(that.id)) {
                return false;
            }
            if (!signature.equals(that.signature)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            // Combines both fields with the usual 31 multiplier, consistent with equals.
            result = 31 * result + signature.hashCode();
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest md) {
            try {
                // The digest input is the UTF-8 bytes of the id followed by the signature's bytes;
                // changing this order or encoding changes every entry name.
                md.update(id.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            signature.updateDiskCacheKey(md);
        }
    }

    public class SafeKeyGenerator {
        /**
         * Memoizes up to 1000 key-to-hash results, evicting the least recently used.
         */
        private final LruCache<Key, String> loadIdToSafeHash = new LruCache<>(1000);


        public String getSafeKey(Key key) {
            String safeKey;
            synchronized (loadIdToSafeHash) {
                safeKey = loadIdToSafeHash.get(key);
            }
            if (safeKey == null) {
                // Hashing runs outside the lock, so two threads may compute the same key at once;
                // both produce the same hex string, so the second put is harmless.
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    key.updateDiskCacheKey(messageDigest);
                    safeKey = Util.sha256BytesToHex(messageDigest.digest());
                } catch (NoSuchAlgorithmException e) {
                    // If SHA-256 is unavailable, null is stored and returned.
                    e.printStackTrace();
                }
                synchronized (loadIdToSafeHash) {
                    loadIdToSafeHash.put(key, safeKey);
                }
            }
            return safeKey;
        }

    }
}
