/*
 * Holds a single nullable, mutable file URI string as a data class.
 */
package com.mi.ai.search.business.imageSearch.model

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class UploadData(var fileUri: String?)
