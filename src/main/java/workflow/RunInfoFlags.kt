package workflow

import app.overlay.SearchUtils

/** Whether a workflow's output asks for its run info to be recorded (SearchUtils.isRecordRunInfo). */
val Any?.isRecordRunInfo: Boolean
    get() = SearchUtils.isRecordRunInfo(this)
