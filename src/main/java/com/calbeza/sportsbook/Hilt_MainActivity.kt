package com.calbeza.sportsbook

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Lazily builds one object from getComponentManager() per instance and runs inject() once when a
 * context becomes available.
 */
abstract class Hilt_MainActivity : AppCompatActivity, GeneratedComponentManager<Any> {
    private val componentLock = Object()

    private var injected = false
    /**
     * Volatile is needed for the double-checked read in getComponentManager(); without it another
     * thread could see a partly built object.
     */
    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private var viewModel: SavedStateHandleHolder? = null

    /**
     * Final: every caller gets the object from getComponentManager(), never an override.
     */
    final override fun generatedComponent(): Any {
        return getComponentManager().generatedComponent()
    }

    fun getComponentManagerAsContext(): GeneratedComponentManager<Any> {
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
        viewModel?.clear()
    }

    private fun initViewModel() {
        // Skipped when the application does not implement GeneratedComponentManager; viewModel then
        // stays null and onDestroy does nothing.
        if (application is GeneratedComponentManager<*>) {
            // The holder lives in the retained component's ViewModel, so it survives rotation.
            this.viewModel = getComponentManager().savedStateHandleHolder
            
            // Filled only when empty. onDestroy resets it to null, so each new activity instance
            // stores its own extras.
            if (this.viewModel!!.isInvalid) {
                this.viewModel!!.setExtras(this.defaultViewModelCreationExtras)
            }
        }
    }

    fun getComponentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager()
                }
            }
        }
        return componentManager!!
    }

    fun createComponentManager(): ActivityComponentManager {
        return ActivityComponentManager(this)
    }

    fun inject() {
        // The flag is set before the casts, so a failing cast is not retried on a later callback.
        // Like initViewModel: without the application's generated component there is nothing to
        // inject from.
        if (!injected && application is GeneratedComponentManager<*>) {
            injected = true
            // The activity component fills in MainActivity's members
            (generatedComponent() as ActivityInjector).inject(this as MainActivity)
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
            // Reads the activity entry point and wraps the default factory in a HiltViewModelFactory.
            return DefaultViewModelFactories.getActivityFactory(this, defaultFactory)
        }
}
