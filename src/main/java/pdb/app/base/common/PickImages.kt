package pdb.app.base.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Opens the system picker for up to the given number of images; a cancel gives null.
 */
class PickImages : ActivityResultContract<Int, List<Uri>?>() {
    private val contents = ActivityResultContracts.GetMultipleContents()

    override fun createIntent(context: Context, input: Int): Intent = contents.createIntent(context, "image/*")

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? =
        if (resultCode == android.app.Activity.RESULT_OK) contents.parseResult(resultCode, intent) else null
}
