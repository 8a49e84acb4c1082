/*
 * Robolectric tests that drive the account login through the game-facing invoke call, the SDK's
 * login screens and the sign-in activities, with LocalServer started before each test. Each test
 * calls login, follows the started intents into SdkActivity controllers, clicks buttons or hands
 * results back, and reads the game's answers from the static TorviNorActivity.MESSAGES list. The
 * helpers wait by idling the main looper in 10 ms steps. Controllers opened in setUp and through
 * nextController are kept in a list, and tearDown closes them from the last one.
 */
package com.dalvivex.sdk.platform.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.credentials.CredentialManager;

import com.dalvivex.sdk.platform.SchemeActivity;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.module.login.agent.GoogleCredentialLoginAgent;
import com.dalvivex.sdk.platform.module.login.agent.GoogleLoginAgent;
import com.dalvivex.sdk.platform.module.login.passport.AuthLoginManager;
import com.facebook.login.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.dialog.ProgressDialog;
import com.landaren.combo.dialog.TwoButtonCustomDialog;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.sdk.platformmdkos.R;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.module.passport.platform.os.abtest.ABTwitterLoginTypeConfigEntity;
import com.torvinor.module.passport.platform.os.abtest.ABTwitterLoginTypeConfigEntity.TwitterLoginType;
import com.torvinor.server.LocalServer;
import com.torvinor.server.LoginEndpoints;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The game's login call through the login screens, the sign-in stand-ins and the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The client id that the Google sign-in is expected to ask with first. The fallback test
     * removes it from the server's accepted ids.
     */
    private static final String PRIMARY = "primary-client.apps.example";
    /**
     * Kept in the order they were opened, so that tearDown can close them in reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the agents keep the context they were made with, as in one run of the app
        for (Class<?> agent : new Class<?>[] {GoogleLoginAgent.class, GoogleCredentialLoginAgent.class}) {
            // getDeclaredField finds the static field whatever its visibility, and setAccessible
            // lets it be set to null.
            Field instance = agent.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Started before anything logs in.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // MESSAGES is static. An answer left over from an earlier test would otherwise be read as
        // this test's answer.
        TorviNorActivity.MESSAGES.clear();
        // The launcher activity is set up first, and its controller is kept for tearDown.
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    @After
    public void tearDown() {
        // Closed from the last one opened, so screens stacked on others go first. A controller its
        // test already destroyed throws, and that is skipped.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyDestroyed) {
                // ended by the test
            }
        }
    }

    @Test
    public void guestLoginAnswersTheGameAndTheNextLoginUsesTheKeptAccount() {
        login();
        SdkActivity screen = next(SdkActivity.class);
        // The first screen has no Discord button; the Discord test finds it on the More screen.
        assertNull(screen.findViewById(R.id.button_oversea_discord));
        click(screen, R.id.button_oversea_tourist);
        // This is checked before answer(), because answer() idles the looper and would let the
        // request finish.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        String answer = answer();
        assertTrue(answer, answer.contains("\"ret\":0") && answer.contains("\"guest\":true"));
        // A successful login closes the screen.
        assertTrue(screen.isFinishing());

        // a second start: the kept guest's token is checked, no screen opens
        loginAgain(answer);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void googleLoginFallsBackToTheSecondaryClientIdWhenTheServerRefusesThePrimary() {
        // With the primary id off the server's list, the first token is refused, and the login has
        // to ask again with the secondary id.
        LoginEndpoints.GOOGLE_CLIENT_IDS.remove(PRIMARY);
        try {
            login();
            SdkActivity screen = next(SdkActivity.class);
            click(screen, R.id.button_oversea_google);
            // The first sign-in carries the primary id, and the refused result leads to a second
            // sign-in request, which signIn also reads.
            signIn(screen, PRIMARY);
            Intent retry = signIn(screen, "secondary-client.apps.example");
            assertTrue(answer().contains("\"ret\":0"));
            assertEquals("4", SdkConfig.getInstance().getAccountType());
            assertEquals("secondary-client.apps.example", retry.getStringExtra(SignInActivity.CLIENT_ID));
        } finally {
            // Put back in finally because GOOGLE_CLIENT_IDS is shared, and the other tests expect
            // the primary id to be accepted.
            LoginEndpoints.GOOGLE_CLIENT_IDS.add(PRIMARY);
        }
    }

    @Test
    public void cancelledGoogleSignInFailsTheLoginThenClosingTheScreenFailsTheGamesCall() {
        login();
        // The controller is kept so that the test can destroy the screen itself.
        ActivityController<?> controller = nextController();
        SdkActivity screen = (SdkActivity) controller.get();
        click(screen, R.id.button_oversea_google);
        cancelSignIn(screen); // the user's choice: the secondary client id is not asked
        waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        // The failed sign-in only shows a toast; the game gets no answer while the screen stays
        // open.
        assertTrue(TorviNorActivity.MESSAGES.isEmpty());
        // Destroying the screen is what sends the game its cancel answer. tearDown later skips
        // this controller when it throws.
        controller.pause().stop().destroy();
        assertTrue(answer().contains("\"ret\":-1,\"msg\":\"Login cancelled\""));
    }

    @Test
    public void credentialManagerLoginAndItsCancellation() {
        @SuppressWarnings("unchecked")
        Map<String, Object> prod = (Map<String, Object>) ConfigCenter.INSTANCE.prodConfig().getConfig();
        // The product config map is changed in place to turn on the credential manager path, and
        // finally removes the key again.
        prod.put("enable_google_credential_login", true);
        try {
            login();
            SdkActivity screen = next(SdkActivity.class);
            click(screen, R.id.button_oversea_google);
            // Waits for a dialog whose class is exactly Dialog, which is the sheet here.
            waitFor(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class);
            ShadowDialog.getLatestDialog().cancel(); // back on the sheet: no second sheet, the login fails
            waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            click(screen, R.id.button_oversea_google);
            waitFor(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class && ShadowDialog.getLatestDialog().isShowing());
            // Picks the account by clicking the view whose text equals it.
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "player@example.com");
            assertTrue(answer().contains("\"ret\":0"));

            // With no account set, the next credential login has nothing to offer and fails.
            CredentialManager.Companion.setACCOUNT(null);
            logout();
            login();
            screen = next(SdkActivity.class);
            click(screen, R.id.button_oversea_google);
            waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            prod.remove("enable_google_credential_login");
            // Restored for later tests, since ACCOUNT lives on the companion.
            CredentialManager.Companion.setACCOUNT("player@example.com");
        }
    }

    @Test
    public void discordLoginComesBackThroughTheDeepLinkAndLogsInAgainFromTheKeptToken() {
        // The Discord button is on the More screen.
        ActivityController<?> more = more();
        click(more.get(), R.id.button_oversea_discord);
        // A redirect whose message id does not match this attempt must be refused: the login fails
        // once the screen resumes.
        deepLink("not-this-attempt", "player");
        // The screen is paused and resumed as when the player comes back to it, and the redirect
        // is acted on then.
        more.pause().resume();
        waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));

        click(more.get(), R.id.button_oversea_discord);
        // null makes the redirect carry the page's own message id.
        deepLink(null, "player");
        more.pause().resume();
        loginAgain(answer());
        assertEquals("7", SdkConfig.getInstance().getAccountType());
    }

    @Test
    public void facebookLoginLogsInAgainWithTheSignInsAccessToken() {
        SdkActivity more = (SdkActivity) more().get();
        click(more, R.id.button_oversea_facebook);
        // The Facebook activity's result, with an access token, is handed straight to the screen
        // that started it.
        shadowOf(more).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.ACCESS_TOKEN, "facebook:local-facebook:fan"));
        loginAgain(answer());
    }

    @Test
    public void twitterLoginInEachLoginTypeLogsInAgainFromTheKeptToken() {
        ActivityController<?> more = more();
        click(more.get(), R.id.button_oversea_twitter);
        shadowOf(more.get()).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra(OAuthActivity.TOKEN, "twitter:local-twitter-key:fan"));
        next(SdkActivity.class); // the login screen again, with the token
        loginAgain(answer());

        // Saving the V2 login type moves Twitter onto the deep-link flow, which the second half
        // follows.
        new ABTwitterLoginTypeConfigEntity("scene", TwitterLoginType.V2).saveToLocal(app);
        // Logs out so that the next login opens the screens again instead of using the kept
        // account.
        logout();
        more = more();
        click(more.get(), R.id.button_oversea_twitter);
        deepLink(null, "player");
        more.pause().resume();
        loginAgain(answer());
    }

    @Test
    public void communityAppAnswersWithATicketThatThePassportSignsInWith() throws Exception {
        // The game's init call is made before this login.
        ComboInternal.INSTANCE.invoke("combo", "game_init_start", "", -1);
        // Adds the app's package to the package manager so that the button finds it installed.
        shadowOf(app.getPackageManager()).addPackage(AuthLoginManager.APP);
        click(more().get(), R.id.button_oversea_hoyolab);
        Intent request = started();
        String body = "{\"authorize_key\":\"" + request.getStringExtra("authorize_key") + "\",\"account\":\"fan\"}";
        // The test acts as the other app: it posts the request's authorize key to the local
        // server's ticket endpoint and takes data.ticket from the reply.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(LocalServer.start().baseUrl() + "passport/os/account/auth/ticket")
                .post(RequestBody.create(body, null)).build()).execute().body().string();
        // The redirect goes to the request's callback uri with the request's message id and the
        // ticket.
        deepLink(Uri.parse(request.getStringExtra("callback")).buildUpon().appendQueryParameter("message_id", request.getStringExtra("message_id"))
                .appendQueryParameter("ticket", new JSONObject(reply).getJSONObject("data").getString("ticket")).build());
        assertTrue(answer().contains("\"ret\":0"));
        // Clearing the current account makes the next login go the way of a fresh start.
        SdkConfig.getInstance().clearCurrentAccountEntity();
        login();
        assertTrue(answer().contains("\"ret\":0"));
    }

    @Test
    public void ageGateLetsThePassedAccountInAndFailsTheBlockedOne() {
        login();
        SdkActivity screen = next(SdkActivity.class);
        click(screen, R.id.button_oversea_google);
        // This account gets the age gate dialog.
        signIn(screen, PRIMARY, "minor@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonCustomDialog);
        // The wait is for the login manager to leave its age gate state before the second try.
        ShadowDialog.getLatestDialog().onBackPressed(); // as its Cancel
        waitFor(() -> !LoginManager.getInstance().isShowAgeGateDialog());
        click(screen, R.id.button_oversea_google);
        signIn(screen, PRIMARY, "minor@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonCustomDialog && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Next");
        assertTrue(answer().contains("\"ret\":0"));

        logout();
        login();
        screen = next(SdkActivity.class);
        click(screen, R.id.button_oversea_google);
        signIn(screen, PRIMARY, "minor-blocked@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonCustomDialog);
        // For the blocked account, Next fails the login with -3 and opens the age gate web page.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Next");
        assertTrue(answer().contains("\"ret\":-3"));
        assertTrue(started().getDataString().contains("web/age-gate?payload="));
    }

    @Test
    public void schemeHostWithoutListenerReturnsToTheLauncher() {
        // A link whose host has no listener.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("torvinorcomtorvinoropenapi://combocashier"));
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        assertTrue(scheme.isFinishing());
        // The scheme activity finishes and starts the launcher activity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void login() {
        // Made as the game makes it; the answer arrives in MESSAGES.
        ComboInternal.INSTANCE.invoke("account", "login", "", 1);
    }

    private void logout() {
        ComboInternal.INSTANCE.invoke("account", "logout", "", -1);
    }

    /** The game's login call as at a second start: the same answer, from the kept account. */
    private void loginAgain(String answer) {
        // The first login must have succeeded.
        assertTrue(answer, answer.contains("\"ret\":0"));
        // Forgets the current account, so login takes the fresh-start path from the kept data.
        SdkConfig.getInstance().clearCurrentAccountEntity();
        login();
        // The answer text must be identical.
        assertEquals(answer, answer());
    }

    /** The login screen behind "More", over the first one. */
    private ActivityController<?> more() {
        login();
        // Clicks More on the first screen; the More screen is then built from the next started
        // intent.
        click(next(SdkActivity.class), R.id.button_oversea_more);
        return nextController();
    }

    /** The next activity the app starts, once it has asked for one. */
    private Intent started() {
        // peek leaves the intent queued and get then takes it, so each call consumes exactly one
        // started activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<?> nextController() {
        Intent intent = started();
        // The activity is built as SdkActivity, whatever the intent names, and is kept for
        // tearDown.
        ActivityController<?> controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    private <T extends Activity> T next(Class<T> type) {
        return type.cast(nextController().get());
    }

    /** The sign-in stand-in's screen for the login's request: its account clicked, the result handed back. */
    private Intent signIn(SdkActivity screen, String clientId, String... account) {
        // This consumes the started sign-in intent, so the next call sees the following one.
        Intent request = started();
        assertEquals(clientId, request.getStringExtra(SignInActivity.CLIENT_ID));
        // The token is the client id, a colon and the account, with the default account when none
        // is given.
        Intent result = new Intent().putExtra(SignInActivity.ID_TOKEN, clientId + ":" + (account.length > 0 ? account[0] : "player@example.com"));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        return request;
    }

    private void cancelSignIn(SdkActivity screen) {
        // RESULT_CANCELED with no data, as when the player backs out of sign-in.
        shadowOf(screen).receiveResult(started(), Activity.RESULT_CANCELED, null);
    }

    /** The sign-in page's redirect for the page the app opened (its message id unless one is given). */
    private void deepLink(String messageId, String user) {
        // The started intent's data is the sign-in page. Its query gives the scheme to return to,
        // plus the route and client id that make up the token.
        Uri page = started().getData();
        deepLink(Uri.parse(page.getQueryParameter("scheme")).buildUpon()
                .appendQueryParameter("message_id", messageId != null ? messageId : page.getQueryParameter("message_id"))
                .appendQueryParameter("token", page.getQueryParameter("route") + ":" + page.getQueryParameter("client_id") + ":" + user).build());
    }

    private static void deepLink(Uri link) {
        // A new SchemeActivity receives the link, as when the link is opened from outside the app.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void click(View view, String text) {
        // contentEquals compares the String with the view's CharSequence text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            // Every matching view in the tree is clicked, not just the first one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The next answer to the game, once the requests have come back. */
    private static String answer() {
        waitFor(() -> !TorviNorActivity.MESSAGES.isEmpty());
        // Takes the oldest answer, so the answers are read in the order they came.
        return TorviNorActivity.MESSAGES.remove(0);
    }

    private static void waitFor(BooleanSupplier done) {
        // Runs at most 300 rounds of idling plus a 10 ms sleep, about 3 s, so that work on other
        // threads can post back. The assertion after the loop fails if the condition still does
        // not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
