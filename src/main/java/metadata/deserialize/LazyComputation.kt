/*
 * Runs one of several lazy computations, chosen by an integer branch, as a no-argument function.
 * Each branch casts the captured state to the type it expects, so a mismatched pair fails with a
 * ClassCastException. Branch 0 returns a holder's pages, branch 1 builds a map naming a primitive
 * class, and branch 2 derives a value class's representation from proto data. Branch 3 wraps each
 * type parameter, and any other branch returns a holder's type arguments.
 */
package metadata.deserialize

import builtins.KnownNames
import app.types.ClassIdWithName
import descriptors.InlineClassRepresentation
import descriptors.MultiFieldRepresentation
import inlineclasses.InlineClassDescriptor
import lookup.ClassContext
import lookup.ClassNameHolder
import lookup.ModuleRegistry
import names.ClassIdFromFqName
import names.Name
import proto.TypeProto
import protodata.NameResolverUtils
import reflection.ClassSignatureHolder
import reflection.TypeHolder
import reflection.TypeWrapper
import structure.DeserializedClassDescriptor
import types.SimpleType

class LazyComputation(
    val capturedState: Any,
    val branch: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (branch) {
            0 -> {
                val holder = capturedState as PageContainer.LazyHolder
                return holder.pages.value
            }
            1 -> {
                val context = capturedState as ClassContext
                
                val deserialized = context.descriptor as? DeserializedClassDescriptor
                // The key is the descriptor's entry name as a string; a descriptor that is not
                // deserialized, or a name missing from primitiveTypes, leaves this null and the
                // branch returns an empty map.
                val primitive = deserialized?.let { ModuleRegistry.primitiveTypes[it.entryName().asString()] }
                
                val id = primitive?.let {
                    // The class part is rebuilt from the parent and the short name of
                    // topLevelFqName, and the primitive's own name becomes the second part.
                    ClassIdWithName(
                        ClassIdFromFqName(KnownNames.Holder.topLevelFqName.parent(), KnownNames.Holder.topLevelFqName.unsafe.shortName()), 
                        Name.identifier(it.name())
                    )
                }
                
                return id?.let { mapOf(ClassNameHolder.classNameKey to it) } ?: emptyMap<Any, Any>()
            }
            2 -> {
                val holder = capturedState as InlineClassDescriptor
                
                // A class that is neither inline nor a value class has no representation, so
                // nothing more is read.
                if (!holder.isInline && !holder.isValueClass) {
                    return null
                }
                
                val context = holder.context
                val nameResolver = context.nameResolver
                val protoType = context.protoType
                
                val typeDeserializer: (TypeProto) -> SimpleType = protoType::simpleType
                val typeOfPublicProperty: (Name) -> SimpleType? = holder::getValueClassPropertyType
                val proto = holder.classProto
                val typeTable = context.typeTable
                
                // Sources are tried in order: the multi-field lists, then the underlying-property
                // flag, then, for older metadata only, the primary constructor.
                val representation = if (proto.multiFieldNames.size > 0) {
                    val names = proto.multiFieldNames.map { NameResolverUtils.getName(nameResolver, it) }
                    
                    // Types must come from exactly one list, and its length must match the names.
                    // For example, 2 names with 2 type ids and 0 inline types resolve through the
                    // type table, while 2 names with 1 id and 1 type throw.
                    val typesData = when {
                        (proto.multiFieldTypeIds.size to proto.multiFieldTypes.size) == (names.size to 0) -> {
                            proto.multiFieldTypeIds.map { typeTable.get(it) }
                        }
                        (0 to names.size) == (proto.multiFieldTypeIds.size to proto.multiFieldTypes.size) -> {
                            proto.multiFieldTypes
                        }
                        else -> throw IllegalStateException(
                            "class ${NameResolverUtils.getName(nameResolver, proto.fqName)} has illegal multi-field value class representation"
                        )
                    }
                    val types = typesData.map(typeDeserializer)
                    // zip pairs each field name with the type at the same position.
                    MultiFieldRepresentation(names.zip(types))
                } else if ((proto.flags and 8) == 8) {
                    // Bit 8: the proto names the underlying property
                    val name = NameResolverUtils.getName(nameResolver, proto.underlyingPropertyName)
                    
                    val flags = proto.flags
                    // Bit 0x10: type stored inline, bit 0x20: type stored as a type table id
                    val underlyingType = when {
                        (flags and 0x10) == 16 -> proto.underlyingType
                        (flags and 0x20) == 32 -> typeTable.get(proto.underlyingTypeId)
                        else -> null
                    }
                    
                    // A type stored in the proto wins; otherwise the type of the public property
                    // with that name is used, and if both are null the call throws.
                    val type = (underlyingType?.let { typeDeserializer(it) } ?: typeOfPublicProperty(name))
                        ?: throw IllegalStateException(
                            "cannot determine underlying type for value class ${NameResolverUtils.getName(nameResolver, proto.fqName)} with property $name"
                        )
                    InlineClassRepresentation(name, type)
                } else {
                    null
                }
                
                if (representation != null) {
                    return representation
                }
                
                // Only metadata older than 1.5.1 falls back to the primary constructor; newer
                // metadata with no representation falls through to the final null.
                if (!holder.metadataVersion.isAtLeast(1, 5, 1)) {
                    val primaryConstructor = holder.primaryConstructor
                    if (primaryConstructor == null) {
                        throw IllegalStateException("Inline class has no primary constructor: $holder")
                    }
                    
                    // first() throws NoSuchElementException if the constructor has no value
                    // parameters.
                    val parameter = primaryConstructor.valueParameters.first()
                    val propertyName = parameter.name
                    val underlyingProperty = holder.underlyingProperty(propertyName)
                        ?: throw IllegalStateException("Value class has no underlying property: $holder")
                    return InlineClassRepresentation(propertyName, underlyingProperty)
                }
            }
            3 -> {
                val holder = capturedState as ClassSignatureHolder
                // Each wrapper keeps the holder together with one type parameter, in declaration
                // order.
                return holder.typeParameters().map { typeParameter ->
                    TypeWrapper(holder, typeParameter)
                }
            }
            else -> {
                val holder = capturedState as TypeHolder
                return holder.getTypeArguments()
            }
        }
        // Only branch 2 reaches here, when no representation was found and the metadata is at
        // least 1.5.1.
        return null
    }
}
