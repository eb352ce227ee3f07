/*
 * Each call returns a new BooleanValue(false), for use as a default factory.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

internal object FalseBooleanInitializer:Function0<BooleanValue> {
  override fun invoke(): BooleanValue = BooleanValue(false)
}
