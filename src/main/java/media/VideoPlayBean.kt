package media

/** What a video player plays: [url] (a file path or address) and how. */
class VideoPlayBean(val url: String) {
    var isAutoPlay = false
    var isLoop = false
    var isMute = false
}
