/*
 * Loads avatar and thumbnail images into ImageViews with Glide and builds image URLs from a type
 * and a uuid. Each loader first asks GlideImageUtils for a cached file for the URL; if one exists,
 * it loads that file, otherwise it loads the URL with a failure listener. Loading happens only for
 * a non-empty URL, so an empty one leaves the view unchanged. The avatar loaders pick between
 * rounded corners and a circle crop.
 */
package com.galnelio.primary.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.net.StringUtils;

import java.io.File;

public class ThumbUtils {

    /**
     * Only an exact, case-sensitive "goods" selects the goods folder with the "_V_S.png" suffix;
     * any other type gets the package folder and "_H.png". For example, ("goods", "abc") gives
     * ".../uploads/goods/abc_V_S.png". A null type throws NullPointerException.
     */
    public static String getImgUrl(String type,String uuid){
        if(type.equals("goods")){
            return "http://dev.lessons.example/uploads/goods/" + uuid + "_V_S.png";
        }else{
            return "http://dev.lessons.example/uploads/package/" + uuid + "_H.png";
        }
    }

    public static void intoAvatarImageView(Context context, final ImageView imageView,
                                                  String url,int radius){
        // Glide.with throws IllegalArgumentException for a destroyed activity, and RoundedCorners
        // throws it for a radius that is not positive; both cases are caught below.
        try{
            BitmapTransformation tran = new RoundedCorners(DisplayUtils.dp2px(radius));
            // large radius values mean a fully round avatar
            if(radius > 50){
                // The test is strict: radius 60 gives CircleCrop, while radius 50 keeps
                // RoundedCorners of dp2px(50).
                tran = new CircleCrop();
            }
            // DiskCacheStrategy.DATA keeps the original downloaded bytes on disk, not the
            // transformed bitmap, so the same source can be reused with other transforms.
            RequestOptions options = RequestOptions.bitmapTransform(tran)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.mipmap.unlogin);
            if(!StringUtils.isEmpty(url)){
                GlideImageUtils cache = new GlideImageUtils(context);
                File fileCache = cache.getCacheFile(url);
                // The cached-file branch attaches no listener, so on failure only the error
                // drawable from the options is shown.
                if(fileCache != null){
                    Glide.with(context)
                            .load(fileCache)
                            .apply(options)
                            .into(imageView);
                }else{
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    imageView.setImageResource(R.mipmap.unlogin);
                                    // Returning false does not consume the failure, so Glide still
                                    // applies the error drawable after this call.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide put the loaded drawable into the
                                    // view itself.
                                    return false;
                                }
                            })
                            .into(imageView);
                }

            }
        }catch (IllegalArgumentException ex){
            // The exception is only printed, so the view keeps whatever it showed before the call.
            ex.printStackTrace();
        }
    }

    public static void intoAvatarImageView(Context context, final ImageView imageView,
                                           String url,int radius, int placeImgId){
        try{
            // This overload matches the one above except for the error drawable, which comes from
            // placeImgId.
            BitmapTransformation tran = new RoundedCorners(DisplayUtils.dp2px(radius));
            // large radius values mean a fully round avatar
            if(radius > 50){
                tran = new CircleCrop();
            }
            // The caller's placeImgId is the error drawable, on the cached-file path as well as
            // after the listener's R.mipmap.unlogin on a network failure.
            RequestOptions options = RequestOptions.bitmapTransform(tran)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(placeImgId);
            if(!StringUtils.isEmpty(url)){
                GlideImageUtils cache = new GlideImageUtils(context);
                File fileCache = cache.getCacheFile(url);
                if(fileCache != null){
                    Glide.with(context)
                            .load(fileCache)
                            .apply(options)
                            .into(imageView);
                }else{
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide then show placeImgId.
                                    imageView.setImageResource(R.mipmap.unlogin);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(imageView);
                }

            }
        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }
    }
    private static void intoImageView(Context context, final ImageView imageView, String url){
        // Uses a corner radius of 10, passed as raw pixels by the overload below.
        intoImageView(context,imageView,url,10);
    }
    /**
     * The radius goes straight to RoundedCorners without dp conversion, and there is no try block
     * here, so exceptions from Glide reach the caller.
     */
    public static void intoImageView(Context context, final ImageView imageView, String url, int radius){
        if(!StringUtils.isEmpty(url)){
            GlideImageUtils cache = new GlideImageUtils(context);
            File fileCache = cache.getCacheFile(url);
            if(fileCache != null){
                // R.drawable.db shows while loading, and dontAnimate sets the result without a
                // crossfade.
                Glide.with(context)
                        .load(fileCache)
                        .placeholder(R.drawable.db)
                        .transform(new RoundedCorners(radius))
                        .error(R.mipmap.icon)
                        .dontAnimate()
                        .into(imageView);
            }else{
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.db)
                        .transform(new RoundedCorners(radius))
                        .error(R.mipmap.icon)
                        .dontAnimate()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Because the method returns false, Glide then shows the
                                // R.mipmap.icon error drawable after this placeholder is set.
                                imageView.setImageResource(R.drawable.db);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // False hands the loaded drawable to Glide's normal handling for
                                // the target.
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }
    }
}
