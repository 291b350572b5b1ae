package com.calbeza.sportsbook

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Lazily builds one object from getComponentManager() per instance and runs inject() once when a
 * context becomes available.
 */
abstract class Hilt_MainActivity : AppCompatActivity, X4.b_2 {
    private val componentLock = Object()

    private var injected = false
    /**
     * Volatile is needed for the double-checked read in getComponentManager(); without it another
     * thread could see a partly built object.
     */
    @Volatile
    private var componentManager: U4.a_2? = null
    private var viewModel: U4.f_2? = null

    /**
     * Final: every caller gets the object from getComponentManager(), never an override.
     */
    final override fun x0(): Any {
        return getComponentManager().x0()
    }

    fun getComponentManagerAsContext(): X4.b_2 {
        return getComponentManager()
    }

    constructor() : super() {
        setupContextListener()
    }

    constructor(i: Int) : super(i) {
        setupContextListener()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the creation extras stored by initViewModel so the retained value holds no
        // reference to this destroyed instance.
        viewModel?.a = null
    }

    private fun initViewModel() {
        // Skipped when the application does not implement X4.b_2; viewModel then stays null and
        // onDestroy does nothing.
        if (application is X4.b_2) {
            val componentManager = getComponentManager().d
            val activity = componentManager.a
            val owner = componentManager.b
            val componentViewModelFactory = U4.b_2(owner)
            
            val viewModelStore = activity.viewModelStore
            val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
            val viewModelLookup = S1.c_2(viewModelStore, componentViewModelFactory, defaultViewModelCreationExtras)
            
            val componentViewModelClass = U4.c_2.b_2::class
            // KClass.qualifiedName is null for local and anonymous classes, which cannot build the
            // lookup key.
            val canonicalName = componentViewModelClass.qualifiedName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            
            // Same key format as ViewModelProvider's default, so this lookup and a plain
            // ViewModelProvider get() return the same instance.
            val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
            val viewModel = viewModelLookup.a(key, componentViewModelClass)
            
            val componentViewModel = viewModel as U4.c_2.b_2
            this.viewModel = componentViewModel.c
            
            // Filled only when empty. onDestroy resets it to null, so each new activity instance
            // stores its own extras.
            if (this.viewModel!!.a == null) {
                this.viewModel!!.a = this.defaultViewModelCreationExtras
            }
        }
    }

    fun getComponentManager(): U4.a_2 {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager()
                }
            }
        }
        return componentManager!!
    }

    fun createComponentManager(): U4.a_2 {
        return U4.a_2(this)
    }

    fun inject() {
        // The flag is set before the casts, so a failing cast is not retried on a later callback.
        if (!injected) {
            injected = true
            // Only the types of the generated component and of this activity are checked here
            x0() as ActivityInjector
            this as MainActivity
        }
    }

    private fun setupContextListener() {
        // Runs from ComponentActivity.onCreate before super.onCreate returns, so injection comes
        // before initViewModel.
        addOnContextAvailableListener {
            inject()
        }
    }

    /**
     * Built fresh on each read; the platform default factory is passed in as a fallback.
     */
    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            val defaultFactory = super.defaultViewModelProviderFactory
            val entryPoint = O4.a_2.a(this, T4.a_2::class.java) as T4.a_2
            val viewModelComponent = entryPoint.a()
            val viewModelFactories = viewModelComponent.b
            val viewModelKeys = viewModelComponent.a
            return T4.c_2(viewModelKeys, defaultFactory, viewModelFactories)
        }
}
