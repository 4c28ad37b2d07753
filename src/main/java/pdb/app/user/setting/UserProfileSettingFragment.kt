/*
 * A screen that shows only the profile settings title at 20 sp, with 48 pixels of padding on every
 * side.
 */
package pdb.app.user.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import pdb.app.base.R

class UserProfileSettingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(R.string.profile_settings_title)
            textSize = 20f
            setPadding(48, 48, 48, 48)
        }
}
