package com.mi.appfinder.utils

import Pe.c_2
import com.bumptech.glide.annotation.GlideModule

@GlideModule
class HostAppGlideModule: c_2()
