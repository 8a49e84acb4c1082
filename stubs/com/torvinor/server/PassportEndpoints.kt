/*
 * Stand-in for the passport server (the game's account servers, which are not rebuilt here).
 * It answers the passport SDK's calls, POST passport/<box>/account/<path> with a JSON body, where
 * the box is the server region (os, us, eu), from the request and what it keeps in memory:
 * accounts by name (made at their first password sign-in; a wrong password is refused after
 * that) or by third-party token, session and game tokens, one-time cross tokens (also the
 * sign-in tickets that the community app gets for its player, for a game named by its
 * authorize key, AUTHORIZE_KEY), age-gate payloads and tickets. passport/abtest puts every
 * device in the one variant of each A/B scene asked, computed from the scene's id (so the
 * product's scene ids pick the variants: "scene_twitter_login" gives v1, "scene_twitter_login_v2" v2).
 * login-platform/mobile.html is the user centre's page for the account that its cross token
 * signs in; its buttons post the page's messages to the app (window.PorteOSBridge).
 */
package com.torvinor.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Period
import java.util.UUID

class PassportEndpoints : LocalServer.Endpoints {

    private class Record(val aid: String, val name: String, val password: String?, val box: String) {
        var birthday: String? = null
        val cookieToken = newToken()
    }

    private class Ticket(val record: Record, val limit: Int)

    private class Refused(val code: Int, message: String) : Exception(message)

    private val byName = HashMap<String, Record>()
    private val sessions = HashMap<String, Record>()
    private val gameTokens = HashMap<String, Record>()
    private val crossTokens = HashMap<String, Record>()
    private val payloads = HashMap<String, Record>()
    private val tickets = HashMap<String, Ticket>()
    private var lastAid = 100000000L

    override fun register(server: LocalServer) {
        for (box in listOf("os", "us", "eu")) {
            for (endpoint in ENDPOINTS) {
                server.register("passport/$box/account/$endpoint") { request ->
                    try {
                        LocalServer.Reply.ok(answer(endpoint, box, request.json()))
                    } catch (e: Refused) {
                        LocalServer.Reply.fail(e.code, e.message)
                    }
                }
            }
        }
        server.register("login-platform/mobile.html") { request -> LocalServer.Reply.page(userCentre(request.query)) }
        server.register("passport/abtest") { request ->
            LocalServer.Reply.ok(request.json().getAsJsonObject("scenes").entrySet().map { (key, scene) ->
                val sceneId = scene.asString
                mapOf(
                    "code" to sceneId, "type" to 1, "config_id" to "$sceneId-1", "period_id" to "1", "version" to "1",
                    "configs" to mapOf(key to if (sceneId.hashCode() and 1 == 0) "v1" else "v2"),
                )
            })
        }
    }

    @Synchronized
    private fun answer(endpoint: String, box: String, body: JsonObject): JsonObject = when (endpoint) {
        "login/password" -> {
            val name = body.text("account")
            val password = body.text("password")
            if (name.isEmpty() || password.isEmpty()) throw Refused(-3102, "Enter the account and its password")
            val record = byName.getOrPut(name) { Record((++lastAid).toString(), name, password, box) }
            if (record.password != password) throw Refused(-3101, "Incorrect account or password")
            signIn(record)
        }
        "auth/ticket" -> {
            if (body.text("authorize_key") != AUTHORIZE_KEY) throw Refused(-3202, "The game is not authorized")
            val name = body.text("account")
            val record = byName.getOrPut(name) { Record((++lastAid).toString(), name, null, box) }
            JsonObject().apply { addProperty("ticket", newToken().also { crossTokens[it] = record }) }
        }
        "login/ticket" -> signIn(crossTokens.remove(body.text("ticket")) ?: throw Refused(-3201, "The sign-in ticket is invalid or used"))
        "login/third_party" -> {
            val token = body.text("token")
            if (token.isEmpty()) throw Refused(-3401, "The third-party sign-in gave no token")
            val name = body.text("login_type") + ":" + token
            signIn(byName.getOrPut(name) { Record((++lastAid).toString(), name, null, box) })
        }
        // No account is ever deactivated here, so no reactivation ticket is known.
        "reactivate" -> throw Refused(-3301, "The reactivation ticket is invalid")
        "verify" -> {
            val record = (sessions[body.text("stoken")] ?: gameTokens[body.text("game_token")])
                ?.takeIf { it.aid == body.text("aid") } ?: throw expired()
            JsonObject().apply {
                add("account", record.json())
                addProperty("game_token", newToken().also { gameTokens[it] = record })
            }
        }
        "logout" -> {
            sessions.remove(body.text("stoken"))
            gameTokens.remove(body.text("game_token"))
            JsonObject()
        }
        "token/cross" -> JsonObject().apply {
            addProperty("cross_token", newToken().also { crossTokens[it] = session(body) })
        }
        "token/exchange" -> {
            val record = session(body)
            val types = body.getAsJsonArray("types") ?: JsonArray()
            if (types.isEmpty) throw Refused(-3701, "Name the token types to exchange")
            val tokens = JsonArray()
            types.forEach { type ->
                tokens.add(JsonObject().apply {
                    addProperty("type", type.asInt)
                    addProperty("token", if (type.asInt == 4) record.cookieToken else newToken())
                })
            }
            JsonObject().apply { add("tokens", tokens) }
        }
        "discord/role_presence" -> {
            val record = session(body)
            if (body.text("game_uid").isEmpty()) throw Refused(-3801, "Name the game role")
            val activity = JsonObject().apply {
                addProperty("game_biz", body.text("game_biz"))
                addProperty("region", body.text("region"))
                addProperty("game_uid", body.text("game_uid"))
                addProperty("player", record.name)
            }
            JsonObject().apply {
                addProperty("access_token", newToken())
                addProperty("scope", "activities.write")
                addProperty("expire_at", System.currentTimeMillis() / 1000 + 7 * 24 * 3600)
                addProperty("activity", activity.toString())
            }
        }
        "realname/vn/confirm" -> {
            session(body)
            JsonObject()
        }
        "age_gate/ticket/load" -> {
            val record = payloads[body.text("payload")] ?: throw Refused(-3601, "The age-gate payload is invalid")
            val country = body.text("country").uppercase()
            val gdpr = country in setOf("AT", "BE", "DE", "ES", "FR", "IE", "IT", "NL", "PL", "SE")
            val ticketId = newToken()
            tickets[ticketId] = Ticket(record, if (gdpr) 16 else 13)
            JsonObject().apply {
                addProperty("ticket_id", ticketId)
                addProperty("status", 1)
                addProperty("age_gate_type", if (gdpr) "gdpr" else "coppa")
                addProperty("country", country)
            }
        }
        "age_gate/ticket/update" -> {
            val ticket = tickets[body.text("ticket_id")] ?: throw Refused(-3602, "The age-gate ticket is invalid")
            val birthday = try {
                LocalDate.parse(body.text("birthday"))
            } catch (e: Exception) {
                throw Refused(-3603, "Enter a valid birthday")
            }
            // 2: old enough; 3: a minor whose parent is asked; 4: a minor with no parent named
            val status = when {
                Period.between(birthday, LocalDate.now()).years >= ticket.limit -> {
                    ticket.record.birthday = birthday.toString()
                    2
                }
                body.text("parent_email").isNotEmpty() -> 3
                else -> 4
            }
            JsonObject().apply { addProperty("status", status) }
        }
        else -> throw Refused(-404, "No passport endpoint $endpoint")
    }

    /**
     * The user centre: the account that the page's cross token signs in, its binding of the other
     * logins offered (bind_plat) and its actions; else a sign-in again. Each button posts its message.
     */
    @Synchronized
    private fun userCentre(query: Map<String, String>): String {
        val record = crossTokens.remove(query["cross_token"])
        val html = StringBuilder("<html><head><script>function post(m){PorteOSBridge.postMessage(JSON.stringify(m))}\n")
            .append("window.onAppMessage=function(m){document.getElementById('bind').textContent=m.type+' '+m.code}")
            .append("</script></head><body>\n<h1>User centre</h1>\n")
        val buttons = if (record == null) {
            html.append("<p>Not signed in</p>\n")
            listOf("Sign in again" to "action:'token_invalid'")
        } else {
            html.append("<p>${record.name.replace("&", "&amp;").replace("<", "&lt;")}</p>\n<p>Account ID ${record.aid}</p>\n")
            query["bind_plat"].orEmpty().split(",").mapNotNull { plat ->
                BIND_TYPES[plat]?.let { "Bind $plat" to "action:'need_third_token',type:'$it'" }
            } + listOf("Change password" to "action:'password_changed'", "Switch account" to "action:'account_switched'",
                "Delete account" to "action:'account_deleted'", "Close" to "action:'close'")
        }
        buttons.forEach { (text, message) -> html.append("<button onclick=\"post({$message})\">$text</button>\n") }
        return html.append("<p id=\"bind\"></p>\n</body></html>\n").toString()
    }

    /** New session and game tokens for [record], with an age-gate payload while its age is unknown. */
    private fun signIn(record: Record) = JsonObject().apply {
        add("account", record.json())
        addProperty("stoken", newToken().also { sessions[it] = record })
        addProperty("game_token", newToken().also { gameTokens[it] = record })
        if (record.birthday == null) {
            addProperty("age_gate_payload", newToken().also { payloads[it] = record })
        }
    }

    private fun session(body: JsonObject): Record =
        sessions[body.text("stoken")]?.takeIf { it.aid == body.text("aid") } ?: throw expired()

    private fun expired() = Refused(-100, "The sign-in has expired; sign in again")

    private fun Record.json() = JsonObject().apply {
        addProperty("aid", aid)
        addProperty("mid", "mid_$aid")
        addProperty("name", name)
        addProperty("box", box)
    }

    private fun JsonObject.text(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private companion object {
        /** The game's authorize key (combo_config.json "authorize_key"). */
        const val AUTHORIZE_KEY = "local-authorize-key"

        val ENDPOINTS = listOf(
            "login/password", "auth/ticket", "login/ticket", "login/third_party", "reactivate", "verify", "logout", "token/cross",
            "token/exchange", "discord/role_presence", "realname/vn/confirm", "age_gate/ticket/load", "age_gate/ticket/update",
        )

        val BIND_TYPES = mapOf("google" to "gl", "facebook" to "fb", "twitter" to "tw", "discord" to "dc")

        fun newToken() = UUID.randomUUID().toString().replace("-", "")
    }
}
