package pdb.app

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.ViewGroup

/** Reads the Compose content of a view by its semantics: texts, and clicks on a text. */
fun ViewGroup.semanticsRoot(): SemanticsNode = (getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode

fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

fun ViewGroup.texts(): List<String> =
    semanticsRoot().all().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

fun ViewGroup.clickText(text: String) {
    val node = semanticsRoot().all().first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    node.config[SemanticsActions.OnClick].action!!.invoke()
}
