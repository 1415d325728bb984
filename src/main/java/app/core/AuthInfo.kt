package app.core

/** The authentication of a long connection; connections made by the client carry none. */
class AuthInfo
