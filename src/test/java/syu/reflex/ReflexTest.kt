/*
 * Checks the reflection helpers against Fixture. Private constructors, methods and fields are
 * reachable, and an overload is chosen from the types of the arguments given to params. A Long
 * argument matches either a primitive long or a boxed Long parameter. Field reads and writes
 * swallow failures, and a read gives null instead.
 */
package syu.reflex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Int overloads compile to primitive int parameters and the Long? ones to boxed Long, giving
 * the lookups both kinds to choose between.
 */
@Suppress("unused")
class Fixture private constructor(val v: Any?) {
    private constructor() : this("none")
    constructor(i: Int) : this(i as Any?)
    constructor(l: Long?) : this(l as Any?)

    private var secret = 7
    private fun twice(i: Int) = i * 2
    private fun twice(s: String) = s + s
    fun boxed(l: Long?) = l

    companion object {
        @JvmStatic
        fun stat(s: String) = "$s!"
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class ReflexTest {
    @Test
    fun methodsTryThePrimitiveThenTheBoxedSignature() {
        val f = ReflexConstructor(Fixture::class.java).params().newInstance()!!
        assertEquals("none", f.v)
        assertEquals(42, ReflexMethod("twice").target(f).params(21).call<Int>())
        assertEquals(5L, ReflexMethod("boxed").target(f).params(5L).call<Long>())
        assertEquals("a!", ReflexMethod("stat").setupClass(Fixture::class.java).params("a").call<String>())
        // A Double matches neither twice(int) nor twice(String), and the lookup in params already
        // throws, before any call.
        assertThrows(NoSuchMethodException::class.java) { ReflexMethod("twice").target(f).params(1.5) }
        // Each params call takes the types of its own arguments.
        val twice = ReflexMethod("twice").target(f)
        assertEquals(42, twice.params(21).call<Int>())
        assertEquals("abab", twice.params("ab").call<String>())
        // An unknown class is swallowed; the call then fails.
        val unknown = ReflexMethod("get").setupClass("no.such.Clazz")
        // UninitializedPropertyAccessException is Kotlin's error for reading a lateinit property
        // that was never set.
        assertThrows(UninitializedPropertyAccessException::class.java) { unknown.call<Any?>() }
    }

    @Test
    fun constructorsTryThePrimitiveThenTheBoxedSignature() {
        assertEquals(3, ReflexConstructor(Fixture::class.java).params(3).newInstance()!!.v)
        assertEquals(4L, ReflexConstructor(Fixture::class.java).params(4L).newInstance()!!.v)
        // No constructor takes a String, so the lookup in params throws.
        assertThrows(NoSuchMethodException::class.java) { ReflexConstructor(Fixture::class.java).params("s") }
        val again = ReflexConstructor(Fixture::class.java)
        assertEquals(3, again.params(3).newInstance()!!.v)
        assertEquals(4L, again.params(4L).newInstance()!!.v)
    }

    @Test
    fun fieldsReadAndWriteAndNeverThrow() {
        val f = Fixture(1)
        val secret = ReflexField(Fixture::class.java, "secret")
        assertEquals(7, secret.getFieldValue<Int>(f))
        secret.setField(f, 9)
        assertEquals(9, secret.getFieldValue<Int>(f))
        // Reading from an object of another class gives null rather than throwing; the String
        // written next is dropped, so the field keeps 9.
        assertNull(secret.getFieldValue<Int>(Any()))
        secret.setField(f, "not an int")
        assertEquals(9, secret.getFieldValue<Int>(f))
        val missing = ReflexField(Fixture::class.java, "nope")
        missing.setField(f, 1)
        assertNull(missing.getFieldValue<Any>(f))
        // With no instance the field is read as static: Integer.TYPE is the class of primitive
        // int, while String has no TYPE field, so the read gives null.
        assertEquals(Int::class.javaPrimitiveType, ReflexField(Integer::class.java, "TYPE").getFieldValue<Class<*>>())
        assertNull(ReflexField(String::class.java, "TYPE").getFieldValue<Class<*>>())
    }
}
