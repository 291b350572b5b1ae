/*
 * Builds the provider for built-in declarations from serialized resources on the classpath. Each
 * built-in package name is mapped to a resource path, opened as a stream and wrapped in a package
 * fragment. The fragments back one provider, which also feeds the class data finder and the
 * deserialization components. Fragments get those components only after construction, because the
 * components reference the provider that holds the fragments. One missing resource aborts the
 * whole build.
 */
package app.builtins

import builtins.BuiltInNames
import builtins.BuiltInsProviderFactory
import declarations.AdditionalClassPartsProvider
import declarations.ClassDescriptorFactory
import declarations.PlatformDependentDeclarationFilter
import descriptors.ModuleDescriptor
import descriptors.NotFoundClasses
import descriptors.PackageFragmentProvider
import descriptors.PackageFragmentProviderImpl
import deserialization.AnnotationLoader
import deserialization.ClassDataFinder
import deserialization.DeserializationComponents
import resolve.SamConversionResolver
import storage.StorageManager

class BuiltInsLoader : BuiltInsProviderFactory {
    val resourceLoader = ResourceLoader()

    override fun createPackageFragmentProvider(
        storageManager: StorageManager,
        builtInsModule: ModuleDescriptor,
        classDescriptorFactories: Iterable<ClassDescriptorFactory>,
        platformDependentDeclarationFilter: PlatformDependentDeclarationFilter,
        additionalClassPartsProvider: AdditionalClassPartsProvider,
        flag: Boolean
    ): PackageFragmentProvider {

        // One fragment per built-in package name, in the same order; the list is reused below for
        // initialization.
        val packageFragments = BuiltInNames.builtInsPackageFqNames
            .map { fqName ->
                val resourcePath = BuiltInsProtocol.builtInsFilePath(fqName)

                // A null stream becomes an IllegalStateException naming the path, so no partial
                // provider is ever returned.
                val stream = resourceLoader.loadResource(resourcePath)
                    ?: error("Resource not found in classpath: $resourcePath")

                BuiltInsPackageFragment.create(fqName, storageManager, builtInsModule, stream)
            }

        val the = PackageFragmentProviderImpl(packageFragments)
        val notFoundClasses = NotFoundClasses(storageManager, builtInsModule)

        val classDataFinder = ClassDataFinder(the)
        val extensionRegistry = BuiltInsProtocol.extensionRegistry

        val components = DeserializationComponents(
            storageManager,
            builtInsModule,
            classDataFinder,
            AnnotationLoader(builtInsModule, notFoundClasses, BuiltInsProtocol),
            the,
            classDescriptorFactories,
            notFoundClasses,
            additionalClassPartsProvider,
            platformDependentDeclarationFilter,
            extensionRegistry,
            null,
            SamConversionResolver(storageManager, emptyList()),
            null,
            851968
        )

        // Must run after the components exist, since the fragments cannot deserialize anything
        // until then.
        for (fragment in packageFragments) {
            fragment.initialize(components)
        }

        return the
    }
}
