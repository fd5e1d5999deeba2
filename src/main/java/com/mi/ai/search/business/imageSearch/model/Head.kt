/*
 * Holds a server response header: code, message, server, status, time and version.
 */
package com.mi.ai.search.business.imageSearch.model

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class Head (
    val code: Int,
    val msg: String,
    val server: String,
    val status: Int,
    val time: Long,
    val version: String)
