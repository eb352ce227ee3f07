package `in`.beltenex.muetubepre.database.equalizer

/**
 * Holds a title, an icon and five band levels; every band of a new preset starts at 0.
 */
data class EqualizerEntityModel(
	var equalizer_preset_title: String = "",
	var equalizer_preset_icon: String = "",
	var equalizer_preset_band_1: Int = 0,
	var equalizer_preset_band_2: Int = 0,
	var equalizer_preset_band_3: Int = 0,
	var equalizer_preset_band_4: Int = 0,
	var equalizer_preset_band_5: Int = 0
)
