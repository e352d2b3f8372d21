// Stand-in for the club network's web service: the *.asmx endpoints that AppService and
// LoginService call. It runs on 127.0.0.1 for the tests and the start command and does the real
// work (sign-in and sessions, check-ins, bookings, home club) on the data in club-data.json.
// Each instance loads that file afresh and keeps its changes in memory only.
package clubservice

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private typealias Params = Map<String, String>

class ClubServiceStandIn(dataFile: File = File(DEFAULT_DATA), private val port: Int = 0) {

    private val data = dataFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private val networkId = data.getAsJsonObject("network")["NetworkID"].asInt
    private val clubs = data.getAsJsonArray("clubs").map { it.asJsonObject }
    private val departments = data.getAsJsonArray("departments").map { it.asJsonObject }
    private val members = data.getAsJsonArray("members").map { it.asJsonObject }
    private val sessions = HashMap<String, Int>() // SessionID -> AppUserID
    private val lock = Any()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** "http://127.0.0.1:<port>/", the service root; LoginService's base URL is url + "appuserservice.asmx/". */
    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "start() first" }.address.port}/"

    private val routes: Map<String, (Params) -> JsonElement?> = mapOf(
        "/appuserservice.asmx/AppUserLogin" to ::login,
        "/appuserservice.asmx/AppUserLoginBarcode" to ::loginBarcode,
        "/appuserservice.asmx/AppUserForgotPassword" to ::forgotPassword,
        "/appuserservice.asmx/AppUserGetInfo" to ::getInfo,
        "/appuserservice.asmx/AppUserUpdateNew" to ::updateUser,
        "/appuserservice.asmx/AppUserLogout" to ::logout,
        "/appuserservice.asmx/AppUserValidate" to ::checkInCount,
        "/appuserservice.asmx/ScheduleListAppUserNetwork" to ::scheduleList,
        "/scheduleservice.asmx/ScheduleCheckIn" to ::scheduleCheckIn,
        "/scheduleservice.asmx/ScheduleDelete" to ::scheduleDelete,
        "/scheduleservice.asmx/ClubCheckIn" to ::clubCheckIn,
        "/organizationservice.asmx/OrganizationChildrenList" to ::organizations,
        "/organizationservice.asmx/ClubList" to ::clubList,
        "/organizationservice.asmx/OrganizationGet" to ::organization,
        "/organizationservice.asmx/DepartmentImageList" to ::departmentImages,
    ).mapKeys { it.key.lowercase() } // like IIS, paths match whatever their casing

    fun start(): ClubServiceStandIn {
        check(server == null) { "already started" }
        val threads = Executors.newCachedThreadPool { Thread(it, "club-service-stand-in").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            executor = threads
            start()
        }
        pool = threads
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = decode(exchange.requestURI.rawQuery) + decode(body)
            val route = routes[exchange.requestURI.path.lowercase()]
            val answer = route?.let { synchronized(lock) { it(params) } }
            if (answer == null) send(exchange, 404, message("Not found: ${exchange.requestURI.path}"))
            else send(exchange, 200, answer)
        } catch (e: Exception) {
            send(exchange, 500, message("Server error: $e"))
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Decodes "a=1&b=x%20y" (a query or an application/x-www-form-urlencoded body). */
    private fun decode(encoded: String?): Params =
        encoded.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore('=')
            val value = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    // ---- appuserservice.asmx ----

    private fun login(p: Params): JsonElement {
        val login = p["login"].orEmpty()
        val password = p["password"].orEmpty()
        if (!inNetwork(p) || login.isEmpty() || password.isEmpty()) return noUser()
        val member = members.firstOrNull {
            it.str("NetworkUserName").equals(login, ignoreCase = true) && it.str("Password") == password
        } ?: return noUser()
        return openSession(member)
    }

    private fun loginBarcode(p: Params): JsonElement {
        val barcode = p["Barcode"].orEmpty()
        if (!inNetwork(p) || barcode.isEmpty()) return noUser()
        val member = members.firstOrNull { it.str("MemberID") == barcode } ?: return noUser()
        return openSession(member)
    }

    private fun forgotPassword(p: Params): JsonElement {
        val email = p["EmailAddress"].orEmpty().trim()
        val member = members.firstOrNull { email.isNotEmpty() && it.str("Email").equals(email, ignoreCase = true) }
        return if (member == null || !inNetwork(p)) idValue("0", "No member account uses the e-mail address '$email'")
        else idValue(member.id().toString(), "Success: a reminder was sent to ${member.str("Email")}")
    }

    private fun getInfo(p: Params): JsonElement {
        val sessionId = p["SessionID"].orEmpty()
        val member = member(sessions[sessionId])
        return if (member == null || !inNetwork(p)) noUser() else userJson(member, sessionId)
    }

    private fun updateUser(p: Params): JsonElement {
        val member = member(p.int("AppUserId"))
        if (member == null || !inNetwork(p)) return idValue("0", "No member with AppUserId ${p["AppUserId"]}")
        val username = p["Username"].orEmpty()
        if (username.isNotEmpty() && members.any { it !== member && it.str("NetworkUserName").equals(username, true) }) {
            return idValue("0", "The username '$username' is already taken")
        }
        val fields = listOf("FirstName" to "FirstName", "LastName" to "LastName", "Username" to "NetworkUserName",
            "Password" to "Password", "Email" to "Email")
        for ((field, key) in fields) p[field]?.takeIf { it.isNotEmpty() }?.let { member.addProperty(key, it) }
        if (!p["FirstName"].isNullOrEmpty() || !p["LastName"].isNullOrEmpty()) {
            member.addProperty("FullName", "${member.str("FirstName")} ${member.str("LastName")}")
        }
        val homeClub = p.int("HomeClubID")
        if (club(homeClub) != null) member.addProperty("FavoriteOrganizationID", homeClub)
        return idValue(member.id().toString(), "Success")
    }

    private fun logout(p: Params): JsonElement {
        sessions.remove(p["SessionID"].orEmpty())
        return JsonObject()
    }

    /** AppUserValidate: the member's check-in count (the visits ClubCheckIn counts). */
    private fun checkInCount(p: Params): JsonElement {
        val member = member(p.int("AppUserID"))
        val barcode = p["Barcode"].orEmpty()
        if (member == null || !inNetwork(p) || (barcode.isNotEmpty() && barcode != member.str("MemberID"))) {
            return idValue("0", "0")
        }
        return idValue(member.id().toString(), member.int("TotalCheckIns").toString())
    }

    private fun scheduleList(p: Params): JsonElement {
        val member = member(p.int("AppUserID"))
        if (member == null || !inNetwork(p)) return JsonArray()
        return jsonArray(bookings(member).map { pick(it.asJsonObject, SCHEDULE_KEYS) })
    }

    // ---- scheduleservice.asmx ----

    private fun scheduleCheckIn(p: Params): JsonElement {
        val scheduleId = p["ScheduleID"].orEmpty()
        val member = member(p.int("AppUserID"))
        val booking = member?.let { booking(it, scheduleId) }
        val refusal = when {
            member == null -> "No member with AppUserID ${p["AppUserID"]}"
            booking == null -> "No booking $scheduleId for this member"
            !booking.bool("IsRegistered") -> "You are not registered for this class"
            booking.bool("IsCheckedIn") -> "You are already checked in to this class"
            !booking.bool("CheckInOpen") -> "Check-in is not open for this class"
            else -> null
        }
        if (refusal != null || booking == null) return idValue("0", refusal.orEmpty())
        booking.addProperty("IsCheckedIn", true)
        booking.addProperty("CheckInDate", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
        return idValue(scheduleId, "Success")
    }

    private fun scheduleDelete(p: Params): JsonElement {
        val scheduleId = p["ScheduleID"].orEmpty()
        val member = member(p.int("AppUserID"))
        val booking = member?.let { booking(it, scheduleId) }
        val removed = member != null && booking != null && bookings(member).remove(booking)
        val answer = JsonObject().apply {
            addProperty("ScheduleID", scheduleId)
            addProperty("WaitlistNumber", "0")
            addProperty("Message", if (removed) "Success" else "No booking $scheduleId was found for this member")
        }
        return jsonArray(listOf(answer))
    }

    private fun clubCheckIn(p: Params): JsonElement {
        val member = member(p.int("AppUserID"))
        if (member == null || !inNetwork(p)) return idValue("0", "No member with AppUserID ${p["AppUserID"]}")
        member.addProperty("TotalCheckIns", member.int("TotalCheckIns") + 1)
        return idValue(member.id().toString(), "Success")
    }

    // ---- organizationservice.asmx ----

    private fun organizations(p: Params): JsonElement =
        if (!inNetwork(p, "OrganizationID")) JsonArray() else jsonArray(clubs.map { pick(it, ORGANIZATION_KEYS) })

    private fun clubList(p: Params): JsonElement {
        if (!inNetwork(p, "OrganizationID")) return JsonArray()
        return jsonArray(clubs.map { club ->
            pick(club, CLUB_KEYS).apply {
                addProperty("Latitude", club["Latitude"].asString) // ClubDetailed reads them as strings
                addProperty("Longitude", club["Longitude"].asString)
            }
        })
    }

    /** null (HTTP 404) for a club that is not in the network. */
    private fun organization(p: Params): JsonElement? =
        if (!inNetwork(p)) null else club(p.int("organizationID"))?.let { pick(it, ORGANIZATION_KEYS) }

    private fun departmentImages(p: Params): JsonElement =
        if (!inNetwork(p)) JsonArray() else jsonArray(departments.map { pick(it, DEPARTMENT_KEYS) })

    // ---- helpers ----

    /** A request without the network key is taken as meant for this network. */
    private fun inNetwork(p: Params, key: String = "NetworkID") = p[key] == null || p.int(key) == networkId

    private fun member(appUserId: Int?) = members.firstOrNull { it.id() == appUserId }

    private fun club(organizationId: Int?) = clubs.firstOrNull { it.int("OrganizationID") == organizationId }

    private fun bookings(member: JsonObject): JsonArray =
        member.getAsJsonArray("Bookings") ?: JsonArray().also { member.add("Bookings", it) }

    private fun booking(member: JsonObject, scheduleId: String): JsonObject? =
        bookings(member).map { it.asJsonObject }.firstOrNull { it.str("ScheduleID") == scheduleId }

    private fun openSession(member: JsonObject): JsonElement {
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = member.id()
        return userJson(member, sessionId)
    }

    private fun userJson(member: JsonObject, sessionId: String) =
        pick(member, USER_KEYS).apply { addProperty("SessionID", sessionId) }

    private fun noUser() = JsonObject().apply { addProperty("AppUserID", 0) }

    private fun idValue(id: String, value: String) =
        jsonArray(listOf(JsonObject().apply { addProperty("ID", id); addProperty("Value", value) }))

    private fun message(text: String) = JsonObject().apply { addProperty("Message", text) }

    private fun jsonArray(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    /** A copy of [source] with exactly [keys]; a key the source lacks is null. */
    private fun pick(source: JsonObject, keys: List<String>) =
        JsonObject().apply { keys.forEach { add(it, source[it]?.deepCopy() ?: JsonNull.INSTANCE) } }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.int(key: String): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.bool(key: String): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
    private fun JsonObject.id() = int("AppUserID")
    private fun Params.int(key: String) = this[key]?.trim()?.toIntOrNull()

    companion object {
        const val DEFAULT_DATA = "stubs/clubservice/club-data.json"

        private val USER_KEYS = listOf("SessionID", "AppUserID", "NetworkUserName", "Password", "FirstName",
            "LastName", "ProfileFileNameMobile", "Email", "ScreenName", "NetworkMemberID", "MemberID", "FullName",
            "FavoriteOrganizationID", "DeviceToken", "PrimaryClubID", "About", "TotalCheckIns", "MemberType")

        private val DAYS = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

        private val ORGANIZATION_KEYS = listOf("OrganizationID", "OrganizationName", "OrganizationDescription",
            "Address1", "Address2", "City", "State", "Zipcode", "Latitude", "Longitude", "Phone", "HoursName",
            "Open24Hours") +
            DAYS.flatMap { listOf("${it}Start", "${it}Start1", "${it}End", "${it}End1") } +
            DAYS.map { "${it}24Hours" }

        private val CLUB_KEYS = listOf("Address1", "Address2", "City", "Hours", "Latitude", "Longitude",
            "OrganizationID", "OrganizationName", "Phone", "State", "Zipcode", "URL")

        private val SCHEDULE_KEYS = listOf("EventName", "EventTypeName", "OrganizationName",
            "EventImageFileLargeLive", "EventDescription", "StudioName", "InstructorName", "IsRegistered",
            "ScheduleID", "CheckInOpen", "RegistrationOpen", "IsRecommended", "Priority", "IsCheckedIn", "Calories",
            "OrganizationID", "EventID", "WaitingListID", "ScheduleWaitListCount", "ScheduleRegisterCount",
            "DepartmentID", "IsFavorite", "ScheduleDate", "ScheduleDateShort", "ScheduleDateLocal",
            "ScheduleDateLocalShort", "LocalTime", "LocalEndTime", "RosterCreated", "ScheduleName", "ScheduleType",
            "CheckInCount", "MaximumSignUp", "RegistrationDate", "CheckInDate", "Duration")

        private val DEPARTMENT_KEYS = listOf("DepartmentID", "DepartmentName", "DepartmentDescription",
            "DirectorName", "DirectorEmail", "ImageURL", "DepartmentLink", "NetworkCategoryID", "NetworkScheduleID",
            "UpdatedBy", "UpdatedDate", "CreatedBy", "CreatedDate", "Deleted")
    }
}
