/*
 * Loading these three modules adds no definitions to Koin.
 */
package com.sybenex.sdk.community.di

import org.koin.dsl.module

// The conti feature binds nothing in this build; its modules stay in the SDK's module list.
val contiModule = module { }

val contiApiHelperModule = module { }

val contiRepositoryModule = module { }
