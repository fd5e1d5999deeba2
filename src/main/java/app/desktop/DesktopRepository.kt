package app.desktop

import service.GlobalSearchService

/** The launcher desktop's global search service, registered at the app's start. */
class DesktopRepository : GlobalSearchService
