package app.core

/**
 * A database query as SQLite takes it: the where-clause, the order of the rows and the most rows
 * to return (a number, as text). A null part is left out of the query.
 */
data class QueryParams(
    val selection: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
