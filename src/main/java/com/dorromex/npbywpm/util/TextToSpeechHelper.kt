package com.dorromex.npbywpm.util

import android.app.Application
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Reads text aloud through Android's TextToSpeech. isSpeaking and currentUtteranceId follow the
 * utterance in progress; a request made before the engine is ready is held and spoken once it is.
 */
class TextToSpeechHelper(application: Application) : TextToSpeech.OnInitListener {

    private val _isSpeaking = MutableStateFlow(false)
    val isSpeaking: StateFlow<Boolean> = _isSpeaking.asStateFlow()

    private val _currentUtteranceId = MutableStateFlow<String?>(null)
    val currentUtteranceId: StateFlow<String?> = _currentUtteranceId.asStateFlow()

    private var isReady = false
    private var pending: Triple<String, String, String>? = null

    private val tts = TextToSpeech(application, this)

    init {
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                _currentUtteranceId.value = utteranceId
                _isSpeaking.value = true
            }

            override fun onDone(utteranceId: String?) = finished(utteranceId)

            override fun onStop(utteranceId: String?, interrupted: Boolean) = finished(utteranceId)

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) = finished(utteranceId)
        })
    }

    override fun onInit(status: Int) {
        isReady = status == TextToSpeech.SUCCESS
        val request = pending ?: return
        pending = null
        if (isReady) speak(request.first, request.second, request.third) else clear()
    }

    /**
     * Speaks text in the language of langCode, replacing whatever is being spoken; id becomes the
     * current utterance id until the text has been read.
     */
    fun speak(id: String, text: String, langCode: String) {
        _currentUtteranceId.value = id
        _isSpeaking.value = true
        if (!isReady) {
            pending = Triple(id, text, langCode)
            return
        }
        tts.setLanguage(Locale.forLanguageTag(langCode))
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) == TextToSpeech.ERROR) clear()
    }

    fun stop() {
        pending = null
        tts.stop()
        clear()
    }

    fun shutdown() {
        stop()
        tts.shutdown()
    }

    // An utterance replaced by a newer one must not clear the newer one's state.
    private fun finished(utteranceId: String?) {
        if (_currentUtteranceId.value == utteranceId) clear()
    }

    private fun clear() {
        _currentUtteranceId.value = null
        _isSpeaking.value = false
    }
}
