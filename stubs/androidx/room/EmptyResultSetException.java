// Stand-in for androidx.room.EmptyResultSetException of room-rxjava2 (not served by the registry):
// thrown into a Single when its query finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
