/*
 * Asks the view model to read an ayah aloud in the selected language.
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.Ayah
import com.dorromex.npbywpm.ui.MainViewModel

internal class SurahSpeakAction(
    private val ayah: Ayah,
    private val translatedText: String,
    private val viewModel: MainViewModel,
    private val selectedLanguage: String
) : () -> Unit {
    override fun invoke() {
        // The id depends only on the ayah number, for example "ayah_7", and the spoken text is the
        // translation followed by the transliteration.
        viewModel.speakText(
            id = "ayah_${ayah.number}",
            text = "$translatedText. ${ayah.transliteration}",
            langCode = selectedLanguage
        )
    }
}
