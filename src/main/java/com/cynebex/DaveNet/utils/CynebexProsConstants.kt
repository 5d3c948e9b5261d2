/*
 * Collects the fixed strings the app matches against WebView URLs, scan message prefixes, share
 * text and the Android user agent, all held by one singleton object. Most entries are fragments
 * rather than full URLs, so they suit contains, startsWith or endsWith checks and concatenation.
 * Two barcode field entries are mutable vars, so they can be reassigned at runtime, unlike the
 * const entries.
 */
package com.cynebex.DaveNet.utils

object CynebexProsConstants {
    const val DOT_NET_PAGES_URL_START = "https://apps."
    const val SPDOCS_URL = "https://spdocs."
    const val MOBILE_WARRANTY = "/Mobile/Warranty/"
    const val LOGIN_START_URL = "https://login.microsoftonline.com/"
    const val USER_EMAIL_ID = "userEmailId"
    const val SIGN_IN_START_URL = "_Signup_Signin_SAML_KMSI/api/CombinedSigninAndSignup/"
    const val EMP_LOGIN_URL =
        "_Signup_Signin_SAML_KMSI/api/CombinedSigninAndSignup/unified?social=ExternalTenantExchange&csrf_token"
    const val APP_KMSI_SSO_LOGIN_URL = "_APP_KMSI/samlp/sso/login"
    const val SAML_KMSI_SSO_LOGIN_URL = "_Signup_Signin_SAML_KMSI/samlp/sso/login"

    const val BILL_TRUST_URL = "quicklaunch/billtrust"

    const val TIMEOUT_SUFFIX = "/timeout"

    const val LOGIN_SUCCESS_URL = "/samlsinglesignon/saml/SSO"

    /**
     * MANUAL_LOGOUT_KEY is a prefix of this value and LOGOUT_URL_KEY is its tail, so a contains
     * check on either one also matches this local logout URL.
     */
    const val LOCAL_LOGOUT_URL = "samlsinglesignon/saml/logout?local=true"

    const val SINGLE_SIGN_ON_URL = "samlsinglesignon/saml"

    const val MOBILE_REPAIR_PARTS = "/mobile/repairpartssearch/"
    const val HVAC_REPAIR_PARTS = "hvac-repair-part-finder"

    const val PDF_SUFFIX = ".pdf"
    const val SELF_ASSERTED_CONFIRMED = "SelfAsserted/confirmed?"
    const val SELF_ASSERTED_CANCELLED = "/SelfAsserted/cancelled?"
    /**
     * Same idp parameter as the next constant; this one starts with ? to begin a query string, and
     * the next starts with & to append to an existing one.
     */
    const val SAML_APP_KMSI_URL = "?idp=B2C_1A_signup_signin_SAML_APP_KMSI"
    const val AND_SAML_APP_KMSI_URL = "&idp=B2C_1A_signup_signin_SAML_APP_KMSI"
    const val BEHAVIOUR_INSIGHTS_URL =
        "behaviorinsights.com/auth/realms/lennoxsbx/login-actions"

    const val LOGIN_USERNAME_URL = "/oauth2/v2.0/authorize?client_id"
    const val LOGIN_END_URL = "/login"
    /**
     * Equals SINGLE_SIGN_ON_URL followed by "/" and SAML_APP_KMSI_URL.
     */
    const val KMSIURL = "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI"
    /**
     * The scan prefixes SCAN, SCAN_STEM_EQUIP, OEM_SCAN and PDP_SCAN each end in a colon, and none
     * starts with another's full text, so a startsWith test on one never matches a message meant
     * for another.
     */
    const val SCAN = "scan:"
    const val SCAN_STEM_EQUIP = "scan_stem_equip:"
    const val SAML_SINGLE_SIGN_ON_TEXT = "/samlsinglesignon/"
    const val SAML_SINGLE_SIGN_ON_END_URL = ".com/samlsinglesignon/"

    const val REGISTRATION_KEY = "/registration"
    const val LOGOUT_URL_KEY = "/logout?local=true"
    const val MANUAL_LOGOUT_KEY = "samlsinglesignon/saml/logout"

    const val androidUserAgent = "DaveNet_Mobile_for_Android"
    /**
     * Format string with two %s slots, for example String.format(messagebody, u, u) yields a
     * paragraph holding a link whose href and text are both u.
     */
    const val messagebody = "<p><a href=\"%s\">%s</a></p>"

    /**
     * The href holds the literal text DocumentUrl, not a %s slot, so String.format leaves it
     * unchanged.
     */
    const val messageBody1 =
        "<html><body><a href='DocumentUrl'>Click here</a></body></html>"

    const val messageSubject = "Document From CynebexPROs"
    const val OEM_REPAIR_PARTS = "oem-repair-parts"
    const val INSTALLATION_REPORT_URL = "InstallationReportExternal"
    const val MJ8_REPORT = "/mj8-report.html?"
    const val MY_LEARNING_URL = "/my-learning-launch"

    const val encryptkey = "ENCRYPTION_KEY_PLACEHOLDER"

    /**
     * This value is a prefix of REMEMBER_ME_TRUE_URL, so a contains check on it also matches the
     * =true form.
     */
    const val REMEMBER_ME_URL= "/confirmed?rememberMe"
    const val REMEMBER_ME_TRUE_URL= "/confirmed?rememberMe=true"

    /**
     * These element ids are vars, so they keep whatever value was last assigned for as long as the
     * process lives.
     */
    var BarcodeScanOculusSerCurrID = "edit-lead_installed-equipment-serial0"
    var BarcodeScanOculusCatCUrrID = "edit-lead_installed-equipment-catalog0"

    const val WARRANTY = "warranty"

    const val CONTACT_US_KEY = "/partner-resources/support"

    const val OEM_SCAN = "scanoem:"
    const val PDP_SCAN = "scansn_pdp:"

    const val PROPOSAL_TOOL_URL = "proposal-tool/lead/download/"

    const val DOWNLOAD_TEMPLATE_URL = "my-lists/downloadTemplate"

    const val DOWNLOAD_RGA = "/ordhistory/downloadRGA?"
}
