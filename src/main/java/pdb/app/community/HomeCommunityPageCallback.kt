/*
 * Mirrors ViewPager2 paging onto a tab strip: scroll progress moves the tab position, a selected
 * page is recorded in the shared pageRef and saved through homeTab, and when scrolling settles the
 * recorded page's tab is selected.
 */
package pdb.app.community

import androidx.viewpager2.widget.ViewPager2

import kotlin.jvm.internal.Ref

import pdb.app.base.wigets.DividerTabLayout

class HomeCommunityPageCallback(
    private val pageRef: Ref.IntRef,
    private val homeTab: HomeCommunityTab,
    private val tabLayout: DividerTabLayout
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // Runs only after scrolling settles and only when a non-negative page index has been
        // recorded.
        if (state == ViewPager2.SCROLL_STATE_IDLE && pageRef.element >= 0) {
            tabLayout.select(pageRef.element)
            // The page was already saved in onPageSelected, so a settled scroll saves it once
            // more.
            homeTab.savePage(homeTab.currentPage())
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        tabLayout.setScrollPosition(position, positionOffset, false)
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Stored for onPageScrollStateChanged, which selects this index once the pager goes idle.
        pageRef.element = position
        homeTab.savePage(homeTab.currentPage())
        tabLayout.setScrollPosition(position, 0.0f, true)
    }
}
