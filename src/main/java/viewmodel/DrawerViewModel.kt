package viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenbefen.android.lib_hogeview.view.HogeDrawerPager
import drawer.DrawerAdapterItem
import home.HomeFragment

/** The home drawer: its pages (left drawer, main page, right drawer) and each drawer's mode. */
class DrawerViewModel : ViewModel() {

    private val drawerAdapter = MutableLiveData<DrawerAdapterItem>()
    private val leftDrawerMode = MutableLiveData(HogeDrawerPager.MODE_UNLOCKED)
    private val rightDrawerMode = MutableLiveData(HogeDrawerPager.MODE_UNLOCKED)

    /** The pages now shown (the same source as [getDrawerAdapter]). */
    val drawerPage: LiveData<DrawerAdapterItem>
        get() = drawerAdapter

    fun getDrawerAdapter(): MutableLiveData<DrawerAdapterItem> = drawerAdapter

    fun getLeftDrawerMode(): LiveData<Int> = leftDrawerMode

    fun getRightDrawerMode(): LiveData<Int> = rightDrawerMode

    /** Gives [activity]'s pager its pages: the main page, no drawers yet. */
    fun attach(activity: Activity) {
        drawerAdapter.value = DrawerAdapterItem(activity as FragmentActivity, { HomeFragment() })
    }
}
