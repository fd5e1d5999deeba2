package tabs

// The zero page's news tab listener: PropertyBuffer's five-slot form (adapter, card, provider icon, FAB, pager).
typealias TabSelectListener = app.zennorex.PropertyBuffer
