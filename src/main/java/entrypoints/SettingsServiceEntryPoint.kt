package entrypoints

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import settings.SettingsService

/**
 * Hilt entry point through which views outside injection reach the gaming settings service.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SettingsServiceEntryPoint {
    fun settingsService(): SettingsService
}
