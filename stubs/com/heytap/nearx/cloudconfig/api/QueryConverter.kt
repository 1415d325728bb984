// Stand-in for the vendor cloud-config SDK's (heytap) converter of entity-field queries to column queries.
package com.heytap.nearx.cloudconfig.api

interface QueryConverter {
    fun convertQuery(query: Map<String, String>): Map<String, String>
}
