// Stand-in: the minified name under which koin/ComponentCallbacksKt.kt refers to Koin.
package g3

typealias a_2 = org.koin.core.Koin
