/*
 * Shows one profile settings fragment and hands it the launching intent's extras as its arguments.
 */
package pdb.app.user.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import pdb.app.base.ui.BaseActivity
import unnamed.replaceFragment

/**
 * [pdb.app.user.setting.UserProfileSettingFragment] を表示するだけ
 */
class UserProfileSettingActivity : BaseActivity(true) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val fragment: Fragment = UserProfileSettingFragment()
    // Bundle(it) copies the extras; without an intent or extras, the fragment's arguments stay
    // unset.
    intent?.extras?.let { fragment.arguments = Bundle(it) }
    replaceFragment(fragment)
  }
}
