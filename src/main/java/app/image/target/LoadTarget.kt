package app.image.target

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.Target

/** The Glide target a failed icon load was going into. */
class LoadTarget(val target: Target<Drawable>)
