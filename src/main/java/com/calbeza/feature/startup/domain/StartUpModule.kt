/*
 * Declares the empty StartUpModule class, which has no members.
 */
package com.calbeza.feature.startup.domain

class StartUpModule
