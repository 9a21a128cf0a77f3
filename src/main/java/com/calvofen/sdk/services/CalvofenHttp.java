/*
 * Builds and owns the HTTP stack used by the SDK. init picks a token provider from the given
 * credentials. It then builds three OkHttp clients that share one cookie jar and route every
 * request through that provider. Four Retrofit instances sit on top of those clients, and the two
 * identify services are handed back to the provider. A callback registered with the environment
 * holder runs init again with the last credentials whenever that holder signals a change.
 * identifyChain logs a user in, saves the returned id and cookie and opens the socket, and logout
 * ends the session. Until init has received credentials, the public methods return null or a
 * rejected promise.
 */
package com.calvofen.sdk.services;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.KeySecretThroughOAuthTokenResponseProvider;
import com.calvofen.sdk.authent.OAuthTokenResponseProvider;
import com.calvofen.sdk.authent.endpoints.ICalvofenRService;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.IdentifyUserTokenException;
import com.calvofen.sdk.authent.models.DeviceType;
import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.models.UserTokenResponse;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenResponseProvider;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.log.factory.LogFactory;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.authenticate.CalvofenCookieJar;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.services.notification.INotificationTokenProvider;
import com.calvofen.sdk.services.notification.NotificationTokenHolderFactory;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.BackendAccessHolder;
import com.calvofen.sdk.utils.Callback;
import com.calvofen.sdk.utils.converter.JacksonConverterFactory;

import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;

public class CalvofenHttp implements AuthentExceptionListener {
    private static final String TAG = CalvofenHttp.class.getSimpleName();

    /**
     * Read only by initClient, after the constructor sets it to false.
     */
    private boolean debug;
    /**
     * client attaches tokens through the provider's execute and serves regular API calls. The two
     * identify clients run executeIdentify and are used only for the provider's login services.
     */
    private OkHttpClient client, clientIdentify, clientSubIdentify;
    /**
     * retrofit backs get(). retrofitTelemetry backs the cached telemetry service. The two identify
     * instances only produce the services given to the provider.
     */
    private Retrofit retrofit, retrofitIdentify, retrofitSubIdentify, retrofitTelemetry;
    /**
     * Stays null until initAuthenticators finds usable credentials. The interceptors dereference
     * it on every request, not when they are built.
     */
    private TokenResponseProvider tokenResponseProvider;
    /**
     * Cache of Retrofit proxies keyed by interface class. initRetrofit clears it on every rebuild.
     */
    private HashMap<Class, Object> services;
    /**
     * Shared by all three clients, so cookies set during identify are also sent on regular calls.
     * identifyChain reads the login cookie back from it.
     */
    private CalvofenCookieJar cookieJar;
    private final AbstractCalvofenEnvironmentHolder environment_holder;
    /**
     * Its presence alone is what isInitialized tests.
     */
    private BackendAccessHolder holder;

    /**
     * Nothing is built here. Clients and services exist only after init.
     */
    public CalvofenHttp(@NonNull CalvofenSDK calvofenSDK) {
        services = new HashMap<>();
        this.debug = false;

        environment_holder = calvofenSDK.getCalvofenEnvironmentHolder();

        environment_holder.register(onRegion);
    }

    /**
     * Before the first init, holder is null and this does nothing. After it, the whole stack is
     * rebuilt with the previous credentials against the holder's current URLs.
     */
    private Callback<AbstractCalvofenEnvironmentHolder> onRegion = (AbstractCalvofenEnvironmentHolder region) -> {
        //TODO check that no user are currently logged in!
        Log.d(TAG, "onRegion: check that no user are currently logged in!");

        if (null != holder)
            init(holder);
    };

    /**
     * The order is required. Interceptors and configureOkHttpClientBuilder use
     * tokenResponseProvider, Retrofit needs the clients, and initService needs Retrofit. Calling
     * again rebuilds all of it, and once Retrofit is rebuilt the services cached by get() are
     * dropped.
     */
    public void init(BackendAccessHolder holder) {
        this.holder = holder;

        initAuthenticators();
        initClient();
        initRetrofit();
        initService();
    }

    /**
     * appId with password takes precedence over a refresh callback. If neither is present the
     * provider field keeps its previous value, which is null on a first call.
     */
    private void initAuthenticators() {
        if (null == holder) return;

        String consumerKey = holder.appId;
        String consumerSecret = holder.password;
        String token = holder.tokenAccess;
        RefreshTokenCallback tokenRefresh = holder.tokenRefresh;

        if (null != consumerKey && null != consumerSecret) {
            Log.d(TAG, "CalvofenHttp: initializing using appId/password");
            tokenResponseProvider = new KeySecretThroughOAuthTokenResponseProvider(consumerKey, consumerSecret, environment_holder.getVersionName(), environment_holder.getServerUrl(), this);
        } else if (null != tokenRefresh) {
            Log.d(TAG, "CalvofenHttp: initializing using access/refresh");
            tokenResponseProvider = new OAuthTokenResponseProvider(token, tokenRefresh, environment_holder.getVersionName(), this);
        }
    }

    private void initClient() {
        // Null here means no holder has been given yet.
        String sdkUrl = getBuiltServerUrl();

        if (null == sdkUrl) {
            Log.d(TAG, "initClient: unexpected null url in initClient");
            return;
        }

        // A new jar is created on each init. Clients built earlier keep the old jar.
        cookieJar = new CalvofenCookieJar(sdkUrl);

        OkHttpClient.Builder builderIdentify = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addNetworkInterceptor((Interceptor.Chain chain) -> {
                    Log.d(TAG, "intercept: builderIdentify");
                    return tokenResponseProvider.executeIdentify(chain, "builderIdentify");
                });

        OkHttpClient.Builder builderSubIdentify = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addNetworkInterceptor((Interceptor.Chain chain) -> {
                    Log.d(TAG, "intercept: builderSubIdentify");
                    return tokenResponseProvider.executeIdentify(chain, "builderSubIdentify");
                });

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addNetworkInterceptor((Interceptor.Chain chain) -> {
                    Log.d(TAG, "intercept: builder");
                    return tokenResponseProvider.execute(chain);
                });

        // The second argument is false only for the sub-identify builder.
        tokenResponseProvider.configureOkHttpClientBuilder(builder, true);
        tokenResponseProvider.configureOkHttpClientBuilder(builderIdentify, true);
        tokenResponseProvider.configureOkHttpClientBuilder(builderSubIdentify, false);

        if (this.debug) {
            HostnameVerifier hostnameVerifier = (String hostname, SSLSession session) -> true;
            builder.hostnameVerifier(hostnameVerifier);
            builderIdentify.hostnameVerifier(hostnameVerifier);
            builderSubIdentify.hostnameVerifier(hostnameVerifier);
        }

        // The clients are built only after every builder is configured, so the interceptors and
        // provider settings apply to all three.
        client = builder.build();
        clientIdentify = builderIdentify.build();
        clientSubIdentify = builderSubIdentify.build();
    }

    private void initRetrofit() {
        String sdkUrl = getBuiltServerUrl();
        String sdkUrlTelemetry = getBuiltTelemetryServerUrl();

        // An early return leaves any Retrofit instances and cached services from an earlier init
        // in place.
        if (null == sdkUrl) {
            Log.d(TAG, "initRetrofit: unexpected null url");
            return;
        } else if (null == sdkUrlTelemetry) {
            Log.d(TAG, "initRetrofit: unexpected null urlTelemetry");
            return;
        } else if (null == client
                || null == clientIdentify
                || null == clientSubIdentify) {
            Log.d(TAG, "initRetrofit: unexpected null client");
            return;
        }

        if (null == getBuiltServerUrl()) {
            Log.d(TAG, "initRetrofit: unexpected null built server url");
        }

        this.retrofit = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(sdkUrl)
                .client(client)
                .build();

        // Telemetry uses the regular client, so its requests also pass through the provider's
        // execute interceptor.
        this.retrofitTelemetry = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(getBuiltTelemetryServerUrl())
                .client(client)
                .build();
        IRestApiTelemetry service = this.retrofitTelemetry.create(IRestApiTelemetry.class);
        // The telemetry proxy is added right after the clear, so get(IRestApiTelemetry.class)
        // returns this telemetry-based proxy and not one built from the main base URL.
        services.clear();
        services.put(IRestApiTelemetry.class, service);

        this.retrofitIdentify = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(sdkUrl)
                .client(clientIdentify)
                .build();

        this.retrofitSubIdentify = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(getBuiltServerUrl())
                .client(clientSubIdentify)
                .build();
    }

    /**
     * Gives the provider its two login services. If initRetrofit returned early, this is skipped
     * and the provider keeps whatever it had before.
     */
    private void initService() {
        if (null == retrofitIdentify
                || null == retrofitSubIdentify) {
            Log.d(TAG, "initService: unexpected null retrofit items");
            return;
        }

        ICalvofenRService iCalvofenRServiceIdentify = retrofitIdentify.create(ICalvofenRService.class);
        ICalvofenRService iCalvofenRServiceSubIdentify = retrofitSubIdentify.create(ICalvofenRService.class);

        tokenResponseProvider.initService(iCalvofenRServiceIdentify, iCalvofenRServiceSubIdentify);
    }

    /**
     * Rejects at once without credentials. Otherwise it builds the user body with device data and
     * an optional push token and asks the provider for a user token. On success it stores the id
     * and login cookie, resolves true and then opens the session socket. On an empty response or
     * an error it posts a CLOSED socket state on the default bus and rejects.
     */
    public Promise<Boolean> identifyChain(@NonNull final ParticipantInfo userInfo) {
        if (!isInitialized())
            return Promise.reject(new IllegalStateException("Please initialize the SDK first using CalvofenSDK.initialize"));

        return new Promise<>((solver) -> {
            LogFactory.instance.connect();

            String name = userInfo.getName();
            String externalId = userInfo.getExternalId();
            String photoUrl = userInfo.getAvatarUrl();

            UserInfoBody body = new UserInfoBody(name, externalId, photoUrl);

            tokenResponseProvider.setUserInfo(body);

            CalvofenPreferences.setExternalUserInfo(userInfo);

            body.deviceIdentifier = CalvofenPreferences.deviceIdentifier();
            body.deviceType = DeviceType.ANDROID;

            INotificationTokenProvider provider = NotificationTokenHolderFactory.provider;
            // A push token is attached only when a provider exists, allows upload and returns a
            // non-null token.
            if (null != provider && provider.isTokenUploadAllowed()) {
                String token = provider.getToken();
                if (null != token) {
                    Log.d(TAG, "onCall: token obtained");
                    body.devicePushToken = token;
                }
            }

            Promise<UserTokenResponse> promise = tokenResponseProvider.retrieve();

            promise.then(response -> {
                if (null != response) {
                    Log.d(TAG, "Successful login with id " + response.getId());

                    CalvofenPreferences.setId(response.getId());
                    CalvofenPreferences.saveLoginCookie(response.getUserToken());

                    // If the jar holds cookies for the server URL, the first one overwrites the
                    // user token saved just above.
                    List<Cookie> cookie = cookieJar.getCookies(getBuiltServerUrl());
                    if (null != cookie && cookie.size() > 0) {
                        CalvofenPreferences.saveLoginCookie(cookie.get(0).toString());
                    }

                    // The promise resolves before the socket connect starts, so callers see
                    // success even if the socket later fails.
                    solver.resolve(true);
                    CalvofenSDK.session().connectSocket();
                } else {
                    // An empty response gets the same CLOSED state notice as a failed request.
                    EventBus.getDefault().post(new SocketStateChangeEvent(WebSocketState.CLOSED));
                    Promise.reject(solver, new IdentifyUserTokenException("The token is empty"));
                }
            }).error(e -> {
                e.printStackTrace();
                EventBus.getDefault().post(new SocketStateChangeEvent(WebSocketState.CLOSED));
                Promise.reject(solver, e);
            });

        });
    }

    /**
     * After the provider logs out, the participant's session is cleaned before the caller's
     * promise resolves with the provider's value. Provider errors are forwarded unchanged.
     */
    public Promise<Boolean> logout(final String participantId) {
        if (!isInitialized())
            return Promise.reject(new IllegalStateException("Please initialize the SDK first using CalvofenSDK.initialize"));

        return new Promise<>((solver) -> {

            tokenResponseProvider.logout().then(value -> {
                cleanParticipantSession(participantId);
                solver.resolve(value);
            }).error(solver::reject);

        });
    }

    /**
     * Null until initClient has run with a server URL.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Null while no token provider has been chosen.
     */
    String getToken() {
        if (null == this.tokenResponseProvider) {
            return null;
        }
        return tokenResponseProvider.getToken();
    }

    public String getJwtToken() {
        if (null == this.tokenResponseProvider) {
            return null;
        }
        return tokenResponseProvider.getJwtToken();
    }

    /**
     * Does nothing until a token provider exists.
     */
    public void resetCalvofenHttp() {
        if (null == this.tokenResponseProvider) {
            return;
        }
        this.tokenResponseProvider.resetCalvofenHttp();
    }

    public void cleanParticipantSession(final String participantId) {
        if (null == this.tokenResponseProvider) {
            return;
        }
        this.tokenResponseProvider.cleanUserSession(participantId);
    }

    /**
     * Null before init has received credentials, even though the environment holder exists from
     * the constructor.
     */
    String getBuiltServerUrl() {
        if (!isInitialized())
            return null;

        return environment_holder.getServerUrl();
    }

    private String getBuiltTelemetryServerUrl() {
        if (!isInitialized())
            return null;

        return environment_holder.getTelemetryServerUrl();
    }

    /**
     * A non-empty URL from the provider is combined with the environment's suffix. An empty or
     * null one falls back to the environment's full socket URL.
     */
    public String getSocketUrl() {
        if (!isInitialized())
            return null;

        String socketUrl = tokenResponseProvider.getSocketUrl();

        if (TextUtils.isEmpty(socketUrl)) {
            return environment_holder.getSocketUrl();
        } else {
            return socketUrl + environment_holder.getSocketUrlSuffixOnly();
        }
    }

    @SuppressWarnings("unchecked")
    public <RETROFIT_SERVICE_KLASS> RETROFIT_SERVICE_KLASS get(@NonNull Class<RETROFIT_SERVICE_KLASS> iface) {
        if (!isInitialized())
            return null;
        if (null == retrofit)
            return null;

        if (this.services.containsKey(iface)) {
            Object result = this.services.get(iface);
            if (null != result) {
                return (RETROFIT_SERVICE_KLASS) result;
            }
        }

        Object result = retrofit.create(iface);
        this.services.put(iface, result);
        return (RETROFIT_SERVICE_KLASS) result;
    }

    @Override
    public void onException(Throwable exception) {
        exception.printStackTrace();
    }

    /**
     * Tests only that credentials were given, not that the clients or Retrofit instances were
     * built.
     */
    private boolean isInitialized() {
        return null != holder;
    }
}
