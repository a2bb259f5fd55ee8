/*
 * Callback through which a sound picker hands the chosen SoundData back to whoever is listening.
 */
package com.dortetro.apps.habbittracker.services

import com.dortetro.apps.habbittracker.pojos.SoundData

interface SoundChooserListener {
    fun onSoundChosen(sound: SoundData)
}
