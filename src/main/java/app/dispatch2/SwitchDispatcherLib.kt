package app.dispatch2

/**
 * The Branch SDK request-pipeline role of SwitchDispatcher (kinds 6 to 10
 * and the rest pick a pipeline step); nothing creates those kinds and the tree holds no pipeline of that
 * shape. Kept here whole, left out of the build.
 */
class SwitchDispatcherLib(val kind: Int) :
    io.branch.search.internal.transport.m_2 {

    override fun d(
        requestState: io.branch.search.internal.H_2,
        searchContext: io.branch.search.internal.f_2,
        networkClient: io.branch.search.internal.network.a,
        database: io.branch.search.internal.sqlite.n_2,
        transport: io.branch.search.internal.transport.d_2
    ) = when (kind) {
        // Only kinds 6 to 10 pick a specific handler; any other kind uses g.
        6 -> io.branch.search.internal.transport.m_2.b(requestState, searchContext, networkClient, database, transport)
        7 -> io.branch.search.internal.transport.m_2.f(requestState, searchContext, networkClient, database, transport)
        8 -> io.branch.search.internal.transport.m_2.a(requestState, searchContext, networkClient, database, transport)
        9 -> io.branch.search.internal.transport.m_2.e(requestState, searchContext, networkClient, database, transport)
        10 -> io.branch.search.internal.transport.m_2.c(requestState, searchContext, networkClient, database, transport)
        else -> io.branch.search.internal.transport.m_2.g(requestState, searchContext, networkClient, database, transport)
    }
}
