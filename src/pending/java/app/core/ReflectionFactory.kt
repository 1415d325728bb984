/*
 * Builds the reflection-facing objects for class, package, function, property and type references.
 * Function and property references are returned unchanged as their adapter types, while classes,
 * packages and types are wrapped in new reference objects. Lambda text goes through
 * lambdaSignature, so overriding that method also changes lambdaToString. Every method is open, so
 * a subclass can replace any of them.
 */
package app.core

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.MutablePropertyReference2
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KClass

open class ReflectionFactory {
    open fun functionReference(reference: FunctionReference): FunctionReferenceAdapter {
        return reference
    }

    open fun kotlinClass(javaClass: Class<*>): KClass<*> {
        return ClassReference(javaClass)
    }

    open fun kotlinPackage(javaClass: Class<*>, moduleName: String): KPackageAdapter {
        return PackageReference(javaClass, moduleName)
    }

    open fun mutableProperty0(mutablePropertyReference: MutablePropertyReference0): MutableProperty0Adapter {
        return mutablePropertyReference
    }

    open fun mutableProperty1(mutablePropertyReference: MutablePropertyReference1): MutableProperty1Adapter {
        return mutablePropertyReference
    }

    open fun mutableProperty2(mutablePropertyReference: MutablePropertyReference2): MutableProperty2Adapter {
        return mutablePropertyReference
    }

    open fun property0(propertyReference: PropertyReference0): Property0Adapter {
        return propertyReference
    }

    open fun property1(propertyReference: PropertyReference1): Property1Adapter {
        return propertyReference
    }

    open fun property2(propertyReference: PropertyReference2): Property2Adapter {
        return propertyReference
    }

    open fun lambdaSignature(function: FunctionWithArity): String {
        // The class must implement at least one interface, and the first one is taken; its generic
        // form includes the type arguments.
        var superType = function.javaClass.genericInterfaces[0].toString()
        // 21 is the length of "kotlin.jvm.functions.", so
        // "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>" becomes
        // "Function1<java.lang.String, kotlin.Unit>".
        return if (superType.startsWith("kotlin.jvm.functions.")) superType.substring(21) else superType
    }

    open fun lambdaToString(lambda: Lambda): String {
        return lambdaSignature(lambda)
    }

    open fun createType(classifier: KClassifierAdapter, arguments: List<*>, isMarkedNullable: Boolean): KTypeAdapter {
        return TypeReference(classifier, arguments, isMarkedNullable)
    }

}
