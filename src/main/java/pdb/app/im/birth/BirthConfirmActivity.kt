/*
 * An activity whose only content is a number field and an OK button. A year from 1900 to 2026 is
 * sent to the chat client as birthYear and closes the screen; anything else shows an error on the
 * field.
 */
package pdb.app.im.birth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import io.getstream.chat.android.client.ChatClient
import pdb.app.base.ui.BaseActivity
import pdb.app.wording.R

/** Confirms the user's birth year to the chat server, which clears the birth-year warning. */
class BirthConfirmActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The number input type brings up a digits-only keyboard.
        val year = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER; setHint(R.string.birth_year_hint) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(year)
            addView(Button(context).apply {
                setText(R.string.common_ok)
                setOnClickListener {
                    // toIntOrNull returns null for an empty field or for digits too long for an
                    // Int, and that is rejected like an out-of-range year.
                    val value = year.text.toString().toIntOrNull()
                    // Both ends are included, so 1900 and 2026 pass and 1899 fails. The activity
                    // finishes without waiting for updateUser to answer.
                    if (value != null && value in 1900..2026) {
                        ChatClient.instance().updateUser(mapOf("birthYear" to value))
                        finish()
                    } else {
                        // The hint text is shown again as the error message.
                        year.error = getString(R.string.birth_year_hint)
                    }
                }
            })
        })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BirthConfirmActivity::class.java))
        }
    }
}
