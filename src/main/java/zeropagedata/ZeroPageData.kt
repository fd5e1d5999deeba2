package zeropagedata

import com.mi.appfinder.common.bean.FinderContainer

/** The containers one zero-page ad load returned. */
class ZeroPageData(@JvmField val containers: List<FinderContainer?>?)
