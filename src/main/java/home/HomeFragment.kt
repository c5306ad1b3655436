/*
 * Builds the home tab page and keeps the floating ad window over it. onCreateView inflates the tab
 * layout, binds it to the view's lifecycle and gives it a BottomTabViewModel fed with the launch
 * config's tab bar; onViewCreated then attaches the presenter to this fragment. snackBar, when
 * set, is a view in the activity's window manager, which onDestroy removes and clears.
 */
package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.binding.home.TabFragmentBinding
import app.binding.ui.AbstractBannerBinding
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.mod_home.R
import fenmenix.FenmeNixPresenter
import viewmodel.BottomTabViewModel

/**
 * The home main page (the middle page of the drawer pager): the tab page with its tab bar, and the
 * floating ad over it ([snackBar] while it is shown).
 */
class HomeFragment : Fragment() {

    var snackBar: AbstractBannerBinding? = null

    lateinit var binding: TabFragmentBinding
        private set

    private val presenter = FenmeNixPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_tab, container, false)
        // Lets LiveData used by the layout update it only while the fragment's view exists.
        binding.lifecycleOwner = viewLifecycleOwner
        val tabs = ViewModelProvider(this)[BottomTabViewModel::class.java]
        // mainJson() may be null, so the tab bar handed on can be null; the home title string goes
        // along with it.
        tabs.attach(LaunchConfigManager.mainJson()?.tabbar, getString(R.string.home_main_title))
        binding.setViewModel(tabs)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attach(this)
    }

    override fun onDestroy() {
        // removeViewImmediate detaches the ad's root from the window at once, so it does not stay
        // on screen after the fragment.
        snackBar?.let { requireActivity().windowManager.removeViewImmediate(it.root) }
        snackBar = null
        super.onDestroy()
    }
}
