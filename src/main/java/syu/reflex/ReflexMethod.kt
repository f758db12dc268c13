package syu.reflex

import java.lang.reflect.Method

class ReflexMethod(var methodName: String) {
    lateinit var clazz: Class<*>
    var obj: Any? = null
    var method: Method? = null
    var params: Array<out Any>? = null
    var paramTypes: Array<out Class<*>>? = null
    // Set by paramClasses: params then keeps these types instead of taking its arguments' ones.
    private var typesGiven = false

    init {
        if (methodName.isEmpty()) {
            throw IllegalStateException("Method name can't be empty!!")
        }
    }

    fun setupClass(cls: Class<*>): ReflexMethod {
        this.clazz = cls
        return this
    }

    /**
     * An unknown class name is swallowed, leaving clazz uninitialized so a later call fails with
     * UninitializedPropertyAccessException.
     */
    fun setupClass(cls: String): ReflexMethod {
        try {
            clazz = Class.forName(cls)
        } catch (_: Exception) {
        }
        return this
    }

    private fun resolveMethod() {
        // getDeclaredMethod only sees methods declared on clazz itself, not inherited ones.
        method = paramTypes?.let {
            clazz.getDeclaredMethod(methodName, *it)
        } ?: clazz.getDeclaredMethod(methodName)
    }

    fun <Result> call(): Result? {
        // Resolves lazily; with no params this looks up the no-arg overload.
        if (method == null) resolveMethod()
        // Needed for private methods; obj may be null only for static methods.
        method?.isAccessible = true
        val args = params
        @Suppress("UNCHECKED_CAST")
        return (if (args == null) method?.invoke(obj) else method?.invoke(obj, *args)) as Result?
    }

    fun paramClasses(vararg paramTypes: Class<*>): ReflexMethod {
        if (paramTypes.isEmpty()) return this
        this.paramTypes = paramTypes
        typesGiven = true
        return this
    }

    fun params(vararg params: Any): ReflexMethod {
        if (params.isEmpty()) {
            return this
        }
        // Forces re-resolution because the argument types may have changed.
        method = null
        this.params = params
        // Wrapper classes expose their primitive type through a static TYPE field
        val types = params.map { obj ->
            ReflexField(obj.javaClass, "TYPE")
                .getFieldValue<Class<*>>() ?: obj.javaClass
        }
        val boxedTypes = params.map { obj -> obj.javaClass }

        // e.g. params(5L) first looks for (long), then (Long), unless paramClasses fixed the
        // signature; each call takes the types of its own arguments.
        if (!typesGiven) {
            // Try the primitive signature first, then fall back to the boxed classes
            paramTypes = types.toTypedArray()
            try {
                resolveMethod()
            } catch (e: NoSuchMethodException) {
                method = null
            }
            if (method != null) {
                return this
            }
            paramTypes = boxedTypes.toTypedArray()
        }
        resolveMethod()
        return this
    }

    /**
     * Does no primitive probing, so it only finds a method if paramTypes was already set or the
     * method takes no arguments.
     */
    fun paramsOrNull(vararg params: Any): ReflexMethod {
        if (params.isEmpty()) return this
        method = null
        this.params = params
        resolveMethod()
        return this
    }

    fun target(obj: Any? = null): ReflexMethod {
        // A null target keeps the previously set class, as static calls require.
        if (obj != null) {
            setupClass(obj.javaClass)
        }
        this.obj = obj
        return this
    }
}
