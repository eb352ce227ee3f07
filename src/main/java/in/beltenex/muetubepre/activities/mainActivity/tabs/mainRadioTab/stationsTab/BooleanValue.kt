package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

/** A Boolean that can be changed where it is shared (FalseBooleanInitializer makes one holding false). */
class BooleanValue(var value: Boolean)
