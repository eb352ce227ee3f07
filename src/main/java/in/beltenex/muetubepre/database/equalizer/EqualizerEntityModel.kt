/*
 * A titled equalizer preset with an icon and five integer band values.
 */
package `in`.beltenex.muetubepre.database.equalizer

data class EqualizerPreset(
	var title: String = "",
	var icon: String = "",
	var band1: Int = 0,
	var band2: Int = 0,
	var band3: Int = 0,
	var band4: Int = 0,
	var band5: Int = 0
)
