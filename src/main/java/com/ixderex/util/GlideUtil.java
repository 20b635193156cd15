/*
 * Builds a Glide request for an image model that shows a placeholder while loading and has
 * animation turned off, with a boolean choosing which of two placeholder images is used.
 */
package com.ixderex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.vivancut3pro.R;

/**
 * 从网络或本地加载图片
 */
public class GlideUtil {
        /**
         * Returns the builder without starting the load, so the caller must still call into(...)
         * on it. isBrand true uses no_preview and false uses no_preview2.
         */
        public static RequestBuilder<Drawable> GlideWithPlaceHolder(Context context, Object model, boolean isBrand) {
            //加载中的占位图，加载失败的占位图可继续加
            if (isBrand){
                   return Glide.with(context)
                    .load(model)
                    .apply(new RequestOptions()
                                    .placeholder(R.mipmap.no_preview)
                            .dontAnimate()
                    );
            }else {
                return Glide.with(context)
                        .load(model)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.no_preview2)
                                .dontAnimate()
                        );
            }

        }
}
