/*
 * Builds the web page addresses used by the app as plain strings, mostly on one portal host. Most
 * builders put BuildConfig.NETWORK_ID in the n parameter and the caller's user id (a), favourite
 * organization id (c) or session id (s) into the query. The values go in exactly as given, with no
 * encoding. A few builders choose their address from Flavor.flavor, and the department builders
 * map a number onto a fixed page. The object keeps no state, so its functions can be called in any
 * order.
 */
package com.selsalix.motionvibe

@Suppress("HttpUrlsUsage")
object Links {

    // Vibe with Pros
    fun vibeWithPros(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/FindPros.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&c=$favoriteOrganizationID"

    fun viewMerrittRewards(appUserId: Int) =
        "https://fitnessportal.example/MobilePerkvilleNorthgate.aspx?a=$appUserId"

    fun inviteFriendsMerrit(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/MobileGuest.aspx?n=${BuildConfig.NETWORK_ID}&c=$favoriteOrganizationID&a=$appUserId"

    fun whatsHotMerrit(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/MobilePromotions.aspx?n=${BuildConfig.NETWORK_ID}&c=$favoriteOrganizationID&a=$appUserId"

    fun viewCaliforniaFamilyFitnessRewards(appUserId: Int) =
        "https://fitnessportal.example/MobilePerkville.aspx?a=$appUserId"

    fun viewTiltonRewards(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/mobileperkvilleeastbrook.aspx?n=${BuildConfig.NETWORK_ID}&c=$favoriteOrganizationID&a=$appUserId"


    /**
     * Only two flavors get their own contact page, and every other flavor falls through to the
     * shared contact form with f=contactmemberservices.
     */
    fun contactMemberService(): String = when (Flavor.flavor) {
        Flavor.americanfamilyfitness -> "https://form.jotform.com/Sampleclub/contact-us"
        Flavor.onelifegoogle -> "https://fitnessportal.example/SummitContactForm.aspx"
        else -> "https://members.fitnessportal.example/MetroContactForms.aspx?f=contactmemberservices"
    }

    fun moreOptions(sessionID: String) =
        "https://fitnessportal.example/MetroMenu.aspx?s=$sessionID"

    /**
     * Gives the same address as vibeWithPros, but it takes Strings, so whatever text the caller
     * passes ends up in a and c unchanged.
     */
    fun findFitnessPros(appUserId: String, favoriteOrganizationID: String) =
        "https://fitnessportal.example/FindPros.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&c=$favoriteOrganizationID"

    //    FindMoreLocations
    fun findMoreLocations(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/MobileClubInfo.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&c=$favoriteOrganizationID&locations=1"

    //    TimeLine
    fun timeline(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/mobiletimeline.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&c=$favoriteOrganizationID"

    fun achievement(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/ProfileMobile.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&c=$favoriteOrganizationID"

    //    Account
    fun account(appUserId: Int, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/MobileAccountSummit.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&c=$favoriteOrganizationID&reservations=1"

    /**
     * Unlike account, this one names the user by session id in s rather than by a, and it has no
     * msp flag.
     */
    fun accountReservations(sessionId: String, favoriteOrganizationID: Int) =
        "https://fitnessportal.example/MobileAccount.aspx?n=${BuildConfig.NETWORK_ID}&c=$favoriteOrganizationID&s=$sessionId&reservations=1"

    //    Purchase tennis lessons
    fun purchaseTennisLessons() = "https://fitnessportal.example/PurchaseTennisMetro.aspx"

    //    Whats Hot
    fun whatsHot() = "https://fitnessportal.example/MobilePromotions.aspx"

    fun whatsHotNike() = "https://fitnessportal.example/mobilepromotions.aspx?n=${BuildConfig.NETWORK_ID}"
    fun vibe() = "https://fitnessportal.example/SocialFeed.aspx?n=${BuildConfig.NETWORK_ID}"
    /**
     * For onelifegoogle the address is fixed and appUserId is ignored. Other flavors get
     * MobileGuest, which has no .aspx suffix, along with n, msp and a.
     */
    fun inviteFriends(appUserId: Int) = when (Flavor.flavor) {
        Flavor.onelifegoogle -> "https://fitnessportal.example/metrocontactforms.aspx?f=summitinviteafriend"
        else -> "https://fitnessportal.example/MobileGuest?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId"
    }

    /**
     * The parameter order here is organization id first, then user id, which is the reverse of
     * most builders in this object, so callers must pass them in this order.
     */
    fun challenges(favoriteOrganizationID: Int, appUserId: Int) =
        "https://fitnessportal.example/MobileMissions.aspx?n=${BuildConfig.NETWORK_ID}&c=$favoriteOrganizationID&a=$appUserId"

    fun nikeSleep(): String = "https://sleep.fitnessportal.example"

    fun missions(): String = "https://missions.fitnessportal.example"

    fun faq(): String = "https://fitnessportal.example/MobileFAQsMetro.aspx"
    /**
     * The endpoint becomes the page name. For example, department(3, 7, 42) gives
     * mobileclasses.aspx?n=<network>&msp=1&a=42&d=3&c=7, and passing endpoint = "x" would target
     * x.aspx with the same query.
     */
    fun department(
        departmentID: Int,
        favoriteOrgID: Int,
        appUserId: Int,
        endpoint: String = "mobileclasses",
    ) =
        "https://fitnessportal.example/$endpoint.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&d=$departmentID&c=$favoriteOrgID"


    /**
     * The index is a position, not a department id: 0, 1 and 2 give d=1, d=2 and d=3. Indexes 3
     * and 4 both send d=5, but 3 opens the racquet sports page. Indexes 5 and 6 replace d with
     * nc=56 and ns=8. Any index outside 0..6 returns an empty string.
     */
    fun departmentSh(index: Int, appUserId: Int, favoriteOrgID: Int): String {
        return when (index) {
            0 -> "https://fitnessportal.example/mobileclasses.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&d=1&c=$favoriteOrgID"
            1 -> "https://fitnessportal.example/mobileclasses.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&d=2&c=$favoriteOrgID"
            2 -> "https://fitnessportal.example/mobileclasses.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&d=3&c=$favoriteOrgID"
            3 -> "https://fitnessportal.example/MobileRacquetSportsMetro.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&d=5&c=$favoriteOrgID"
            4 -> "https://fitnessportal.example/mobileclasses.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&d=5&c=$favoriteOrgID"
            5 -> "https://fitnessportal.example/mobileclasses.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&nc=56&c=$favoriteOrgID"
            6 -> "https://fitnessportal.example/mobileclasses.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&ns=8&c=$favoriteOrgID"
            else -> ""
        }
    }

    /**
     * Ids 2, 4 and 5 each open their own page with ismobile=1 and no d parameter. Any other id
     * uses the classes page with d set to that id. For example, departmentOntario(3, 42, 7) gives
     * mobileclasses.aspx?...&a=42&d=3&c=7.
     */
    fun departmentOntario(departmentID: Int, appUserId: Int, favoriteOrgID: Int): String {
        return when (departmentID) {
            2 -> "https://fitnessportal.example/ProgramsMetro.aspx?n=${BuildConfig.NETWORK_ID}&&a=$appUserId&c=$favoriteOrgID&ismobile=1"
            4 -> "https://fitnessportal.example/MobileTennisLakeview.aspx?n=${BuildConfig.NETWORK_ID}&a=$appUserId&c=$favoriteOrgID&ismobile=1"
            5 -> "https://fitnessportal.example/MobileSquashLakeview.aspx?n=${BuildConfig.NETWORK_ID}&a=$appUserId&c=$favoriteOrgID&ismobile=1"
            else -> "https://fitnessportal.example/mobileclasses.aspx?n=${BuildConfig.NETWORK_ID}&msp=1&a=$appUserId&d=$departmentID&c=$favoriteOrgID"
        }
    }

    /**
     * This address is fixed on a different host and carries no user, organization or network
     * values.
     */
    fun campRegistration(): String {
        return "https://hnd-p-ols.spectrumng.net/lakeviewclub/Members/Camp/CampCategories.aspx?isKiosk=False&pname=LVC+Camps&pid=CMP,0"
    }
}
