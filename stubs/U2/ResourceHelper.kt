// Glide's list of image header parsers, under the name the image-type reader
// (app.camera.compat.CompatHelper's descriptor constructor) gives it.
package U2

import com.bumptech.glide.load.ImageHeaderParser

typealias ResourceHelper = List<ImageHeaderParser>
