// Stand-in for Google Cast (not served by any registry): only what CastManager calls, plus
// startSession, through which a test or the start connects a stand-in TV.
package com.google.android.gms.cast.framework

/** Keeps the registered listeners and the current session, and tells the listeners of changes. */
class SessionManager internal constructor() {
    private val listeners = mutableListOf<SessionManagerListener<CastSession>>()

    var currentCastSession: CastSession? = null
        private set

    /**
     * sessionClass is ignored here, while Cast uses it to deliver only sessions of that class to
     * the listener.
     */
    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        if (listener !in listeners) listeners.add(listener)
    }

    /** Connects session as the current one (ending any other first) and reports it started. */
    fun startSession(session: CastSession) {
        endCurrentSession(false)
        listeners.forEach { it.onSessionStarting(session) }
        session.isConnected = true
        currentCastSession = session
        listeners.forEach { it.onSessionStarted(session, session.hashCode().toString()) }
    }

    /**
     * stopCasting is ignored here, while Cast also stops the receiver app when it is true.
     */
    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        listeners.forEach { it.onSessionEnding(session) }
        session.isConnected = false
        currentCastSession = null
        listeners.forEach { it.onSessionEnded(session, 0) }
    }
}
