/*
 * Lets ViewModelProvider obtain the verification controller from Dagger.
 */
package sqip.internal.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

/**
 * Creates the activity's [BuyerVerificationController] from the component.
 */
internal class BuyerVerificationControllerFactory @Inject constructor(
  private val controllerProvider: Provider<BuyerVerificationController>
) : ViewModelProvider.Factory {
  /**
   * Ignores modelClass and casts whatever the provider returns, so it fits only requests for
   * BuyerVerificationController.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T = controllerProvider.get() as T
}
