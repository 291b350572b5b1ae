/*
 * Types the values a startup task can publish as UI state.
 */
package com.calbeza.feature.startup.domain

interface StartUpUiState
