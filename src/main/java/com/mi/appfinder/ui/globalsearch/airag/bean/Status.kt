/*
 * Lists the states an AiRagResult can report, kept under these names.
 */
package com.mi.appfinder.ui.globalsearch.airag.bean

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
enum class Status {
    Start,
    Pending,
    Finish,
    Stop,
    Error,
    Timeout,
    Unknown,
    NotFound
}
