/*
 * Builds the Retrofit services and OkHttp clients the app uses to reach its servers, caches them
 * in static fields, and sets up event tracking. initialize must run first: it stores the
 * AccountSettings and token refresher that the secure client's OAuth2Interceptor captures, and
 * builds the event senders used by the tracker factories. Two shared ApiClients are created
 * lazily: an unsecure one with an Accept-Language interceptor (plus Stetho for debug users), and a
 * secure one that adds OAuth2 bearer handling. Each service accessor creates its service once from
 * an adapter on one of these clients and returns the same instance afterwards.
 */
package com.solveren.coachbase;

import android.content.Context;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.events.AbstractEventSender;
import com.solveren.android.events.AuthenticatedEventSender;
import com.solveren.android.events.DelayedEventTrackerManager;
import com.solveren.android.events.EventTracker;
import com.solveren.android.events.UnauthenticatedEventSender;
import com.solveren.android.events.api.AuthenticatedLoggingApi;
import com.solveren.android.events.api.UnauthenticatedLoggingApi;
import com.solveren.android.groups.APIUtilities;
import com.solveren.android.groups.GroupsApi;
import com.solveren.coachbase.signup.OAuth2Api;
import com.solveren.coachbase.signup.OAuth2TestApi;
import com.solveren.common.AcceptLanguageInterceptor;
import com.solveren.common.android.utils.NoomJacksonConverter;
import com.solveren.common.api.ApiClient;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.solveren.wlc.coaching.data.net.CoachingApi;
import com.solveren.wlc.messaging.data.net.MessagingApi;
import com.solveren.wlc.profiles.data.net.ProfileApi;
import com.solveren.wlc.program.data.net.ActivationCodeStatusApi;
import com.solveren.wlc.program.data.net.CurriculumDataApi;
import com.solveren.wlc.program.data.net.ProgramApi;
import com.solveren.wlc.upsell.net.PlatinumSalesStatusApi;
import com.squareup.okhttp.OkHttpClient;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.payment.googleplay.TestPurchaseApi;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class CoachBaseApi {
    /**
     * Used as both connect and read timeout, in seconds, for the program, timed curriculum and
     * test purchase services.
     */
    private static final int API_TIMEOUT_SECONDS = 5;

    private static OAuth2Api oauth2Api;
    private static OAuth2TestApi oauth2TestApi;
    private static OAuth2Interceptor.IAccessTokenRefresher refresher;
    private static GroupsApi groupsApi;
    private static ProfileApi profileApi;
    private static MessagingApi messagingApi;
    private static CoachingApi coachingApi;
    private static ProgramApi programApi;
    private static CurriculumDataApi curriculumDataApi;
    /**
     * Kept apart from curriculumDataApi because it is built on a client with the 5-second timeouts
     * instead of a timeout of 0.
     */
    private static CurriculumDataApi curriculumDataApiWithTimeout;
    private static ActivationCodeStatusApi activationCodeStatusApi;
    private static TestPurchaseApi testPurchaseApi;
    private static PlatinumSalesStatusApi platinumSalesStatusApi;
    private static AccountSettings accountSettings;
    private static AuthenticatedEventSender authenticatedEventSender;
    private static UnauthenticatedEventSender unauthenticatedEventSender;

    public static void initialize(Context context) {
        accountSettings = new AccountSettings(context);
        refresher = new Oauth2AccessTokenRefresher(context);

        // Has to come after the two assignments above, because it builds the secure client, which
        // captures accountSettings and refresher into its OAuth2Interceptor when created;
        // OAuth2Interceptor answers every request with a synthetic 401 when its settings are null.
        initializeEventTracking(context);
    }

    private static void initializeEventTracking(Context context) {
        // Final copy so the anonymous AccessCodeGetter can capture the context.
        final Context _context = context;
        // Both event senders share this getter, which reads the access code from settings each
        // time it is asked rather than once here.
        AbstractEventSender.AccessCodeGetter accessCodeGetter = new AbstractEventSender.AccessCodeGetter() {
            @Override
            public String getAccessCode() {
                return AccessCodeSettings.getAccessCode(_context);
            }
        };

        // Authenticated events go through the OAuth2 client and unauthenticated ones through the
        // plain client.
        AuthenticatedLoggingApi authenticatedLoggingApi = secureRestAdapter()
                .build()
                .create(AuthenticatedLoggingApi.class);

        authenticatedEventSender = new AuthenticatedEventSender(context, accessCodeGetter, authenticatedLoggingApi);

        UnauthenticatedLoggingApi unauthenticatedLoggingApi = unsecureRestAdapter()
                .build()
                .create(UnauthenticatedLoggingApi.class);

        unauthenticatedEventSender = new UnauthenticatedEventSender(context, accessCodeGetter, unauthenticatedLoggingApi);

        // The delayed tracker manager is given only the authenticated sender.
        DelayedEventTrackerManager.initialize(authenticatedEventSender);
    }

    private static ApiClient unsecureClient;

    /**
     * Synchronized lazy creation makes concurrent first callers get the same ApiClient; once
     * created it is never replaced.
     */
    public static synchronized ApiClient unsecure(){
        if (unsecureClient == null){
            unsecureClient = new ApiClient(createUnsecureOkClient());
        }
        return unsecureClient;
    }

    private static ApiClient secureClient;

    public static synchronized ApiClient secure(){
        if (secureClient == null){
            secureClient = new ApiClient(createSecureOkClient());
        }
        return secureClient;
    }

    private static OkHttpClient createUnsecureOkClient() {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new AcceptLanguageInterceptor());

        // Stetho is added as a network interceptor, so it sees requests after application
        // interceptors such as Accept-Language (and OAuth2 on the secure client) have run.
        if (LocalConfigurationFlags.DEBUG_USER) {
            client.networkInterceptors().add(new StethoInterceptor());
        }
        return client;
    }

    /**
     * Passes 0, which OkHttp treats as no connect or read timeout.
     */
    public static synchronized RestAdapter.Builder secureRestAdapter(){
        return secureRestAdapter(0);
    }

    public static synchronized RestAdapter.Builder secureRestAdapter(int timeoutSeconds) {
        // Cloning keeps the shared secure client's interceptors, OAuth2 included, while letting
        // this adapter set its own timeouts without changing the shared instance.
        OkHttpClient okHttpClient = secure().getOkHttpClient().clone();
        okHttpClient.setConnectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // Reuses the unsecure builder for endpoint and converter, then replaces its client with
        // the cloned secure one.
        return unsecureRestAdapter().setClient(new OkClient(okHttpClient));
    }

    /**
     * Each call returns a new builder pointed at the data server URL flag and using
     * NoomJacksonConverter; the flag is read now, so a cached service keeps the endpoint it was
     * created with, and callers such as groups and platinumStatus override it.
     */
    public static synchronized RestAdapter.Builder unsecureRestAdapter(){
        return new RestAdapter.Builder()
                .setClient(new OkClient(unsecure().getOkHttpClient()))
                .setEndpoint(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value())
                .setConverter(new NoomJacksonConverter());
    }

    /**
     * Built on the unsecure client, so refresh calls from Oauth2AccessTokenRefresher do not pass
     * through OAuth2Interceptor, which invokes that refresher while holding the account write
     * lock.
     */
    public static synchronized OAuth2Api oauth2(){
        if(oauth2Api == null){
            oauth2Api = unsecureRestAdapter().build().create(OAuth2Api.class);
        }
        return oauth2Api;
    }

    public static synchronized OAuth2TestApi oauth2Test(){
        if(oauth2TestApi == null){
            oauth2TestApi = secureRestAdapter().build().create(OAuth2TestApi.class);
        }
        return oauth2TestApi;
    }

    public static synchronized ProfileApi profile(){
        if(profileApi == null){
            profileApi = secureRestAdapter().build().create(ProfileApi.class);
        }
        return profileApi;
    }

    /**
     * The Context is used only on the first call to pick the endpoint; later calls return the
     * cached service whatever context is given.
     */
    public static synchronized GroupsApi groups(Context context){
        if(groupsApi == null){
            groupsApi = secureRestAdapter()
                    .setEndpoint(APIUtilities.getServerUrl(context))
                    .build().create(GroupsApi.class);
        }
        return groupsApi;
    }

    public static synchronized MessagingApi messaging() {
        if(messagingApi == null){
            messagingApi = secureRestAdapter().build().create(MessagingApi.class);
        }
        return messagingApi;
    }

    public static synchronized CoachingApi coaching() {
        if(coachingApi == null) {
            coachingApi = secureRestAdapter().build().create(CoachingApi.class);
        }
        return coachingApi;
    }

    public static synchronized ProgramApi program() {
        if(programApi == null) {
            // Uses the 5-second connect and read timeouts, unlike the untimed secure services.
            programApi = secureRestAdapter(API_TIMEOUT_SECONDS).build().create(ProgramApi.class);
        }
        return programApi;
    }

    public static synchronized CurriculumDataApi curriculumData() {
        if(curriculumDataApi == null) {
            curriculumDataApi = secureRestAdapter().build().create(CurriculumDataApi.class);
        }
        return curriculumDataApi;
    }

    public static synchronized CurriculumDataApi curriculumDataApiWithTimeout() {
        if(curriculumDataApiWithTimeout == null) {
            curriculumDataApiWithTimeout = secureRestAdapter(API_TIMEOUT_SECONDS).build().create(CurriculumDataApi.class);
        }
        return curriculumDataApiWithTimeout;
    }

    public static synchronized ActivationCodeStatusApi activationCodeStatusApi(){
        if (activationCodeStatusApi == null){
            activationCodeStatusApi = unsecureRestAdapter().build().create(ActivationCodeStatusApi.class);
        }
        return activationCodeStatusApi;
    }

    /**
     * Uses the unsecure client against the CDN server URL flag with /servlets appended, instead of
     * the data server.
     */
    public static synchronized PlatinumSalesStatusApi platinumStatus() {
        if (platinumSalesStatusApi == null){
            platinumSalesStatusApi = unsecureRestAdapter()
                    .setEndpoint(ServerFlags.CDN_SERVER_URL.value() + "/servlets")
                    .build().create(PlatinumSalesStatusApi.class);
        }
        return platinumSalesStatusApi;
    }

    public static synchronized TestPurchaseApi testPurchaseApi() {
        if (testPurchaseApi == null){
            testPurchaseApi = secureRestAdapter(API_TIMEOUT_SECONDS).build().create(TestPurchaseApi.class);
        }
        return testPurchaseApi;
    }

    /**
     * Relies on the sender built by initialize; before that call the field is null and is passed
     * to EventTracker.create as such.
     */
    public static EventTracker eventTracker(String... actionComponents) {
        return EventTracker.create(authenticatedEventSender, actionComponents);
    }

    /**
     * Only actions listed in the whitelist enum can be tracked without authentication; the entry's
     * eventAction value supplies the action.
     */
    public static EventTracker unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist whitelistedAction) {
        return EventTracker.create(unauthenticatedEventSender, whitelistedAction.eventAction);
    }

    /**
     * Starts from a new unsecure client rather than the shared one, so the OAuth2 interceptor is
     * appended after Accept-Language only on the secure client, capturing accountSettings and
     * refresher as they are at this moment.
     */
    private static OkHttpClient createSecureOkClient() {
        OkHttpClient okClient = createUnsecureOkClient();
        okClient.interceptors().add(new OAuth2Interceptor(accountSettings, refresher));
        return okClient;
    }
}
