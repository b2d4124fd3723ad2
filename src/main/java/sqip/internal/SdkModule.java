package sqip.internal;

import android.content.Context;
import android.content.res.Resources;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import java.util.Objects;
import java.util.UUID;
import javax.inject.Named;
import javax.inject.Singleton;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import sqip.internal.verification.models.ConnectErrorResponse;
import sqip.internal.verification.server.RealSquareThreeDsClient;
import sqip.internal.verification.server.SquareThreeDsClient;
import sqip.internal.verification.server.SquareThreeDsService;
import sqip.internal.verification.vendor.Verifier;
import sqip.internal.verification.vendor.netcetera.NetceteraVerifier;

/**
 * Provides what the verification classes inject. Written in Java so that Dagger, which runs in
 * javac, generates its factories.
 */
@Module
public abstract class SdkModule {
  /**
   * The system property that holds the verification server's base URL, such as
   * "https://verification.example/"; there is no built-in server.
   */
  public static final String SERVER_URL_PROPERTY = "sqip.serverUrl";

  @Binds
  abstract SquareThreeDsClient squareThreeDsClient(RealSquareThreeDsClient client);

  @Binds
  abstract Verifier verifier(NetceteraVerifier verifier);

  @Provides
  static Resources resources(Context context) {
    return context.getResources();
  }

  @Provides
  @Singleton
  static Moshi moshi() {
    return new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();
  }

  @Provides
  static JsonAdapter<ConnectErrorResponse> connectErrorResponseAdapter(Moshi moshi) {
    return moshi.adapter(ConnectErrorResponse.class);
  }

  @Provides
  @Singleton
  static SquareThreeDsService squareThreeDsService(Moshi moshi) {
    String serverUrl = Objects.requireNonNull(System.getProperty(SERVER_URL_PROPERTY),
        "Set the system property " + SERVER_URL_PROPERTY);
    return new Retrofit.Builder()
        .baseUrl(serverUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(SquareThreeDsService.class);
  }

  /** Identifies this verification's requests to the server. */
  @Provides
  @Singleton
  @Named("speleoId")
  static String speleoId() {
    return UUID.randomUUID().toString();
  }
}
