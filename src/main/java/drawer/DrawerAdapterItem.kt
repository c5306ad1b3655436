package drawer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The pages of the home drawer pager in order: the left drawer if any, the main page, the right drawer if any. */
class DrawerAdapterItem(
    activity: FragmentActivity,
    private val main: () -> Fragment,
    private val left: (() -> Fragment)? = null,
    private val right: (() -> Fragment)? = null
) : FragmentStateAdapter(activity) {

    private val pages = listOfNotNull(left, main, right)

    fun hasLeftDrawer(): Boolean = left != null

    /** The position of the main page. */
    fun mainIndex(): Int = if (hasLeftDrawer()) 1 else 0

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}
