/*
 * Checks an annual license code of the form "FM2.<payload>.<signature>" and returns its expiry
 * date, or null if any check fails. The payload is URL-safe, unpadded Base64 JSON. The signature
 * is checked with SHA256withRSA against the embedded key. runCatching turns every failed require
 * and every decode, parse or crypto exception into null, so callers never see an exception.
 */
package com.example.fuelmanager

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.LocalDate
import org.json.JSONObject

object TrialLicenseVerifier {
    /**
     * X.509 SubjectPublicKeyInfo bytes in standard Base64, decoded with DEFAULT flags rather than
     * URL-safe ones.
     */
    private const val PUBLIC_KEY_SPKI_B64 =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WbTrpnONYO0TpCcC9UmCAuAvE6JTKz38PdCcch+p3A5+Oe855044DoXHRlnvrLFK3IgNA5aoSUsuhr1ARRVNPN46tNeO4hEHKIAdngpSnxyTjgG0UxkMefT0Q8rfs9u64y9ht6F8y1usb9TxafcRnnM3wtzPEtFUAlQihO4ZK9RPuLIqwsOb/RdwqmQq0IGCKVHs8pR+6QI2ArZyPtGivcgo84PM/n5SQVPd5PBiGZOXsJXzdEcjKzImNq/saXcbVlMSEZGw1HBdHxpQn8HKu2WQ61pT9bMo2IEqjUCaCk7uKdt2yT1bopdNNYAYDV/Pwcmjnuhqe2yazn5vYyXKQIDAQAB"

    fun verifyAnnualCode(code: String): LocalDate? {
        return runCatching {
            val parts = code.split('.')
            // Any extra dot splits the code into more than three parts, so it is rejected.
            require(parts.size == 3 && parts[0] == "FM2")

            val payloadBytes = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val signatureBytes = Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val json = JSONObject(String(payloadBytes, Charsets.UTF_8))

            // A missing "v" reads as 0 and fails, so only version 2 payloads pass.
            require(json.optInt("v") == 2)
            require(json.optString("lic") == "annual")
            // getString throws when "until" is absent, and parse needs an ISO local date, so
            // either case yields null.
            val until = LocalDate.parse(json.getString("until"))

            val publicKey = KeyFactory.getInstance("RSA").generatePublic(
                X509EncodedKeySpec(Base64.decode(PUBLIC_KEY_SPKI_B64, Base64.DEFAULT))
            )
            val verifier = Signature.getInstance("SHA256withRSA")
            verifier.initVerify(publicKey)
            // The signature covers the decoded payload bytes, not their Base64 text.
            verifier.update(payloadBytes)
            require(verifier.verify(signatureBytes))

            // The date is returned without being compared to today, so the caller decides whether
            // it has expired.
            until
        }.getOrNull()
    }
}
