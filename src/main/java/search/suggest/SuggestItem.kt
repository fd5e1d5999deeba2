package search.suggest

/** One setup or teardown row of a legacy SQL action's suggest request. */
interface SuggestItem
