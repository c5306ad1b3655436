package eventbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * The app's event bus: one LiveData per key. An observer hears the values set after it came,
 * and, on a sticky channel, the value already there.
 */
object LiveDataBus {

    private val channels = HashMap<String, Channel<Any?>>()

    /** The channel [key] of values of [type]; [sticky] (true) is taken when the channel is made. */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    @Synchronized
    fun <T> get(key: String, type: Class<T>, sticky: Boolean?): MutableLiveData<T?> =
        channels.getOrPut(key) { Channel(sticky == true) } as MutableLiveData<T?>

    fun <T> with(key: String, type: Class<T>, sticky: Boolean?): MutableLiveData<T?> = get(key, type, sticky)

    private class Channel<T>(private val sticky: Boolean) : MutableLiveData<T>() {
        private var version = 0

        override fun setValue(value: T) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            val since = version
            super.observe(owner) { if (sticky || version > since) observer.onChanged(it) }
        }
    }
}
