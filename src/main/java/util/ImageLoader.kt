package util

import android.content.Context
import android.widget.ImageView
import java.io.File
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageLoader {
    /** Shows the image at [url] (an address or a file path) in [view]. */
    fun load(context: Context, url: String, view: ImageView, options: RequestOptions?) {
        Glide.with(context).load(url).apply(options ?: RequestOptions()).into(view)
    }

    /** Shows the image in [file] in [view]. */
    fun load(context: Context, file: File, view: ImageView) {
        Glide.with(context).load(file).into(view)
    }
}
