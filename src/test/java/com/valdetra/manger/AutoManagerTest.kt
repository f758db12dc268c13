/*
 * Checks that AutoManager's main, sound and radio controllers each turn a call into the expected
 * module, code and int arguments, kept in call order.
 */
package com.valdetra.manger

import com.valdetra.manger.module.radio.RadioController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class AutoManagerTest {
    @Test
    fun controllersSendTheirCommands() {
        val auto = AutoManager.requestInstance()
        // Clears whatever is already recorded, so only the calls below are compared.
        auto.manager.commands.clear()
        auto.mainController.sendOnClick(545)
        auto.openAppId(3)
        auto.soundController!!.run { volume(12); volBarUi(true); volBarUi(false) }
        RadioController.instance!!.run {
            toChannel(2); toBand(65536); toFreq(9710); prevStation(); nextStation(); seekPrevStation(); seekNextStation()
        }
        assertEquals(
            listOf("0 133 [545]", "0 0 [3]", "2 0 [12]", "2 3 [1]", "2 3 [0]", "1 2 [2]", "1 0 [65536]", "1 1 [9710]",
                "1 3 []", "1 4 []", "1 5 []", "1 6 []"),
            auto.manager.commands.map { "${it.module} ${it.code} ${it.ints.contentToString()}" })
    }
}
