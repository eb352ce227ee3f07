package `in`.beltenex.muetubepre.activities.mainActivity

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher activity: hosts the main tabs, the players, the bottom controls and the drawers.
 */
class MainActivity : AppCompatActivity()
