package app.viewmodel2

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import app.builder.ComponentBuilder
import app.component.ActivityComponent
import app.entrypoint.EntryPointAccessor
import app.handle.ClearableHandle
import app.inject.InjectorHost
import app.retained.RetainedHandle
import app.viewmodel.ViewModelLookup

/**
 * Lazily creates and caches a [ComponentViewModel] instance, which retains the
 * [ActivityComponent].
 */
class LazyViewModelProvider(
	@JvmField val activity: ComponentActivity
) : InjectorHost {

	@JvmField val owner = activity

	/** Cache the [ActivityComponent] across rotation. */
	@Volatile
	@JvmField
	var component: ActivityComponent? = null

	@JvmField val lock = Any()

	/**
	 * Creates (or returns the cached) component.
	 *
	 * @return the [ActivityComponent] held by the [ComponentViewModel]
	 */
	override fun generatedComponent(): Any? {
		// Double-checked locking. @Volatile makes the published component visible to other
		// threads, and the second check inside the lock stops two threads from both building it.
		if (component == null) {
			synchronized(lock) {
				if (component == null) {
					val factory =
						ComponentViewModelFactory(owner = owner)

					// The key uses ViewModelProvider's default-key format, so this resolves the
					// same ComponentViewModel in the activity's ViewModelStore that survived
					// rotation.
					component =
						ViewModelLookup(activity.getViewModelStore(), factory, activity.defaultViewModelCreationExtras)
							.getViewModel(
								"androidx.lifecycle.ViewModelProvider.DefaultKey:" +
									requireNotNull(ComponentViewModel::class.qualifiedName) {
										"Local and anonymous classes can not be ViewModels"
									},
								ComponentViewModel::class
							)
							.component
				}
			}
		}
		return component
	}

	/**
	 * A ViewModel wrapper around the [ActivityComponent].
	 */
	class ComponentViewModel(@JvmField val component: ActivityComponent, @JvmField val entryPoint: AnimationGroup) :
		ViewModel() {

		/**
		 * This runs only when the ViewModelStore is cleared, not on rotation. The handle must be a
		 * ClearableHandle or the cast throws.
		 */
		override fun onCleared() {
			(EntryPointAccessor.get(
				component,
				RetainedComponentEntryPoint::class.java
			)
				.getHandle() as ClearableHandle).clear()
		}
	}

	/**
	 * Entry point for retrieving the [RetainedHandle].
	 */
	interface RetainedComponentEntryPoint {
		fun getHandle(): RetainedHandle
	}

	/**
	 * Provides the [ComponentBuilder].
	 */
	interface ComponentProvider {
		fun componentBuilder(): ComponentBuilder
	}
}
