// Stand-in: the minified name under which koin/ComponentCallbacksKt.kt refers to KoinComponent.
package h3

typealias a_2 = org.koin.core.component.KoinComponent
