// Room's pooled query as the app names it (room-runtime 2.6.1 calls it RoomSQLiteQuery.acquire(sql, count)).
package androidx.room;

public final class X_2 {
    private X_2() {
    }

    public static RoomSQLiteQuery a(int argumentCount, String query) {
        return RoomSQLiteQuery.acquire(query, argumentCount);
    }
}
