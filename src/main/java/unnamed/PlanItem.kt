/*
 * Plan data and its Compose row. PlanItem holds a product id with a display title and price, and
 * PlanListState pairs the chosen plan with an index. PlanListItem draws one plan whose border,
 * text color and selected semantics all follow the selected flag, and it passes the tapped item
 * back through onClick.
 */
package unnamed

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

data class PlanItem(
    val productId: String,
    val title: String,
    val price: String,
)

data class PlanListState(
    val selectedPlan: PlanItem?,
    val index: Int,
)

@Composable
fun PlanListItem(item: PlanItem, selected: Boolean, index: Int, onClick: (PlanItem) -> Unit) {
    /**
     * Selected rows get a 2 dp green border and green text, others a 1 dp gray border. The
     * semantics flag exposes the choice to accessibility services and tests.
     */
    BasicText(
        "${item.title}  ${item.price}",
        Modifier.fillMaxWidth().padding(4.dp)
            .border(if (selected) 2.dp else 1.dp, if (selected) Color(0xFF2E7D32) else Color.Gray)
            .clickable { onClick(item) }
            .semantics { this.selected = selected }
            .padding(12.dp),
        style = TextStyle(color = if (selected) Color(0xFF2E7D32) else Color.DarkGray),
    )
}
