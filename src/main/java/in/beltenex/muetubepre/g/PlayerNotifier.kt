/*
 * Builds and posts the app's system notifications: a media-style player notification whose buttons
 * send commands to MainService, and a download notification that opens the finished file. Every
 * button is a NotificationCompat.Action created once when the class is constructed. Each action
 * wraps a service PendingIntent that carries a command string under the "4il" extra.
 * buildPlayerNotification picks a button layout from which of title, playlist and dj are non-empty
 * and from the slot preferences, then sets compact-view indices on the MediaStyle that point into
 * that same action order, so the two must change together. Channels are created on first use on
 * Android O and later, and callers post the result with showNotification under their own id.
 */
package `in`.beltenex.muetubepre.g

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.service.notification.StatusBarNotification
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.media.app.NotificationCompat.MediaStyle
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.f.normalize
import `in`.beltenex.muetubepre.services.MainService

/**
 * Creating an instance cancels every notification the app currently shows and resolves all button
 * labels once, so the labels follow the language context active at construction and do not change
 * afterwards.
 */
class PlayerNotifier {
  /**
   * Field initializers run in declaration order at construction; each calls a PendingIntent
   * factory below that uses only App.AppContext, so none depends on notificationManager being
   * initialized first.
   */
  private val prevAction =
    NotificationCompat.Action(
      R.drawable.ic_notification_previous,
      App.getLanguageContext().getString(R.string.label_previous),
      previousVideoPendingIntent()
    )
  private val playAction =
    NotificationCompat.Action(
      R.drawable.ic_notification_play,
      App.getLanguageContext().getString(R.string.label_play),
      playPendingIntent()
    )
  private val pauseAction =
    NotificationCompat.Action(
      R.drawable.ic_notification_pause,
      App.getLanguageContext().getString(R.string.label_pause),
      pausePendingIntent()
    )
  private val nextAction =
    NotificationCompat.Action(
      R.drawable.ic_notification_next,
      App.getLanguageContext().getString(R.string.label_next),
      nextVideoPendingIntent()
    )
  private val likeAction =
    NotificationCompat.Action(
      R.drawable.ic_thumb_up_black_24dp,
      App.getLanguageContext().getString(R.string.label_like),
      likePendingIntent()
    )
  private val shareAction =
    NotificationCompat.Action(
      R.drawable.ic_share_black_24dp,
      App.getLanguageContext().getString(R.string.label_share),
      sharePendingIntent()
    )
  private val downloadAction =
    NotificationCompat.Action(
      R.drawable.ic_file_download_black_24dp,
      App.getLanguageContext().getString(R.string.label_download),
      downloadPendingIntent()
    )
  private val addToPlaylistAction =
    NotificationCompat.Action(
      R.drawable.ic_playlist_add_black_24dp,
      App.getLanguageContext().getString(R.string.add_to_playlist),
      addToPlaylistPendingIntent()
    )
  /**
   * Used only in the layout with no title, playlist or dj; it shares killPendingIntent with
   * closeThinAction, so both buttons resolve to the same PendingIntent (request code 822) and
   * differ only in icon.
   */
  private val closeAction = NotificationCompat.Action(
    R.drawable.ic_notification_close,
    App.getLanguageContext().getString(R.string.close_icon_title),
    killPendingIntent()
  )
  private val closeThinAction = NotificationCompat.Action(
    R.drawable.ic_close_black_24dp,
    App.getLanguageContext().getString(R.string.close_icon_title),
    killPendingIntent()
  )
  private val forceCloseAction =
    NotificationCompat.Action(
      R.drawable.ic_notification_close,
      App.getLanguageContext().getString(R.string.close_icon_title),
      forceKillPendingIntent()
    )
  /**
   * Shown while the "irlo3" repeat-one preference is true, so tapping it sends the REPEAT_OFF
   * command; repeatOffAction below is the mirror and sends REPEAT_ON.
   */
  private val repeatOnAction =
    NotificationCompat.Action(
      R.drawable.ic_repeat_one_black_24dp,
      App.getLanguageContext().getString(R.string.label_download),
      repeatOffPendingIntent()
    )
  private val repeatOffAction =
    NotificationCompat.Action(
      R.drawable.ic_repeat_faint_notification_black_24dp,
      App.getLanguageContext().getString(R.string.label_download),
      repeatOnPendingIntent()
    )
  /**
   * Both shuffle actions send the same SHUFFLE command with no target state; only the icon
   * reflects the "islo4" preference read at build time.
   */
  private val shuffleOnAction =
    NotificationCompat.Action(
      R.drawable.ic_shuffle_black_24dp,
      App.getLanguageContext().getString(R.string.label_shuffle),
      shufflePendingIntent()
    )
  private val shuffleOffAction =
    NotificationCompat.Action(
      R.drawable.ic_shuffle_faint_notification_black_24dp,
      App.getLanguageContext().getString(R.string.label_shuffle),
      shufflePendingIntent()
    )

  /**
   * The radio actions use their own commands and request codes, separate from the song actions
   * with the same icons.
   */
  private val radioPrevAction =
    NotificationCompat.Action(
      R.drawable.ic_notification_previous,
      App.getLanguageContext().getString(R.string.label_previous),
      radioPrevPendingIntent()
    )

  private val radioPlayAction =
    NotificationCompat.Action(
      R.mipmap.ic_radio_play,
      App.getLanguageContext().getString(R.string.label_play),
      radioPlayPendingIntent()
    )

  private val radioStopAction =
    NotificationCompat.Action(
      R.mipmap.ic_radio_stop,
      App.getLanguageContext().getString(R.string.label_stop),
      radioStopPendingIntent()
    )

  private val radioNextAction =
    NotificationCompat.Action(
      R.drawable.ic_notification_next,
      App.getLanguageContext().getString(R.string.label_next),
      radioNextPendingIntent()
    )

  private val radioShuffleOffAction =
    NotificationCompat.Action(
      R.drawable.ic_shuffle_faint_notification_black_24dp,
      App.getLanguageContext().getString(R.string.label_shuffle),
      radioShufflePendingIntent()
    )

  /**
   * Only added in the radio-only layout, and only when App.isStandard is true.
   */
  private val downloadRadioAction =
    NotificationCompat.Action(
      R.drawable.ic_file_download_black_24dp,
      App.getLanguageContext().getString(R.string.label_download),
      downloadRadioPendingIntent()
    )

  /**
   * Shared by every post, query and channel check in this class.
   */
  val notificationManager: NotificationManager =
    App.AppContext.getSystemService(
      Context.NOTIFICATION_SERVICE
    ) as NotificationManager

  init {
    // Removes every notification this app has posted, so constructing another PlayerNotifier also
    // clears what an earlier one showed.
    notificationManager.cancelAll()
  }

  fun showNotification(notificationId: Int, notification: Notification) {
    // Posting with an id that is already showing replaces that notification in place, so repeated
    // player builds update one entry instead of stacking.
    notificationManager.notify(notificationId, notification)
  }

  fun isNotificationActive(notificationId: Int): Boolean {
    // activeNotifications needs API 23; below that this always returns false, so callers cannot
    // use it there to tell whether a notification is showing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // A failure to query is treated as having no active notifications, which also yields false.
      val activeNotifiactions = try {
        notificationManager.activeNotifications
      } catch (e: Exception) {
        arrayOf<StatusBarNotification?>()
      }
      for (currentNotification in activeNotifiactions) {
        // Only the id is compared, not the tag, so any notification of this app with that id
        // counts as a match.
        if (currentNotification != null && currentNotification.id == notificationId) {
          return true
        }
      }
    }
    return false
  }

  fun buildPlayerNotification(
    playing: Boolean?, sessionToken: MediaSessionCompat.Token?, title: String,
    playlist: String, artist: String, bitmap: Bitmap?, isRadioPlaying: Boolean?, dj: String?
  ): Notification {
    // The !! operators make a null playing or isRadioPlaying throw NullPointerException here, so
    // callers must pass both as non-null.
    val notificationBuilder = createPlayerBuilder(
      sessionToken,
      playing!!,
      title,
      playlist,
      artist,
      bitmap, isRadioPlaying!!, dj
    )
    return notificationBuilder.build()
  }

  fun buildDownloadNotification(
    title: String,
    subtitle: String,
    uri: Uri
  ): Notification {
    val notificationBuilder = createDownloadBuilder(title, subtitle, uri)
    return notificationBuilder.build()
  }

  private fun createPlayerBuilder(
    sessionToken: MediaSessionCompat.Token?,
    playing: Boolean,
    title: String?,
    playlist: String?,
    artist: String?,
    bitmap: Bitmap?,
    isRadioPlaying: Boolean,
    dj: String?
  ): NotificationCompat.Builder {

    // NotificationChannel exists only from API 26; calling this on every build is harmless because
    // the channel is created only when missing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createPlayerChannel()
    }

    val PLAYER_CHANNEL_ID = "in.beltenex.muetubepre.channel"
    // On versions before O, NotificationCompat ignores the channel id.
    val builder = NotificationCompat.Builder(App.AppContext, PLAYER_CHANNEL_ID)

    //media buttons
    if (title.isNullOrEmpty() && playlist.isNullOrEmpty() && dj.isNullOrEmpty()) {
      // With no title, playlist or dj there is nothing to control, so the only button is close, at
      // index 0.
      try {
        builder.addAction(closeAction)
      } catch (e: Exception) {
      }

    } else {
      // Song and radio both active: previous, play/pause, next, close, then radio play/stop, at
      // indices 0 to 4; the compact list used for this case depends on that order.
      if (!title.isNullOrEmpty() && !dj.isNullOrEmpty()) {
        try {
          builder.addAction(prevAction)
        } catch (e: Exception) {
        }
        // The button does the opposite of the current state: while playing it shows pause, while
        // paused it shows play.
        try {
          builder
            .addAction(if (playing) pauseAction else playAction)
        } catch (e: Exception) {
        }
        try {
          builder
            .addAction(nextAction)
        } catch (e: Exception) {
        }
        try {
          builder
            .addAction(closeThinAction)
        } catch (e: Exception) {
        }
        try {
          builder
            .addAction(if (isRadioPlaying) radioStopAction else radioPlayAction)
        } catch (e: Exception) {
        }
      } else {
        if (!title.isNullOrEmpty()) {
          // Left slot value: 0 close, 1 add to playlist, 2 shuffle, 3 repeat, 4 download or like,
          // 5 like, 6 share; any other value adds nothing, and previous, play/pause and next then
          // start at index 0.
          val leftSlot = Prefs.getInt(App.AppContext, "li43", 0)
          when (leftSlot) {
            0 -> {
              try {
                builder
                  .addAction(closeThinAction)
              } catch (e: Exception) {
              }
            }
            1 -> {
              try {
                builder
                  .addAction(addToPlaylistAction)
              } catch (e: Exception) {
              }
            }
            2 -> {
              // The preference is read on every build, so the icon follows the latest shuffle
              // state each time the notification is rebuilt.
              val isShuffleOn: Boolean = Prefs.getBoolean(App.AppContext, "islo4", false)
              try {
                builder
                  .addAction(if (isShuffleOn) shuffleOnAction else shuffleOffAction)
              } catch (e: Exception) {
              }
            }
            3 -> {
              val isRepeatOne: Boolean =
                Prefs.getBoolean(App.AppContext, "irlo3", false)
              try {
                builder
                  .addAction(if (isRepeatOne) repeatOnAction else repeatOffAction)
              } catch (e: Exception) {
              }
            }
            4 -> {
              // App.isStandard picks download when true and like otherwise, while value 5 always
              // gives like.
              val isStandard = App.isStandard()
              try {
                builder
                  .addAction(if (isStandard) downloadAction else likeAction)
              } catch (e: Exception) {
              }
            }
            5 -> {
              try {
                builder.addAction(likeAction)
              } catch (e: Exception) {
              }
            }
            6 -> {
              try {
                builder.addAction(shareAction)
              } catch (e: Exception) {
              }
            }
            else -> run {
            }
          }
          // Previous, play/pause and next always follow the left slot, so they sit at indices 1 to
          // 3 when a left button was added and 0 to 2 when not.
          try {
            builder.addAction(prevAction)
          } catch (e: Exception) {
          }
          try {
            builder
              .addAction(if (playing) pauseAction else playAction)
          } catch (e: Exception) {
          }
          try {
            builder.addAction(nextAction)
          } catch (e: Exception) {
          }
          // Same value mapping as the left slot but defaulting to 3, the repeat toggle; when both
          // preferences hold the same value the same action appears twice.
          val rightSlot = Prefs.getInt(App.AppContext, "ri43", 3)
          when (rightSlot) {
            0 -> {
              try {
                builder
                  .addAction(closeThinAction)
              } catch (e: Exception) {
              }
            }
            1 -> {
              try {
                builder
                  .addAction(addToPlaylistAction)
              } catch (e: Exception) {
              }
            }
            2 -> {
              val isShuffleOn: Boolean = Prefs.getBoolean(App.AppContext, "islo4", false)
              try {
                builder
                  .addAction(if (isShuffleOn) shuffleOnAction else shuffleOffAction)
              } catch (e: Exception) {
              }
            }
            3 -> {
              val isRepeatOne: Boolean =
                Prefs.getBoolean(App.AppContext, "irlo3", false)
              try {
                builder
                  .addAction(if (isRepeatOne) repeatOnAction else repeatOffAction)
              } catch (e: Exception) {
              }
            }
            4 -> {
              val isStandard = App.isStandard()
              try {
                builder
                  .addAction(if (isStandard) downloadAction else likeAction)
              } catch (e: Exception) {
              }
            }
            5 -> {
              try {
                builder.addAction(likeAction)
              } catch (e: Exception) {
              }
            }
            6 -> {
              try {
                builder.addAction(shareAction)
              } catch (e: Exception) {
              }
            }
            else -> run {
            }
          }
        } else if (!dj.isNullOrEmpty()) {
          // Radio-only layout: shuffle at 0, previous at 1, play/stop at 2, next at 3, and at 4
          // download when App.isStandard is true or close otherwise.
          try {
            builder
              .addAction(radioShuffleOffAction)
          } catch (e: Exception) {
          }
          try {
            builder
              .addAction(radioPrevAction)
          } catch (e: Exception) {
          }
          try {
            builder
              .addAction(if (isRadioPlaying) radioStopAction else radioPlayAction)
          } catch (e: Exception) {
          }
          try {
            builder.addAction(radioNextAction)
          } catch (e: Exception) {
          }
          try {
            builder
              .addAction(
                if (App.isStandard()) downloadRadioAction else closeThinAction
              )
          } catch (e: Exception) {
          }
        }
      }
    }


    //style
    if (sessionToken != null) {
      // The session token links the notification to the media session; compact indices refer to
      // positions in the order the actions were added above.
      val mediaStyle = MediaStyle()
      mediaStyle.setMediaSession(sessionToken)
      // A failure while choosing compact indices is swallowed, and the style is still attached
      // below with whatever indices were set.
      try {
        if (title.isNullOrEmpty() && playlist.isNullOrEmpty()) {
          if (dj.isNullOrEmpty()) {
            // Only the close button exists in this layout, at index 0.
            mediaStyle.setShowActionsInCompactView(0)
          } else {
            // Radio-only layout: the compact order is previous, play/stop, next,
            // download-or-close, then shuffle.
            mediaStyle.setShowActionsInCompactView(1, 2, 3, 4, 0)
          }
        } else {
          if (dj.isNullOrEmpty()) {
            // Song layout: the left slot picked by "li43", when present, is index 0, then previous,
            // play/pause and next, then the right slot when present. A playlist with no title adds
            // no actions, so no compact indices are set for it.
            if (!title.isNullOrEmpty()) {
              // Uses the same keys and defaults as the slot buttons, and 0..6 is exactly the set
              // of values that add a button, so the indices match the actions. With the defaults
              // li43=0 and ri43=3, first is 1 and the list is 1,2,3,4,0: previous, play/pause,
              // next, repeat, close. With li43=9 and ri43=3 it becomes 0,1,2,3.
              val hasLeft = Prefs.getInt(App.AppContext, "li43", 0) in 0..6
              val hasRight = Prefs.getInt(App.AppContext, "ri43", 3) in 0..6
              val first = if (hasLeft) 1 else 0
              mediaStyle.setShowActionsInCompactView(
                *listOfNotNull(
                  first, first + 1, first + 2,
                  if (hasRight) first + 3 else null,
                  if (hasLeft) 0 else null
                ).toIntArray()
              )
            }
          } else {
            // Reached when dj is set together with a title or playlist; in the title-plus-dj
            // layout these are play/pause, close, radio play/stop, previous, next.
            mediaStyle.setShowActionsInCompactView(1, 3, 4, 0, 2)
          }
        }
      } catch (e: Exception) {
      }
      builder.setStyle(mediaStyle)
    } else {
      // Without a session token a plain MediaStyle is used and no compact indices are set.
      builder.setStyle(MediaStyle())
    }

    //extras
    builder.setSmallIcon(R.drawable.ic_muetube_notification_icon)
    // Tapping the notification body brings MainActivity forward instead of acting on playback.
    builder.setContentIntent(mainActivityPendingIntent())
    // The title and artist set here are the defaults; the dj branch below overwrites the text and,
    // when there is no title, the title too.
    builder.setContentTitle(title.normalize())
    builder.setContentText(artist)
    // Neither auto-cancel nor ongoing: tapping does not dismiss the player, but the user can swipe
    // it away.
    builder.setAutoCancel(false)
    // Public visibility shows the full content on the lock screen.
    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    builder.setOngoing(false)
    builder.color = ContextCompat.getColor(App.AppContext, R.color.colorBlack)
    // With a dj, the dj name replaces the artist line and the subtext shows the uppercased DJ mode
    // label.
    if (dj.isNullOrEmpty().not()) {
      builder.setContentText(dj.normalize())
      builder.setSubText(
        App.getLanguageContext().getString(R.string.dj_mode).uppercase().normalize()
      )

      // With no title as well, the dj becomes the title, the current station name becomes the text
      // (empty if the activity, service or station is null), and the subtext shows the radio
      // label.
      if (title.isNullOrEmpty()) {
        builder.setContentTitle(dj.normalize())
        builder.setContentText(
          App.mainActivity?.mainService?.getCurrentStation()?.name.orEmpty()
        )
        builder.setSubText(
          App.getLanguageContext().getString(R.string.radio).uppercase().normalize()
        )
      }
    } else if (playlist.isNullOrEmpty().not()) {
      // The playlist name appears as subtext only when dj is empty.
      builder.setSubText(playlist.normalize())
    }
    // Each call starts a new builder, so without a bitmap the notification has no large icon;
    // nothing from an earlier build carries over.
    if (bitmap != null) {
      builder.setLargeIcon(bitmap)
    }
    return builder
  }

  private fun createDownloadBuilder(
    title: String,
    text: String,
    uri: Uri
  ): NotificationCompat.Builder {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createDownloadChannel()
    }

    val DOWNLOAD_CHANNEL_ID = "in.beltenex.muetubepre.channeldownload"
    val builder = NotificationCompat.Builder(App.AppContext, DOWNLOAD_CHANNEL_ID)
    // Only the first post under a given id alerts, so later updates to the same download
    // notification stay silent.
    builder.setOnlyAlertOnce(true)
    builder.setSmallIcon(R.drawable.ic_file_download_black_24dp)

    // Tapping the notification opens the file at uri in a viewer.
    builder.setContentIntent(
      createOpenFileIntent(
        uri
      )
    )

    builder.setContentTitle(title)
    builder.setContentText(text)

    // Priority applies only before O; from O onward the channel importance in
    // createDownloadChannel governs.
    builder.priority = NotificationCompat.PRIORITY_LOW

    return builder
  }


  private fun createPlayerChannel() {
    // Because creation is skipped once the channel exists, later edits to its name, importance or
    // sound here reach only devices where the channel does not exist yet.
    if (notificationManager.getNotificationChannel(
        "in.beltenex.muetubepre.channel"
      ) == null
    ) {
      val channelName = App.getLanguageContext().getString(R.string.main_player_channel_name)
      val channelDescription =
        App.getLanguageContext().getString(R.string.main_player_channel_description)
      // Low importance with no sound keeps player updates silent.
      val channel = NotificationChannel(
        "in.beltenex.muetubepre.channel",
        channelName,
        NotificationManager.IMPORTANCE_LOW
      )
      channel.description = channelDescription
      channel.setSound(null, null)
      notificationManager.createNotificationChannel(channel)
    }
  }

  private fun createDownloadChannel() {
    if (notificationManager.getNotificationChannel(
        "in.beltenex.muetubepre.channeldownload"
      ) == null
    ) {
      val channelName = App.getLanguageContext().getString(R.string.download_channel_name)
      val channelDescription =
        App.getLanguageContext().getString(R.string.download_channel_description)
      // High importance, but lights and sound are switched off for this channel.
      val channel = NotificationChannel(
        "in.beltenex.muetubepre.channeldownload",
        channelName,
        NotificationManager.IMPORTANCE_HIGH
      )
      channel.description = channelDescription
      channel.enableLights(false)
      channel.setSound(null, null)
      notificationManager.createNotificationChannel(channel)
    }
  }


  fun release() {

  }


  private fun createOpenFileIntent(uri: Uri): PendingIntent {
    // The document's MIME type may be null, and then the intent carries the uri with no type.
    val file = DocumentFile.fromSingleUri(App.AppContext, uri)

    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    // Grants the activity that handles the view request read access to this uri.
    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    try {
      intent.setDataAndType(uri, file?.type)
    } catch (e: Exception) {
    }
    // Request code 502 without FLAG_UPDATE_CURRENT: an existing PendingIntent for the same uri and
    // type is reused unchanged, while a different uri gives a separate one because the data is
    // part of intent matching.
    return PendingIntent.getActivity(App.AppContext, 502, intent, PendingIntent.FLAG_IMMUTABLE)
  }


  fun mainActivityPendingIntent(): PendingIntent {
    val clickIntent = Intent(
      App.AppContext,
      MainActivity::class.java
    )
    // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of starting
    // another.
    clickIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    return PendingIntent.getActivity(App.AppContext, 501, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
  }

  // actions callbacks
  fun playPendingIntent(): PendingIntent {
    // Every command intent targets MainService with no action or data, and extras are ignored when
    // the system matches PendingIntents, so only the distinct request code keeps each command
    // apart; with FLAG_UPDATE_CURRENT a shared code would overwrite the earlier command string.
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_VIDEO_IF_PAUSED"
    )
    // 562 belongs to this command alone; a new command needs a request code not used by any other
    // factory here.
    return PendingIntent.getService(
      App.AppContext,
      562,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun radioPlayPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_RADIO_IF_STOPPED"
    )
    return PendingIntent.getService(
      App.AppContext,
      172,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Also reached from the title-plus-dj layout, whose last button toggles radio playback.
   */
  fun radioStopPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING"
    )
    return PendingIntent.getService(
      App.AppContext,
      122,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun radioNextPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_RADIO"
    )
    return PendingIntent.getService(
      App.AppContext,
      588,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun radioPrevPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_RADIO"
    )
    return PendingIntent.getService(
      App.AppContext,
      523,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * The pause command is shown only while playing is true, through pauseAction.
   */
  fun pausePendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING"
    )
    return PendingIntent.getService(
      App.AppContext,
      593,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun nextVideoPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO"
    )
    return PendingIntent.getService(
      App.AppContext,
      582,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun previousVideoPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_VIDEO"
    )
    return PendingIntent.getService(
      App.AppContext,
      573,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Backs both closeAction and closeThinAction.
   */
  fun killPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_KILL_FROM_NOTIFICATION"
    )
    return PendingIntent.getService(
      App.AppContext,
      822,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun forceKillPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_FORCE_KILL_FROM_NOTIFICATION"
    )
    return PendingIntent.getService(
      App.AppContext,
      833,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Reached from slot value 5, or from value 4 when App.isStandard is false.
   */
  fun likePendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LIKE_FROM_NOTIFICATION"
    )
    return PendingIntent.getService(
      App.AppContext,
      351,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Sent by repeatOffAction, the button shown while repeat-one is off.
   */
  fun repeatOnPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_REPEAT_ON"
    )
    return PendingIntent.getService(
      App.AppContext,
      313,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun repeatOffPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_REPEAT_OFF"
    )
    return PendingIntent.getService(
      App.AppContext,
      328,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Shared by both shuffle actions, so both icons send this single command.
   */
  fun shufflePendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_SHUFFLE"
    )
    return PendingIntent.getService(
      App.AppContext,
      219,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Backs the first button of the radio-only layout.
   */
  fun radioShufflePendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_RADIO_SHUFFLE"
    )
    return PendingIntent.getService(
      App.AppContext,
      128,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Reached from slot value 1 on either side.
   */
  fun addToPlaylistPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_ADD_TO_PLAYLIST_FROM_NOTIFICATION"
    )
    return PendingIntent.getService(
      App.AppContext,
      285,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Reached from slot value 4 when App.isStandard is true.
   */
  fun downloadPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_DOWNLOAD_MP3_FROM_NOTIFICATION"
    )
    return PendingIntent.getService(
      App.AppContext,
      506,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun downloadRadioPendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_DOWNLOAD_RADIO_FROM_NOTIFICATION"
    )
    return PendingIntent.getService(
      App.AppContext,
      266,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Reached from slot value 6 on either side.
   */
  fun sharePendingIntent(): PendingIntent {
    val intent = Intent(App.AppContext, MainService::class.java)
    intent.putExtra(
      "4il",
      "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_SHARE_FROM_NOTIFICATION"
    )
    return PendingIntent.getService(
      App.AppContext,
      356,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }
}
