/*
 * Exercises PorteOSNonUI's account calls against a LocalServer: password sign-in, sign-out with
 * and without history, cross-token sign-in, auto sign-in verification, age-gate tickets and region
 * choice. The await helper turns each callback-style call into a plain return value. It hands the
 * call a setter, then idles the main looper until the result is set, failing after 500 rounds.
 * Before each test, setUp starts the server and sends game_init_start through ComboInternal, ahead
 * of any account call.
 */
package com.landaren.platform.account.oversea.sdk

import android.os.Looper
import android.webkit.CookieManager
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByAuthTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByPasswordAction
import com.landaren.platform.account.oversea.sdk.manager.callback.IGetCrossTokenUrlCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.LoadTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.UpdateTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenAction
import com.landaren.combo.framework.ComboInternal
import com.torvinor.server.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class PorteOSNonUITest {
    @Before
    fun setUp() {
        LocalServer.start()
        ComboInternal.invoke("combo", "game_init_start", null, -1)
    }

    /**
     * The call receives a setter that stores its answer. The loop returns as soon as a value is
     * set, sleeping 10 ms between rounds, so it waits about 5 s at most. Since the result is
     * tested against null, an answer of null would go unseen and end in the AssertionError.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        call { result = it }
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private fun password(name: String, password: String) =
        await<AppLoginByPasswordAction> { PorteOSNonUI.appLoginByPassword(name, password, LoginType.EMAIL, it) }

    /**
     * Both outcomes go through one setter: success yields Unit and failure yields the
     * AccountException. Callers tell them apart by type, as the last check of the first test does.
     */
    private fun signOut(strategy: SignOutStrategy) = await<Any> { done ->
        PorteOSNonUI.signOut(strategy, object : SignOutCallback {
            override fun onSuccess() = done(Unit)
            override fun onFailure(exception: AccountException) = done(exception)
        })
    }

    @Test
    fun signingOutKeepsOrRemovesTheAccountInTheHistory() {
        val first = password("ann@example.org", "secret") as AppLoginByPasswordAction.Success
        assertEquals("ann@example.org", PorteOSNonUI.getCurrentAccount()!!.name)
        // Keeping the account in history signs out while leaving its aid as the only history
        // entry.
        signOut(SignOutStrategy.KEEP_IN_HISTORY)
        assertNull(PorteOSNonUI.getCurrentAccount())
        assertEquals(listOf(first.account.aid), PorteOSNonUI.getSignInHistory(false)!!.accounts.map { it.aid })

        // Signs in again so that the removing sign-out has a current account to act on.
        password("ann@example.org", "secret")

        signOut(SignOutStrategy.REMOVE_FROM_HISTORY)
        assertTrue(PorteOSNonUI.getSignInHistory(false)!!.accounts.isEmpty())
        // With nobody signed in, a further sign-out is expected to fail with an AccountException.
        assertTrue(signOut(SignOutStrategy.KEEP_IN_HISTORY) is AccountException)
    }

    @Test
    fun crossTokenSignsInAndAutoSignInFollowsTheTokens() {
        val aid = (password("bo", "pw") as AppLoginByPasswordAction.Success).account.aid
        val url = await<String> { done ->
            PorteOSNonUI.getCrossTokenUrlBySToken("https://web.example/page?a=1", object : IGetCrossTokenUrlCallback {
                override fun onSuccess(crossTokenUrl: String) = done(crossTokenUrl)
                // A failure yields an empty string, so the cross_token lookup below would then
                // find nothing and the !! would fail the test.
                override fun onFailure(exception: AccountException) = done("")
            })
        }
        // The cross token from the returned url's query serves as the auth ticket for a second
        // sign-in, which must land on the same aid.
        val ticket = android.net.Uri.parse(url).getQueryParameter("cross_token")!!
        val byTicket = await<AppLoginByAuthTicketAction> { PorteOSNonUI.appLoginByAuthTicket(ticket, LoginType.EMAIL, it) }
        assertEquals(aid, (byTicket as AppLoginByAuthTicketAction.Success).account.aid)

        // the game's token alone still verifies; a revoked one signs the account out
        PorteOSNonUI.updateGameTokenAndDeleteSToken(PorteOSNonUI.getCurrentAccount()!!.gameToken)
        assertTrue(await<VerifyTokenAction> { PorteOSNonUI.autoSignInVerify(it) } is VerifyTokenAction.Success)
        val account = PorteOSNonUI.getCurrentAccount()!!
        // Replacing the current account with a copy whose gameToken is revoked makes the next
        // verification fail with CODE_TOKEN_INVALID and clears the current account.
        PorteOSNonUI.migrateMDKAccountToCurrentAccount(account.copy(gameToken = "revoked"), 1L)
        val failed = await<VerifyTokenAction> { PorteOSNonUI.autoSignInVerify(it) } as VerifyTokenAction.Failure
        assertEquals(PorteOSNonUI.CODE_TOKEN_INVALID, failed.exception.code)
        assertNull(PorteOSNonUI.getCurrentAccount())
    }

    @Test
    fun ageGateTicketKeepsItsTypeAndCountryAndTakesTheBirthday() {
        // This user's sign-in is expected to carry an age-gate payload, which loadTicket turns
        // into a ticket with an id.
        val payload = (password("cy", "pw") as AppLoginByPasswordAction.Success).ageGatePayload!!
        val ticket = await<LoadTicketAction> { PorteOSNonUI.loadTicket(payload, it) } as LoadTicketAction.Success
        assertEquals("coppa", PorteOSNonUI.getAgeGateType())
        PorteOSNonUI.setAgeGateCountryCookie("https://notice.example.org/")
        // The country cookie is set for the given url and read back through the platform
        // CookieManager.
        assertEquals("age_gate_country=US", CookieManager.getInstance().getCookie("https://notice.example.org/"))
        val updated = await<UpdateTicketAction> {
            // A birthday twenty years back, written as an ISO date by LocalDate.toString.
            PorteOSNonUI.updateTicket(ticket.ticketId, LocalDate.now().minusYears(20).toString(), null, it)
        }
        assertEquals(2, (updated as UpdateTicketAction.Success).status)
    }

    @Test
    fun anUnknownServerRegionClearsItAndTheMainDomainServes() {
        PorteOSNonUI.setCurrentRegion("EU")
        // An unknown region replaces EU and leaves no region at all; sign-in then still works and
        // reports box os.
        PorteOSNonUI.setCurrentRegion("nowhere")
        assertNull(PorteOSNonUI.getCurrentRegion())
        assertEquals("os", (password("eve", "pw") as AppLoginByPasswordAction.Success).account.box)
    }
}
