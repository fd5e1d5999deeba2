// Stand-in for the lifecycle holder an image-available callback hands on (not in the served Glide): the
// lifecycle it stands for.
package com.bumptech.glide.manager

class LifecycleHolder(val lifecycle: Any?)
