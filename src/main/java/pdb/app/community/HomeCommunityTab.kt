/*
 * Builds the community tab in code: a vertical layout with a tab strip above a pager that has one
 * page per title in the community_tabs string array. A tab tap moves the pager, and a page-change
 * callback is given the fragment, the tab strip and a new int holder. The starting page is read
 * from the arguments, savePage writes one back, and currentPage reads the pager.
 */
package pdb.app.community

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import pdb.app.base.R
import pdb.app.base.wigets.DividerTabLayout
import kotlin.jvm.internal.Ref

/**
 * The community home tab: a tab strip over a pager of its pages. The current page is kept in the
 * arguments, so the tab comes back on it.
 */
class HomeCommunityTab : Fragment() {
    /**
     * Both views are set only in onCreateView, so calling currentPage before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tabLayout: DividerTabLayout
    lateinit var viewPager: ViewPager2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val titles = resources.getStringArray(R.array.community_tabs).toList()
        tabLayout = DividerTabLayout(inflater.context)
        viewPager = ViewPager2(inflater.context).apply {
            adapter = PageAdapter(titles)
            // Height 0 with weight 1 lets the pager fill whatever height the tab strip leaves in
            // the vertical layout.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        }
        tabLayout.setTabs(titles) { viewPager.currentItem = it }
        // The holder starts at -1, which is below every page index. The callback is registered
        // before the saved page is restored on the next line.
        viewPager.registerOnPageChangeCallback(HomeCommunityPageCallback(Ref.IntRef().apply { element = -1 }, this, tabLayout))
        // With no arguments or no saved key, this opens page 0. Passing false jumps to the page
        // without a scroll animation.
        viewPager.setCurrentItem(arguments?.getInt(KEY_PAGE) ?: 0, false)
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabLayout)
            addView(viewPager)
        }
    }

    fun currentPage(): Int = viewPager.currentItem

    fun savePage(page: Int) {
        // Any arguments already set are kept, and a new Bundle is made only when there are none.
        arguments = (arguments ?: Bundle()).apply { putInt(KEY_PAGE, page) }
    }

    private class PageAdapter(private val titles: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * ViewHolder is abstract, so each page gets an empty anonymous subclass that wraps a
         * centred, full-size TextView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply {
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = titles[position]
        }

        override fun getItemCount() = titles.size
    }

    private companion object {
        const val KEY_PAGE = "page"
    }
}
