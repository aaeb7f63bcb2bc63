package com.dorvania.benniu.ui.activity.agreement

import com.dorvania.benniu.R

/** The privacy policy. */
class PrivateActivity : ClauseActivity("隐私协议", R.string.privacy)
