/*
 * Extension functions on AccessContext that take an origin, an owner and a name; each returns at
 * once when the receiver equals AccessContext.NONE.
 */
package app.resolve

import access.AccessContext
import access.AccessOrigin
import naming.Name
import owners.ClassOwner
import owners.PackageOwner

fun AccessContext.reportIfNotPublic(from: AccessOrigin, scopeOwner: ClassOwner, name: Name) {
    if (this == AccessContext.NONE) {
        return
    }
}

fun AccessContext.reportPackageAccess(from: AccessOrigin, scopeOwner: PackageOwner, name: Name) {
    val ownerFqName = scopeOwner.getFqName().unsafe.value
    val nameString = name.asString()
    if (this == AccessContext.NONE) {
        return
    }
}
