// Stand-in for androidx.activity:activity-ktx's ActivityViewModelLazy (viewModels), which the
// registries here do not serve; it hands on to lifecycle-viewmodel-ktx's ViewModelLazy.
package androidx.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider

/** The activity's view model of type VM, made on first use through factoryProducer or the activity's default factory. */
inline fun <reified VM : ViewModel> ComponentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> = ViewModelLazy(VM::class, { viewModelStore }, factoryProducer ?: { defaultViewModelProviderFactory })
