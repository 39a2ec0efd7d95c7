/*
 * Builds two name-keyed registries once, when the object is first accessed: combo module roots and
 * dispatchers. The class names for both come from a factory class that is itself loaded by
 * reflection. Each listed class is treated as a Kotlin object, and its singleton is read from the
 * static INSTANCE field. Names that fail to load are skipped. Callers then look modules up by
 * name, iterate over all of them, or get the dispatcher map itself.
 */
package com.landaren.combo.framework

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IComboModuleFactory
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import java.util.concurrent.ConcurrentHashMap

internal object ModulesManager {

    private val mModules = ConcurrentHashMap<String, IComboModuleInterfaceRoot>()
    private val mDispatchers = ConcurrentHashMap<String, IComboDispatcher>()

    init {
        // With no class loader the initializer throws, so the object fails to initialize and any
        // later access to it fails too.
        val classLoader = ModulesManager::class.java.classLoader
            ?: throw RuntimeException("cannot found classloader when load support Modules.")

        // load IComboModuleFactory
        val componentFactoryClassName = "com.landaren.combo.ComboModuleFactoryImpl"
        // newInstance needs an accessible no-arg constructor, and any failure here propagates out
        // of the initializer.
        val moduleFactory: IComboModuleFactory = classLoader.loadClass(componentFactoryClassName)
            .newInstance() as IComboModuleFactory

        // 实例化IComboModuleInterfaceRoot
        moduleFactory.loadComboModules().forEach {
            val root = reflectObjectInstanceByClassName<IComboModuleInterfaceRoot>(
                classLoader, it.value,
            )
            // A null result means the class could not be loaded, so that key is simply absent from
            // the registry.
            if (root != null) {
                mModules[it.key] = root
            }
        }

        // 实例化IComboDispatcher
        moduleFactory.loadDispatchers().forEach {
            val dispatcher = reflectObjectInstanceByClassName<IComboDispatcher>(classLoader, it.value)
            if (dispatcher != null) {
                mDispatchers[it.key] = dispatcher
            }
        }
    }

    fun loadModule(moduleName: String): IComboModuleInterfaceRoot? {
        return mModules[moduleName]
    }

    fun comboModules(): Collection<IComboModuleInterfaceRoot> {
        return mModules.values
    }

    /**
     * Returns the backing map itself, so changes made through it are visible to every later
     * caller.
     */
    fun dispatchers(): ConcurrentHashMap<String, IComboDispatcher> {
        return mDispatchers
    }

    private fun <T> reflectObjectInstanceByClassName(classLoader: ClassLoader, className: String): T? {
        val clazz = try {
            classLoader.loadClass(className)
        } catch (e: Exception) {
            null
        } ?: return null

        LogUtils.v("combo reflect class: $className")
        // A class that loads but has no public INSTANCE field makes getField throw. The null
        // receiver reads the static field.
        return clazz.getField("INSTANCE").get(null) as T
    }
}
