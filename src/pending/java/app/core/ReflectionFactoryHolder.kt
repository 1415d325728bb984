/*
 * Holds one reflection factory for the process and forwards each kind of function, property and
 * class reference to it. The factory is loaded by name from
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl, and if any of the four caught exceptions
 * occurs, a plain AX() is used instead. Every method is a one-line delegation, so results depend
 * on which factory was chosen when the object was initialized.
 */
package app.core

import java.util.Collections
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.MutablePropertyReference2
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2

object ReflectionFactoryHolder {
  @JvmField
  val NO_KCLASSES = arrayOf<fC<*>>()

  @JvmField
  val reflectionFactory: AX = try {
    Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
      .newInstance() as AX
  } catch (ignored: ClassCastException) {
    null
  } catch (ignored: ClassNotFoundException) {
    null
  } catch (ignored: InstantiationException) {
    null
  } catch (ignored: IllegalAccessException) {
    null
  } ?: AX()


  fun getKClass(jClass: Class<*>): fC<*> {
    return reflectionFactory.b(jClass)
  }

  fun getKClassWithName(jClass: Class<*>): jC {
    return reflectionFactory.c(jClass, "")
  }

  fun getFunction(reference: FunctionReference): kC<*> {
    return reflectionFactory.a(reference)
  }

  fun mutableProperty0(p: MutablePropertyReference0): qC {
    return reflectionFactory.d(p)
  }

  fun mutableProperty1(p: MutablePropertyReference1): rC {
    return reflectionFactory.e(p)
  }

  fun mutableProperty2(p: MutablePropertyReference2): sC {
    return reflectionFactory.f(p)
  }

  fun property0(p: PropertyReference0): uC {
    return reflectionFactory.g(p)
  }

  fun property1(p: PropertyReference1): vC {
    return reflectionFactory.h(p)
  }

  fun property2(p: PropertyReference2): wC {
    return reflectionFactory.i(p)
  }

  fun renderType(function: Gs): String {
    return reflectionFactory.j(function)
  }

  fun renderLambda(lambda: Lambda): String {
    return reflectionFactory.k(lambda)
  }

  fun createKType(jClass: Class<*>): xC {
    // Goes through getKClass, so the class and the type built from it come from the same factory;
    // the type is created with an empty argument list.
    return reflectionFactory.l(getKClass(jClass), Collections.emptyList(), false)
  }

}
