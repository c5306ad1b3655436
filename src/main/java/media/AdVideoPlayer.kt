package media

import android.content.Context
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/** The player of a video launch ad. */
class AdVideoPlayer(context: Context) : BaseVideoPlayer(context)
