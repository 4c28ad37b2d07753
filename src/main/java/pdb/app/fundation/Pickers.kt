/*
 * A bottom dialog with a search field over a list of results. Every edit, and one empty search at
 * start, runs an HTTP GET on an IO thread, parses the JSON into the subclass's list type and
 * redraws the rows. A new search cancels the one still running. Subclasses supply the path, the
 * type, a label and a pick action, and GiphyPickerSheet does this for GIFs.
 */
package pdb.app.fundation.giphy

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import pdb.app.wording.R
import unnamed.AppNetwork
import unnamed.JsonProvider
import unnamed.dp

data class Gif(val id: String, val title: String, val url: String)

/**
 * Searches the API for items by a query and lists them; a tap picks one.
 */
abstract class SearchPickerSheet<T> : DialogFragment() {
    /**
     * path is appended to the network base URL, and type must be the full list type that Gson
     * parses the response into.
     */
    protected abstract val path: String
    protected abstract val type: java.lang.reflect.Type
    protected abstract fun label(item: T): String
    protected abstract fun pick(item: T)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val results = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val query = EditText(context).apply { setHint(R.string.common_search) }
        // job holds the search still in flight so the next keystroke can cancel it.
        var job: Job? = null
        fun search(term: String) {
            // withContext checks for cancellation when it returns, so a cancelled search never
            // reaches the code that redraws the rows, even if its blocking call finished.
            job?.cancel()
            // The job runs in the fragment's lifecycle scope, so searches stop when the fragment
            // is destroyed.
            job = lifecycleScope.launch {
                val items: List<T> = withContext(Dispatchers.IO) {
                    // Any failure gives an empty list, which simply clears the rows. This covers
                    // network errors, a null body (the !! throws) and JSON that doesn't match.
                    runCatching {
                        // Trailing slashes are trimmed and the term is URL-encoded. For example, a
                        // base ending in "api/" with the term "lo fi" gives
                        // "…api/gifs/search?q=lo+fi".
                        val url = AppNetwork.baseUrl.trimEnd('/') + "/$path?q=" + java.net.URLEncoder.encode(term, "UTF-8")
                        AppNetwork.okHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                            JsonProvider.instance().fromJson<List<T>>(response.body!!.string(), type)
                        }
                    }.getOrDefault(emptyList())
                }
                // The old rows are removed only once new results have arrived. This runs back on
                // the main thread.
                results.removeAllViews()
                items.forEach { item ->
                    results.addView(TextView(context).apply {
                        text = label(item)
                        setPadding(0, 10.dp, 0, 10.dp)
                        setOnClickListener {
                            // The subclass's pick runs first, then the sheet closes.
                            pick(item)
                            dismiss()
                        }
                    })
                }
            }
        }
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Clearing the field also triggers a search, with an empty term.
            override fun afterTextChanged(s: Editable?) = search(s.toString())
        })
        // Fills the list before the user types anything.
        search("")
        return Dialog(context).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(16.dp, 16.dp, 16.dp, 16.dp)
                addView(query)
                addView(results)
            })
            window?.setGravity(Gravity.BOTTOM)
        }
    }
}

class GiphyPickerSheet : SearchPickerSheet<Gif>() {
    override val path = "gifs/search"
    override val type: java.lang.reflect.Type = object : TypeToken<List<Gif>>() {}.type
    private var onPick: (Gif) -> Unit = {}

    override fun label(item: Gif) = item.title

    override fun pick(item: Gif) = onPick(item)

    companion object {
        fun show(fm: FragmentManager, onPick: (Gif) -> Unit) {
            GiphyPickerSheet().apply { this.onPick = onPick }.show(fm, "GiphyPickerSheet")
        }
    }
}
