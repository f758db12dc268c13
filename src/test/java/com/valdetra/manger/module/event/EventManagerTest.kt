/*
 * Checks EventManager's routing: key and MCU handlers by code, play-control handlers by id, and
 * message handlers by id and command, each of them removable.
 */
package com.valdetra.manger.module.event

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class EventManagerTest {
    private val seen = mutableListOf<String>()
    private val events = EventManager()

    private fun key(code: Int, tag: String) = object : EventManager.EventHandler(code) {
        override fun onEvent() { seen += "$tag$code" }
    }

    private fun message(id: Int, cmd: Int) = object : EventManager.MessageHandler<Any>(id, cmd) {
        override fun onHandle(msg: Any) { seen += "msg$id/$cmd:$msg" }
    }

    @Test
    fun keysAndPlayControlsReachTheHandlerOfTheirCode() {
        events.setEventHandler(key(5, "old"))
        // A second handler for code 5 replaces the first, so old5 never appears.
        events.setEventHandler(key(5, "key"))
        events.setMcuEventHandler(key(6, "mcu"))
        events.addOnPlayCtrlHandler(object : EventManager.OnPlayCtrlHandler(8) {
            override fun onPlayCtrl(cmdId: Int) { seen += "play$cmdId" }
        })
        // onClick reaches only key handlers and onTrans only MCU handlers, so onClick(6) and
        // onTrans(5) add nothing.
        events.onClick(5); events.onClick(6); events.onTrans(6); events.onTrans(5)
        // No handler exists for 9; for 8, the second argument arrives as cmdId.
        events.onPlayControl(8, 2); events.onPlayControl(9, 2)
        events.removeEventHandler(5); events.removeMcuEventHandler(6); events.removeOnPlayCtrlHandler(8)
        events.onClick(5); events.onTrans(6); events.onPlayControl(8, 3)
        assertEquals(listOf("key5", "mcu6", "play2"), seen)
    }

    @Test
    fun messagesReachTheHandlersOfTheirIdAndCommand() {
        val handler = message(1, 186)
        events.addMessageHandler(handler)
        events.addMessageHandler(message(1, 187))
        events.addMessageHandler(message(2, 186))
        events.onHandle(1, 186, 7)
        // A MessageHandler<Any> takes any payload, and the handlers for 1/187 and 2/186 are never
        // reached.
        events.onHandle(1, 186, "text")
        events.removeMessageHandler(handler)
        // After the handler is removed by instance, 1/186 reaches nothing.
        events.onHandle(1, 186, 8)
        assertEquals(listOf("msg1/186:7", "msg1/186:text"), seen)
    }
}
