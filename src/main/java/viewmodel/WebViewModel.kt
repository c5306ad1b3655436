package viewmodel

import androidx.lifecycle.ViewModel

/** The web page's view model (the page keeps its state itself). */
class WebViewModel : ViewModel()
