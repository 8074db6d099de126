package com.cytavio.event.iffestival.Util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor writes GlideApp and GlideRequest here.
 */
@GlideModule
public final class EventGlideModule extends AppGlideModule {
}
