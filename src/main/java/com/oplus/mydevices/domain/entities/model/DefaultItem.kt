/*
 * Holds an id with a string-to-string map of attributes.
 */
package com.oplus.mydevices.domain.entities.model

data class DefaultItem(
    val id:String,
    val attr: HashMap<String,String>,
    )
