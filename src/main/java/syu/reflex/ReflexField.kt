package syu.reflex

import java.lang.reflect.Field

/**
 * Reads and writes one declared field of clazz. Never throws: a missing field, a wrong target or a
 * failed access reads as null and writes nothing.
 */
class ReflexField(clazz: Class<*>, name: String) {
    private val field: Field? = try {
        // The field is looked up once. getDeclaredField sees only fields declared on clazz itself,
        // not inherited ones.
        clazz.getDeclaredField(name).apply { isAccessible = true }
    } catch (e: Exception) {
        null
    }

    /**
     * A null obj reads a static field.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getFieldValue(obj: Any? = null): T? = try {
        // The cast to T is unchecked, so a wrong T fails where the caller uses the value, not
        // here.
        field?.get(obj) as T?
    } catch (e: Exception) {
        null
    }

    fun setField(obj: Any?, value: Any?) {
        try {
            field?.set(obj, value)
        } catch (e: Exception) {
        }
    }
}
