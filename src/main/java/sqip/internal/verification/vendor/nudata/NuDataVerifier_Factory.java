/*
 * Supplies NuDataVerifier instances for Dagger: get() takes an EventLogger from the stored
 * provider and passes it to newInstance(), which calls the constructor.
 */
package sqip.internal.verification.vendor.nudata;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import sqip.internal.event.EventLogger;

/**
 * No scope is recorded, so nothing here caches the result: each get() yields a new verifier, and
 * it may receive a different EventLogger if that provider is also unscoped.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NuDataVerifier_Factory implements Factory<NuDataVerifier> {
  private final Provider<EventLogger> eventLoggerProvider;

  public NuDataVerifier_Factory(Provider<EventLogger> eventLoggerProvider) {
    this.eventLoggerProvider = eventLoggerProvider;
  }

  @Override
  public NuDataVerifier get() {
    return newInstance(eventLoggerProvider.get());
  }

  public static NuDataVerifier_Factory create(Provider<EventLogger> eventLoggerProvider) {
    return new NuDataVerifier_Factory(eventLoggerProvider);
  }

  public static NuDataVerifier newInstance(EventLogger eventLogger) {
    return new NuDataVerifier(eventLogger);
  }
}
