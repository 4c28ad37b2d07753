/*
 * A full-size frame holding one Lottie animation loaded from the asset irl_swipe_guide.json,
 * center-cropped to fill the frame, which loops forever and starts playing as soon as the view is
 * constructed.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

class IRLSwipeGuideView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : FrameLayout(context, attributeSet, style) {
    val animationView = LottieAnimationView(context)

    init {
        animationView.setAnimation("irl_swipe_guide.json")
        addView(
            animationView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            })

        animationView.adjustViewBounds = true
        animationView.scaleType = ImageView.ScaleType.CENTER_CROP


        animationView.repeatMode = LottieDrawable.RESTART
        animationView.repeatCount = LottieDrawable.INFINITE

        // The animation is rewound to its first frame before playback, so each new view starts the
        // loop from the beginning.
        animationView.progress = 0F
        animationView.playAnimation()
    }
}
