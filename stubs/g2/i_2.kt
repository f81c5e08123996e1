// Stand-in: the minified name under which property/PropertyAccessor.kt refers to KProperty.
package g2

typealias i_2<V> = kotlin.reflect.KProperty<V>
