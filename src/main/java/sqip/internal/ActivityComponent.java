/*
 * Declares the Dagger graph that builds the verification screen's dependencies.
 */
package sqip.internal;

import android.content.Context;
import dagger.BindsInstance;
import dagger.Component;
import javax.inject.Singleton;
import sqip.internal.verification.BuyerVerificationActivity;
import sqip.internal.verification.vendor.nudata.NuDataModule;

/**
 * Injects the verification screen; one component serves one verification.
 */
@Singleton
@Component(modules = {SdkModule.class, NuDataModule.class})
public interface ActivityComponent {
  void inject(BuyerVerificationActivity activity);

  @Component.Factory
  interface Factory {
    /**
     * Every injected Context receives the context bound here, such as DeviceInfo's and
     * NetworkMonitor's.
     */
    ActivityComponent create(@BindsInstance Context applicationContext);
  }
}
