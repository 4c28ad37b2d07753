/*
 * Draws the plan at one index of a lazy list, passing along the shared selection state and click
 * handler.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class PlanListItemContent(
    private val items: List<PlanItem>,
    private val state: PlanListState,
    private val onPlanClick: (PlanItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items; an out-of-range index throws.
        val item = items[index]
        PlanListItem(
            item,
            item == state.selectedPlan,
            state.index,
            onPlanClick,
        )
    }
}
