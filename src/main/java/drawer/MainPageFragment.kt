package drawer

import androidx.fragment.app.Fragment
import com.zenbefen.android.mod_home.R

/** The main page of the home drawer (a plain page until the home tabs come in). */
class MainPageFragment : Fragment(R.layout.home_main_page)
