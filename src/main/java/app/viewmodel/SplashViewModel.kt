/*
 * A view model with no state or behavior beyond BaseViewModel.
 */
package app.viewmodel

import base.viewmodel.BaseViewModel

class SplashViewModel : BaseViewModel()
