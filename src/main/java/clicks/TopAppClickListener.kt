package clicks

/** The zero page history row's entry click (search or delete): LanguageItemClickListener's history form. */
typealias TopAppClickListener = app.translate.LanguageItemClickListener
