/*
 * Inflates the ad layout, shows the image decoded from the file at path, and closes when the close
 * button is tapped.
 */
package dialog

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.zenbefen.android.mod_home.R

/** The home popup ad: the downloaded image at [path] and a close button. */
class AdvertisementDialog(private val path: String) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_home_advertisement, container, false)
        // decodeFile returns null for a missing or unreadable file, which leaves the image empty;
        // the !! throws if the layout lacks either id.
        view.findViewById<ImageView>(R.id.ad_image)!!.setImageBitmap(BitmapFactory.decodeFile(path))
        view.findViewById<View>(R.id.ad_close)!!.setOnClickListener { dismiss() }
        return view
    }
}
