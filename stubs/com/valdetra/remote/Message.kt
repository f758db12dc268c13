// Stand-in for com.valdetra.remote.Message, the parcel the car's system service (MCU link) sends
// and takes: a code of one module with its int, float and string arguments.
package com.valdetra.remote

class Message(
    val module: Int,
    val code: Int,
    val ints: IntArray = IntArray(0),
    val flts: FloatArray = FloatArray(0),
    val strs: Array<String> = arrayOf()
) {
    override fun toString() =
        "Message(module=$module, code=$code, ints=${ints.contentToString()}, flts=${flts.contentToString()}, strs=${strs.contentToString()})"
}
