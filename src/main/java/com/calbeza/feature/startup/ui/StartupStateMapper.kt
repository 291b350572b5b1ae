package com.calbeza.feature.startup.ui

import com.calbeza.feature.startup.domain.StartUpCoordinator

/**
 * Maps the coordinator's status to whether the startup tasks have all run.
 */
object StartupStateMapper {
    @JvmStatic
    fun map(state: StartUpCoordinator.State): Boolean = state is StartUpCoordinator.State.TasksComplete
}
