package app.viewmodel

import base.viewmodel.BaseViewModel

class PlaceholderViewModel : BaseViewModel()
