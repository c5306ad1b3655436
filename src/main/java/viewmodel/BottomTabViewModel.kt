package viewmodel

import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenbefen.android.lib_architecture.model.Tabbar
import tab.TabAdapter

/** The home tab bar: its tabs (from the tab bar config) and its picture. */
class BottomTabViewModel : ViewModel() {

    private val icon = MutableLiveData<Drawable>()
    private val tabAdapter = MutableLiveData<TabAdapter<Tabbar>>()

    fun getIcon(): LiveData<Drawable> = icon

    fun getTabAdapter(): LiveData<TabAdapter<Tabbar>> = tabAdapter

    /** Tabs of [tabbar]'s items; a single [homeTitle] tab when it lists none. */
    fun attach(tabbar: Tabbar?, homeTitle: String) {
        val titles = tabbar?.items.orEmpty().mapNotNull { it.title }.ifEmpty { listOf(homeTitle) }
        tabAdapter.value = object : TabAdapter<Tabbar>(tabbar ?: Tabbar()) {
            override fun getCount(): Int = titles.size

            override fun getTitle(position: Int): String = titles[position]
        }
    }
}
