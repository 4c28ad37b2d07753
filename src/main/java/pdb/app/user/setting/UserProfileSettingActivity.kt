package pdb.app.user.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import pdb.app.base.ui.BaseActivity
import unnamed.t34

/**
 * [pdb.app.user.setting.UserProfileSettingFragment] を表示するだけ
 */
class UserProfileSettingActivity : BaseActivity(true) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val fragment: Fragment = UserProfileSettingFragment()
    // Copies the intent extras into a new Bundle for the fragment; with no extras, arguments stay
    // unset.
    intent?.extras?.let { fragment.arguments = Bundle(it) }
    t34.u(this, fragment, 0, null, null, false, 22, null)
  }
}
