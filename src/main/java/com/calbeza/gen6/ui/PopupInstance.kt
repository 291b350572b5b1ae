/*
 * Groups a popup's animated component, darkwash overlay and animation group, each nullable.
 */
package com.calbeza.gen6.ui

data class PopupInstance(var component: AnimatedVisibility? = null, var darkwash: DarkwashView? = null, var animationGroup: AnimationGroup? = null)
