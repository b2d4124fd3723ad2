package sqip.internal;

import android.content.Context;

/**
 * Builds the {@link ActivityComponent} on first use from the application context that
 * {@link ApplicationContextProvider} records at process start, and keeps it until {@link #clear()}.
 */
public final class ActivityComponentProvider {
  static Context applicationContext;
  private static ActivityComponent component;

  private ActivityComponentProvider() {
  }

  public static synchronized ActivityComponent getActivityComponent() {
    if (component == null) {
      component = DaggerActivityComponent.factory().create(applicationContext);
    }
    return component;
  }

  public static synchronized void clear() {
    component = null;
  }
}
