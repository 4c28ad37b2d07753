/*
 * Test helpers that read Compose content inside a view through its unmerged semantics tree. all
 * flattens the tree, texts collects every text, node finds the first node showing an exact text,
 * and the click helpers climb from that node to the nearest node with the action and invoke it.
 * The view's first child must be a Compose root.
 */
package pdb.app

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.ViewGroup

/** Reads the Compose content of a view by its semantics: texts, and clicks on a text. */
fun ViewGroup.semanticsRoot(): SemanticsNode = (getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode

/**
 * Depth-first, each node listed before its children.
 */
fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

fun ViewGroup.texts(): List<String> =
    semanticsRoot().all().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/**
 * Throws an AssertionError that lists every text found.
 */
fun ViewGroup.node(text: String): SemanticsNode =
    semanticsRoot().all().firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        ?: throw AssertionError("no \"$text\" in ${texts()}")

/**
 * Climbs through parents; with no ancestor holding the action, parent!! throws at the root.
 */
private fun SemanticsNode.withAction(key: androidx.compose.ui.semantics.SemanticsPropertyKey<*>): SemanticsNode =
    if (config.contains(key)) this else parent!!.withAction(key)

fun ViewGroup.clickText(text: String) {
    node(text).withAction(SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!.invoke()
}

fun ViewGroup.longClickText(text: String) {
    node(text).withAction(SemanticsActions.OnLongClick).config[SemanticsActions.OnLongClick].action!!.invoke()
}
