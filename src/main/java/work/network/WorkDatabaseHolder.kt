/*
 * Holds a WorkDatabase reference for passing it around as one value.
 */
package work.network

import androidx.work.impl.WorkDatabase

internal class WorkDatabaseHolder(val workDatabase: WorkDatabase)
