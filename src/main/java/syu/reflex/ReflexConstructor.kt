package syu.reflex

import java.lang.reflect.Constructor

class ReflexConstructor<T>(private val clazz: Class<out T>) {
    private var constructor: Constructor<*>? = null
    private var paramTypes: Array<out Class<*>>? = null
    // Set by paramClasses: params then keeps these types instead of taking its arguments' ones.
    private var typesGiven = false
    private var params: Array<out Any>? = null

    /**
     * An empty or unset signature selects the no-arg constructor; getDeclaredConstructor throws
     * NoSuchMethodException when nothing matches.
     */
    private fun resolveConstructor() {
        constructor = paramTypes
            ?.takeIf { it.isNotEmpty() }
            ?.let { clazz.getDeclaredConstructor(*it) }
            ?: clazz.getDeclaredConstructor()
    }

    fun newInstance(): T? {
        // Allows private constructors; if no constructor was resolved, newInstance returns null
        // instead of throwing.
        constructor?.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return (params?.let { constructor?.newInstance(*it) } ?: (constructor?.newInstance()) )as T?
    }

    fun paramClasses(vararg paramTypes: Class<*>): ReflexConstructor<T> {
        if (paramTypes.isEmpty()) return this
        this.paramTypes = paramTypes
        typesGiven = true
        return this
    }

    fun params(vararg params: Any): ReflexConstructor<T> {
        if (params.isEmpty()) {
            resolveConstructor()
            return this
        }
        // Clears any earlier resolution so a stale constructor is not used with the new arguments.
        constructor = null
        this.params = params
        // Wrapper classes expose their primitive type through a static TYPE field
        val types = params.map { obj ->
            ReflexField(obj.javaClass, "TYPE")
                .getFieldValue<Class<*>>() ?: obj.javaClass
        }
        val boxedTypes = params.map { obj -> obj.javaClass }
        // Types set through paramClasses take priority and skip the primitive-then-boxed probing;
        // otherwise each call probes its own arguments, e.g. params(1) tries (int) and then (Integer).
        if (!typesGiven) {
            // Try the primitive signature first, then fall back to the boxed classes
            paramTypes = types.toTypedArray()
            try {
                resolveConstructor()
            } catch (e: NoSuchMethodException) {
                constructor = null
            }
            if (constructor != null) {
                return this
            }
            paramTypes = boxedTypes.toTypedArray()
        }
        // Throws NoSuchMethodException when the boxed signature also fails or explicit types do
        // not match.
        resolveConstructor()
        return this
    }

    /**
     * Resolves against whatever paramTypes already holds, or the no-arg constructor if none were
     * set.
     */
    fun paramsOrNull(vararg params: Any): ReflexConstructor<T> {
        if (params.isEmpty()) return this
        constructor = null
        this.params = params
        resolveConstructor()
        return this
    }

}
