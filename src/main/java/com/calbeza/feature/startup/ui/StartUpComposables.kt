package com.calbeza.feature.startup.ui

import m5.n_2
import y.h_2

/*
 * StartUpComposables - Composable lambdas passed to StartUpBaseContent and StartUpBase
 */
internal object StartUpComposables {

    /**
     * Both holders share the receiver, composer and flags signature of the objects they wrap.
     */
    val contentWithLogo: n_2<h_2, J.m_2, Int, Unit> = Q.a_2(-1134328571, StartUpContentLambda, false)
    val contentTextOnly: n_2<h_2, J.m_2, Int, Unit> = Q.a_2(766847288, StartUpTextLambda, false)
}
