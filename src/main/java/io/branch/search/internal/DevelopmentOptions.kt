package io.branch.search.internal

/** The development options of an init builder; SearchProxy.init builds one on its no-config path. */
class DevelopmentOptions
