/*
 * Supplies the list of automatic migration specs for the database, which is always empty.
 */
package in.beltenex.muetubepre.database.j;

import java.util.Collections;
import java.util.List;

public final class EmptyMigrationSpecs implements DatabaseMarker {
    
    public static List<Class<?>> getAutoMigrationSpecs() {
        return Collections.emptyList();
    }
}
