/*
 * Holds a value, a primary clause and an optional secondary clause fixed at construction, plus a
 * result clause taken once from SelectKt.c() when the object is created; each getter returns its
 * stored item unchanged.
 */
package app.core

import kotlinx.coroutines.selects.SelectKt

class SelectState(
    private val value: Any,
    private val primaryClause: TrueClause,
    private val secondaryClause: TrueClause? = null
) : SelectOptions {

    private val resultClause: TrueClause = SelectKt.c()

    override fun getPrimaryClause(): TrueClause = primaryClause

    override fun getValue(): Any = value

    override fun getSecondaryClause(): TrueClause? = secondaryClause

    override fun getResultClause(): TrueClause = resultClause
}
