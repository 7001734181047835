/*
 * Loads local images through AssetsUtils.getBitmap on AsyncTask worker threads and keeps them in a
 * memory LruCache keyed by the path given to showThumbAsync. On a cache hit the bitmap is set on
 * the ImageView at once. On a miss a task loads and caches the bitmap, then, back on the UI
 * thread, sets it only if the view's tag still names the same path, so a reused view is not given
 * an older image. Callers must set the view's tag before calling.
 */
package com.galnelio.primary.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 本地图片异步加载，带内存缓存
 */

public class ImageLocalLoader {
    private LruCache<String,Bitmap> lruCache;
    public ImageLocalLoader(){
        int maxMemory  =(int) Runtime.getRuntime().maxMemory();
        // The budget is in bytes because sizeOf returns each bitmap's byte count: a 256 MB heap
        // gives a 64 MB cache.
        int maxCacheSize = maxMemory/4;
        lruCache = new LruCache<String,Bitmap>(maxCacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
    private  void addVideoThumbToCache(String key ,Bitmap bitmap){
        // android.util.LruCache rejects null keys and values, so failed loads are not cached and
        // are retried on the next call.
        if(getVideoThumbToCache(key) == null){
            if(key != null && bitmap != null){
                lruCache.put(key,bitmap);
            }
        }
    }
    public  Bitmap getVideoThumbToCache(String key){
        return lruCache.get(key);
    }

    /**
     * 使用AsyncTask
     */
    public boolean showThumbAsync(String mediaPath,ImageView imgView){
        if(getVideoThumbToCache(mediaPath) == null) {
            // Paths ending in .jpg, in any letter case, go to the task that may shorten the lookup
            // id.
            if (mediaPath.toLowerCase().endsWith(".jpg")){
                new JpgThumbTask(imgView,mediaPath).execute(mediaPath);
            }else {
                new ThumbTask(imgView, mediaPath).execute(mediaPath);
            }
            return  false;
        }else {
            imgView.setImageBitmap(getVideoThumbToCache(mediaPath));
            return true;
        }
    }

    /**
     * 异步获取本地图片任务
     */
    class JpgThumbTask extends AsyncTask<String,Void,Bitmap> {
        private ImageView imgView;
        private String id;

        public JpgThumbTask(ImageView imgView, String url) {
            this.imgView = imgView;
            // A leading l drops the first two characters for the asset lookup, so "l/a.jpg" loads
            // "a.jpg", while the cache still uses the full path.
            this.id = url.startsWith("l") ? url.substring(2) : url;
        }
        /**
         * 获取本地图片缩略图。
         */
        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                bitmap = AssetsUtils.getBitmap(id);
            } catch (Exception e){
                Log.e("ImageLoader", "Image not found");
            }
            if(getVideoThumbToCache(params[0]) == null){
                //将bitmap加入缓存
                addVideoThumbToCache(params[0],bitmap);
            }
            return bitmap;
        }

        //回到ui线程
        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Matches by containment because the id may be shorter than the tag; ThumbTask
            // requires equality instead.
            if(imgView.getTag().toString().contains(id)){
                imgView.setImageBitmap(bitmap);
            }
        }
    }


    class ThumbTask extends AsyncTask<String,Void,Bitmap> {
        private ImageView imgView;
        private String id;

        public ThumbTask(ImageView imgView, String url) {
            this.imgView = imgView;
            this.id = url;
        }

        /**
         * 获取本地图片缩略图。
         */
        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                bitmap = AssetsUtils.getBitmap(id);
            } catch (Exception e){
                Log.e("ImageLoader", "Image not found");
            }
            if(getVideoThumbToCache(params[0]) == null){
                //将bitmap加入缓存
                addVideoThumbToCache(params[0],bitmap);
            }
            return bitmap;
        }

        //回到ui线程
        @Override
        public void onPostExecute(Bitmap bitmap) {
            if(imgView.getTag().equals(id)){
                imgView.setImageBitmap(bitmap);
            }
        }
    }


    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp*density + 0.5f);
    }
}
