package news

/**
 * The zero page, as the news channels' manager holds it.
 */
interface ZeroPageView
