package fenmenix

import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import home.HomeFragment

/** The home floating ad: follows the in-app ad of the home page, and slides the float in and out. */
interface FenmeNixContract {
    fun attach(homeFragment: HomeFragment)

    fun slideIn(bean: AdvertisementBean?, duration: Long)

    fun slideOut(bean: AdvertisementBean?, duration: Long)
}
