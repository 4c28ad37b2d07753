package pdb.app.base.ui

import androidx.fragment.app.FragmentActivity

open class BaseActivity(
    private val observeInsets: Boolean = false,
) : FragmentActivity()
