/*
 * Stand-in server routes of the user agreement area (see StubServer): the current protocol
 * version, the marketing agreement a user still has to answer, and the answers given.
 */
package server

/** The agreement versions and the users' marketing answers; tests may raise the version. */
object UAState {
    @Volatile
    var major = 1

    @Volatile
    var minimum = 0

    const val MARKETING_ID = 1L
    const val MARKETING_VERSION = 1

    /** Marketing answers by uid: "ACCEPT" or "DENY" for MARKETING_ID at MARKETING_VERSION. */
    val marketingAnswers = LinkedHashMap<String, String>()

    fun reset() {
        major = 1
        minimum = 0
        synchronized(marketingAnswers) { marketingAnswers.clear() }
    }
}

fun registerUARoutes(server: StubServer) {
    server.routes["/combo/uaProtocolVersion"] = { _ ->
        StubServer.ok(mapOf("major" to UAState.major, "minimum" to UAState.minimum))
    }
    server.routes["/combo/uaMarketingAgreementInfo"] = { call ->
        val uid = call.str("uid")
        if (uid.isNullOrEmpty() || call.str("token").isNullOrEmpty()) {
            StubServer.fail(-100, "uid and token are required")
        } else {
            val answered = synchronized(UAState.marketingAnswers) { UAState.marketingAnswers.containsKey(uid) }
            val agreements = if (answered) emptyList() else listOf(
                mapOf(
                    "agreement_id" to UAState.MARKETING_ID,
                    "agreement_version" to UAState.MARKETING_VERSION,
                    "reason" to "NEW_AGREEMENT",
                    "url" to "http://127.0.0.1:${StubServer.PORT}/combo/marketingAgreement"
                )
            )
            StubServer.ok(mapOf("agreements" to agreements))
        }
    }
    server.routes["/combo/uaOperateAgreement"] = { call ->
        val uid = call.str("uid")
        val operation = call.str("operation")
        if (uid.isNullOrEmpty() || call.str("token").isNullOrEmpty() || operation !in setOf("ACCEPT", "DENY")) {
            StubServer.fail(-100, "uid, token and operation ACCEPT or DENY are required")
        } else if (call.str("agreement_id") != UAState.MARKETING_ID.toString()) {
            StubServer.fail(-101, "no such agreement")
        } else {
            synchronized(UAState.marketingAnswers) { UAState.marketingAnswers[uid!!] = operation!! }
            StubServer.ok(null)
        }
    }
}
