package imagesearch.ui

/** The image search result page's presenter slot; the page declares one and calls nothing on it. */
class SearchPresenter
