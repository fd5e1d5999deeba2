/*
 * Empty app-level Glide module that lets Glide's annotation processor run.
 */
package com.mi.appfinder.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class HostAppGlideModule: AppGlideModule()
