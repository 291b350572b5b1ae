package com.calbeza.feature.startup.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/*
 * StartUpComposables - Composable lambdas passed to StartUpBaseContent and StartUpBase
 */
internal object StartUpComposables {

    /**
     * Both holders share the BoxScope receiver of the state content they are passed as.
     */
    val contentWithLogo: @Composable BoxScope.() -> Unit = { with(StartUpContentLambda) { Render() } }
    val contentTextOnly: @Composable BoxScope.() -> Unit = { with(StartUpTextLambda) { Render() } }
}
