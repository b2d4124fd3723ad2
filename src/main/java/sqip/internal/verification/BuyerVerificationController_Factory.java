/*
 * Builds BuyerVerificationController instances for Dagger from five providers. get() resolves the
 * three-D-S client, the event logger and the resources right away. It hands the legacy and current
 * verifier providers to the controller unresolved, so those objects are created only when the
 * controller asks for them. create() wraps the providers in a factory, while newInstance() builds
 * a controller directly from values that are already resolved.
 */
package sqip.internal.verification;

import android.content.res.Resources;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import sqip.internal.event.EventLogger;
import sqip.internal.verification.server.SquareThreeDsClient;
import sqip.internal.verification.vendor.LegacyVerifier;
import sqip.internal.verification.vendor.Verifier;

/**
 * The scope is recorded as Singleton, yet get() constructs a new controller on every call, so
 * keeping one instance is left to whatever caches this factory's result.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BuyerVerificationController_Factory implements Factory<BuyerVerificationController> {
  private final Provider<SquareThreeDsClient> squareThreeDsClientProvider;

  private final Provider<LegacyVerifier> legacyVerifierProvider;

  private final Provider<Verifier> verifierProvider;

  private final Provider<EventLogger> eventLoggerProvider;

  private final Provider<Resources> resourcesProvider;

  public BuyerVerificationController_Factory(
      Provider<SquareThreeDsClient> squareThreeDsClientProvider,
      Provider<LegacyVerifier> legacyVerifierProvider, Provider<Verifier> verifierProvider,
      Provider<EventLogger> eventLoggerProvider, Provider<Resources> resourcesProvider) {
    this.squareThreeDsClientProvider = squareThreeDsClientProvider;
    this.legacyVerifierProvider = legacyVerifierProvider;
    this.verifierProvider = verifierProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public BuyerVerificationController get() {
    // Only three of the providers are called here; the two verifier providers pass through
    // unchanged, matching the Provider parameters of newInstance().
    return newInstance(squareThreeDsClientProvider.get(), legacyVerifierProvider, verifierProvider, eventLoggerProvider.get(), resourcesProvider.get());
  }

  public static BuyerVerificationController_Factory create(
      Provider<SquareThreeDsClient> squareThreeDsClientProvider,
      Provider<LegacyVerifier> legacyVerifierProvider, Provider<Verifier> verifierProvider,
      Provider<EventLogger> eventLoggerProvider, Provider<Resources> resourcesProvider) {
    return new BuyerVerificationController_Factory(squareThreeDsClientProvider, legacyVerifierProvider, verifierProvider, eventLoggerProvider, resourcesProvider);
  }

  public static BuyerVerificationController newInstance(
      SquareThreeDsClient squareThreeDsClient, Provider<LegacyVerifier> legacyVerifier,
      Provider<Verifier> verifier, EventLogger eventLogger, Resources resources) {
    return new BuyerVerificationController(squareThreeDsClient, legacyVerifier, verifier, eventLogger, resources);
  }
}
