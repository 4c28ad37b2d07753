package pdb.app.community

import androidx.viewpager2.widget.ViewPager2

import pdb.app.base.wigets.DividerTabLayout

import unnamed.bz9
import unnamed.o5d

class HomeCommunityPageCallback(
    private val pageRef: bz9,
    private val homeTab: HomeCommunityTab,
    private val tabLayout: DividerTabLayout
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // State 0 is SCROLL_STATE_IDLE, so this runs only after scrolling settles and only when a
        // non-negative page index has been recorded.
        if (state == 0 && pageRef.element >= 0) {
            o5d.I(tabLayout, pageRef.element)
            homeTab.N0(homeTab.G0())
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        tabLayout.L(position, positionOffset, false)
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Kept so the idle-state handler can reuse the last selected page once scrolling stops.
        pageRef.element = position
        homeTab.N0(homeTab.G0())
        tabLayout.L(position, 0.0f, true)
    }
}
