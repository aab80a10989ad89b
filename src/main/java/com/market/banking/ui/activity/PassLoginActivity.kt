package com.market.banking.ui.activity

import com.market.banking.base.BasePassLoginActivity

/** Login by phone and password; the logic is in [BasePassLoginActivity]. */
class PassLoginActivity : BasePassLoginActivity()
