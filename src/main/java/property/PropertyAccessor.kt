package property

import g2.i_2

/**
 * Get and set a value of type V on behalf of thisRef.
 */
interface PropertyAccessor<T, V> {
    fun getValue(thisRef: T, property: i_2<*>): V

    fun setValue(thisRef: T, property: i_2<*>, value: V)
}
