/*
 * Copies one ayah to the system clipboard as plain text and shows a short toast confirming the
 * copy.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.dorromex.npbywpm.data.model.Ayah
import com.dorromex.npbywpm.data.model.Surah

internal class SurahCopyAction(
    private val context: Context,
    private val ayah: Ayah,
    private val translatedText: String,
    private val surah: Surah
) : () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Arabic, transliteration and translation go on separate lines; for surah "S" and ayah 5,
        // the last line ends with "[S 5]".
        val text = "${ayah.arabic}\n${ayah.transliteration}\n$translatedText [${surah.nameEnglish} ${ayah.number}]"
        clipboard.setPrimaryClip(ClipData.newPlainText("Ayah", text))
        Toast.makeText(context, "Ayah copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
