package in.beltenex.muetubepre.database.genres;

import java.util.Collections;
import java.util.List;

public final class GenreDaoImpl implements GenreDao {
  /**
   * Empty, because the DAO has no queries and so needs no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
