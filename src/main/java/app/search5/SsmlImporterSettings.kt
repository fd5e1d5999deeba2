package app.search5

/**
 * The importer's settings part (SsmlImporter.settings): ContactActionsRepository.create hands one
 * to the importer; nothing reads from it yet.
 */
class SsmlImporterSettings
