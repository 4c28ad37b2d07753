/*
 * An abstract base that only passes its three constructor arguments to AbstractComposeView.
 */
package pdb.app.compose

import android.content.Context
import android.util.AttributeSet
import androidx.compose.ui.platform.AbstractComposeView

abstract class WrapperComposeView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AbstractComposeView(context, attrs, defStyleAttr)
