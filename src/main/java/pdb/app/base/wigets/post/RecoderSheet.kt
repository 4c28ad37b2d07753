package pdb.app.base.wigets.post

import android.app.Dialog
import android.media.MediaRecorder
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.io.File
import pdb.app.wording.R

/**
 * Records a voice clip with the microphone into a file; finish hands the file on.
 */
class RecoderSheet : DialogFragment() {
    private var onResult: (File) -> Unit = {}
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val record = Button(context).apply { setText(R.string.voice_record) }
        val finish = Button(context).apply { setText(R.string.voice_finish); isEnabled = false }
        record.setOnClickListener {
            val output = File.createTempFile("voice_", ".m4a", context.cacheDir)
            file = output
            recorder = MediaRecorder(context).apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(output.absolutePath)
                prepare()
                start()
            }
            record.isEnabled = false
            finish.isEnabled = true
        }
        finish.setOnClickListener {
            recorder?.apply { stop(); release() }
            recorder = null
            file?.let(onResult)
            dismiss()
        }
        return Dialog(context).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                addView(record)
                addView(finish)
            })
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        recorder?.release()
    }

    companion object {
        fun show(fm: FragmentManager, onResult: (File) -> Unit) {
            RecoderSheet().apply { this.onResult = onResult }.show(fm, "RecoderSheet")
        }
    }
}
