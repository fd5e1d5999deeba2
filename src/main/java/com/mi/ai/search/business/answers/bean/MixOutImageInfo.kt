package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll
import entity.MixOutItem

/**
 * One image of an answer's mixed-out media.
 */
@KeepAll
class MixOutImageInfo : MixOutItem()
