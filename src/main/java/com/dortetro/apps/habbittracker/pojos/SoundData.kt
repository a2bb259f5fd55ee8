/*
 * Named sound identified by a URI string; it plays and stops through a Ringtone that is created on
 * first use, and it converts to and from one string through toString and fromString.
 */
package com.dortetro.apps.habbittracker.pojos

import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import com.dortetro.apps.alarm.configuration.AlarmApplication

import java.io.Serializable

class SoundData : Serializable {
    val name: String
    val url: String
    /**
     * Null until play builds it, unless the three-argument constructor supplies one; while null,
     * stop does nothing and isPlaying asks the application about the url instead.
     */
    private var ringtone: Ringtone? = null

    constructor(name: String, url: String) : super() {
        this.name = name
        this.url = url
    }

    constructor(name: String,url: String,ringtone: Ringtone):this(name,url){
        this.ringtone=ringtone
    }

    fun play(application: AlarmApplication) {
        try {
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(application, Uri.parse(url))
                // Alarm usage is set only on Lollipop and later, where setAudioAttributes exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ringtone!!.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build()
                    )
                }
            }
            application.playRingtone(ringtone!!)

        } catch (ex: Exception) {
            // Any Exception while building or playing the ringtone is printed and swallowed, so it
            // does not reach the caller.
            ex.printStackTrace()
        }

    }

    fun stop(application: AlarmApplication) {
        if (ringtone != null) ringtone!!.stop()
    }

    fun isPlaying(application: AlarmApplication): Boolean {
        return if (ringtone != null) ringtone!!.isPlaying else application.isPlayingStream(url)
    }

    override fun toString(): String {
        return name + SEPARATOR + url
    }

    /**
     * Equality looks only at url: two sounds with different names but the same url are equal.
     */
    override fun equals(`object`: Any?): Boolean {
        return `object` != null && `object` is SoundData && `object`.url == url
    }

    companion object {
        val SEPARATOR = ":AlarmioSoundData:"

        fun fromString(string: String): SoundData? {
            if (string.contains(SEPARATOR)) {
                // For example "Beep:AlarmioSoundData:a.ogg" splits into two non-empty parts, while
                // "Beep:AlarmioSoundData:" leaves a single part once trailing blanks are dropped,
                // which yields null.
                val data = string.split(SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return if (data.size == 2 && data[0].isNotEmpty() && data[1].isNotEmpty()) {
                    SoundData(data[0], data[1])
                } else null
            }
            return null
        }
    }
}
