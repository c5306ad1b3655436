package imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** The picture in [data], base64 with or without its `data:image/...;base64,` prefix; null when it is none. */
fun decodeBase64Bitmap(data: String): Bitmap? = try {
    val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
} catch (e: IllegalArgumentException) {
    null
}
