/*
 * Routes key codes, play-control commands and id/command messages to registered handlers, and can
 * be shared across modules through the single instance in me. Key and play-control handlers sit in
 * three SparseArrays keyed by key code or app id, so each key holds at most one handler and a
 * later registration replaces the earlier one. Message handlers sit in a list where any number may
 * match one id and command pair. Each registry is read and written under a lock on itself.
 */
package com.valdetra.manger.module.event

import android.util.SparseArray
import syu.reflex.ReflexMethod
import java.util.LinkedList

//适用于事件传播的管理类，可多模块间使用
class EventManager {
    /**
     * keyCode is the slot this handler takes in whichever key registry it is passed to.
     */
    abstract class EventHandler(val keyCode: Int) {
        abstract fun onEvent()
    }

    private val playCtrlHandlers by lazy {
        SparseArray<OnPlayCtrlHandler>()
    }
    private val keyCodeHandlers by lazy {
        SparseArray<EventHandler>()
    }
    private val mcuKeyTrans by lazy {
        SparseArray<EventHandler>()
    }
    abstract class OnPlayCtrlHandler(val appId: Int) {
        abstract fun onPlayCtrl(cmdId: Int)
    }

    /**
     * Keeps registration order and duplicates, so a handler added twice runs twice for each
     * matching message.
     */
    val messageHandlers: LinkedList<MessageHandler<Any>> by lazy {
        LinkedList<MessageHandler<Any>>()
    }

    open class MessageHandler<T : Any>(val id: Int, val cmdId: Int) {
        open fun onHandle(msg: T) {

        }
    }


    fun addOnPlayCtrlHandler(handler: OnPlayCtrlHandler) {
        synchronized(playCtrlHandlers) {
            playCtrlHandlers.put(handler.appId, handler)
        }
    }

    fun onClick(keyCode: Int) {
        // The lookup takes the lock its writers take; the handler runs outside it.
        synchronized(keyCodeHandlers) { keyCodeHandlers[keyCode] }?.onEvent()
    }

    fun onPlayControl(appId: Int, cmdId: Int) {
        synchronized(playCtrlHandlers) { playCtrlHandlers[appId] }?.onPlayCtrl(cmdId)
    }

    /**
     * Same lookup as onClick but in the MCU registry, so one key code can map to different
     * handlers here and in onClick.
     */
    fun onTrans(keyCode: Int) {
        synchronized(mcuKeyTrans) { mcuKeyTrans[keyCode] }?.onEvent()
    }

    /**
     * Removing a key code with no handler does nothing.
     */
    fun removeEventHandler(keyCode: Int) {
        synchronized(keyCodeHandlers) {
            keyCodeHandlers.remove(keyCode)
        }
    }

    fun removeMcuEventHandler(keyCode: Int) {
        synchronized(mcuKeyTrans) {
            mcuKeyTrans.remove(keyCode)
        }
    }

    fun removeOnPlayCtrlHandler(appId: Int) {
        synchronized(playCtrlHandlers) {
            playCtrlHandlers.remove(appId)
        }
    }

    /**
     * A handler whose key code is already registered replaces the earlier one.
     */
    fun setEventHandler(handler: EventHandler) {
        synchronized(keyCodeHandlers) {
            keyCodeHandlers.put(handler.keyCode, handler)
            // key = keyCode,value = handler
        }
    }

    fun setMcuEventHandler(handler: EventHandler) {
        synchronized(mcuKeyTrans) {
            mcuKeyTrans.put(handler.keyCode, handler)
        }
    }

    fun addMessageHandler(handler: MessageHandler<Any>) {
        synchronized(messageHandlers) {
            messageHandlers.add(handler)
        }
    }

    /**
     * Matching handlers run while the list lock is held, so other threads cannot add or remove
     * handlers until all have returned; a message that matches no handler is dropped.
     */
    fun <T : Any> onHandle(id: Int, cmdId: Int, msg: T) {
        synchronized(messageHandlers) {
            messageHandlers.filter {
                it.id == id && it.cmdId == cmdId
            }.forEach {
                // forEach walks the copy made by filter, so a handler that removes itself during
                // the call does not disturb this loop; onHandle is named with one Any parameter,
                // the erased signature of MessageHandler.onHandle.
                ReflexMethod("onHandle").target(it).paramClasses(Any::class.java).params(msg).call<Any?>()
            }
        }
    }

    fun removeMessageHandler(handler: MessageHandler<Any>) {
        synchronized(messageHandlers) {
            messageHandlers.remove(handler)
        }
    }

    companion object {
        /**
         * Built on first access; lazy's default mode is synchronized, so every thread gets the
         * same instance.
         */
        val me by lazy {
            EventManager()
        }
    }
}
