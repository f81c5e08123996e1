/*
 * Declares the getValue and setValue pair that Kotlin property delegation calls, typed by owner T
 * and value V.
 */
package property

import kotlin.reflect.KProperty

interface PropertyAccessor<T, V> {
    fun getValue(thisRef: T, property: KProperty<*>): V

    fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
