package com.valdetra.manger.module

/**
 * Module and code numbers shared by the observers (messages from the car) and the controllers
 * (commands to the car). i0 = ints[0], s0 = strs[0].
 */
object ModuleCodes {
    const val MODULE_MAIN = 0
    const val MODULE_RADIO = 1
    const val MODULE_SOUND = 2
    const val MODULE_BT = 3

    // main
    const val MAIN_APP_ID = 0          // i0 app id; as a command: make it the active source
    const val MAIN_VIDEO_ID = 68       // [videoId, id]
    const val MAIN_VIDEO_SIGNAL = 69   // [id, 1 signal | 0 none]
    const val MAIN_VIDEO_FORMAT = 70   // [id, format, width, height]
    const val MAIN_CLICK = 133         // i0 key code

    // radio: messages and commands
    const val RADIO_BAND = 0           // i0 band, 65536 FM, 0 AM
    const val RADIO_FREQ = 1           // i0 FM in 10 kHz, AM in kHz
    const val RADIO_CHANNEL = 2        // i0 preset id
    const val RADIO_PREV = 3           // commands only
    const val RADIO_NEXT = 4
    const val RADIO_SEEK_PREV = 5
    const val RADIO_SEEK_NEXT = 6

    // sound
    const val SOUND_VOLUME = 0         // i0 volume
    const val SOUND_MUTE = 1           // i0 1 muted
    const val SOUND_SPECTRUM = 2       // ints 0..255
    const val SOUND_VOL_BAR = 3        // command: i0 1 show, 0 hide

    // bluetooth (messages)
    const val BT_STATE = 0             // i0 state, 0/1/6 no phone connected
    const val BT_A2DP = 1              // i0 1 connected
    const val BT_CALL = 2              // i0 0 idle, else in a call
    const val BT_ID3 = 3               // s0 title, s1 artist
    const val BT_TIME = 4              // i0 play time, i1 total time (ms)
    const val BT_DEV_NAME = 5          // s0 connected device name
    const val BT_PHONE_BATTERY = 6     // s0 battery
    const val BT_PHONE_SIGNAL = 7      // s0 signal
    const val BT_DEVICES = 8           // per device n: s[n] name, i[2n] battery, i[2n+1] 1 if A2DP
}
