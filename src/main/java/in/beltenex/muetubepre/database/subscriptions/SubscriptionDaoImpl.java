package in.beltenex.muetubepre.database.subscriptions;

import java.util.Collections;
import java.util.List;

public final class SubscriptionDaoImpl implements SubscriptionDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
