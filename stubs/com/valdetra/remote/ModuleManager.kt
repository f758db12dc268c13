// Stand-in for com.valdetra.remote.ModuleManager, the client of the car's system service and MCU
// link. Observers register for (module, codes); deliver() hands a Message to the matching observers
// as the car service would (on the caller's thread); commands sent are kept in order in `commands`
// and logged. It answers nothing by itself.
package com.valdetra.remote

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class ModuleManager {
    private class Registration(val module: Int, val codes: Set<Int>, val receiver: (Message) -> Unit)

    private val registrations = CopyOnWriteArrayList<Registration>()

    /** Every command sent, oldest first. */
    val commands: MutableList<Message> = CopyOnWriteArrayList()

    fun register(module: Int, codes: IntArray, receiver: (Message) -> Unit) {
        registrations.add(Registration(module, codes.toSet(), receiver))
    }

    fun deliver(msg: Message) {
        registrations.filter { it.module == msg.module && msg.code in it.codes }.forEach { it.receiver(msg) }
    }

    fun command(module: Int, code: Int, ints: IntArray = IntArray(0), flts: FloatArray = FloatArray(0), strs: Array<String> = arrayOf()) {
        val msg = Message(module, code, ints, flts, strs)
        commands.add(msg)
        Log.i("ModuleManager", "command $msg")
    }
}
