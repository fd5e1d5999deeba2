package app.search7

/** The toggle items SearchSession resolves, under the name its resolve functions use. */
typealias SearchItem = ToggleItem
