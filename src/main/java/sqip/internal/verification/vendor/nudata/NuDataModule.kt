/*
 * Dagger binding that supplies NuDataVerifier wherever LegacyVerifier is injected.
 */
package sqip.internal.verification.vendor.nudata

import dagger.Binds
import dagger.Module
import sqip.internal.verification.vendor.LegacyVerifier

@Module
internal interface NuDataModule {

  @Binds
  fun legacyVerifier(verifier: NuDataVerifier): LegacyVerifier
}
