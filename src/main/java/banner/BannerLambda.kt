package banner

import listener.OnCarouseReadyListener
import listener.OnCarouseShowListener
import listener.OnUserPageChangeListener

/** The zero page banner's listeners: user page change (12), carousel shown (10), carousel ready (11). */
class BannerLambda(val kind: Int) : OnUserPageChangeListener, OnCarouseShowListener, OnCarouseReadyListener
