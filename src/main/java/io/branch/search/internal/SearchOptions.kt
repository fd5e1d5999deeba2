package io.branch.search.internal

/** The search options of an init builder; SearchProxy.init builds one on its no-config path. */
class SearchOptions
