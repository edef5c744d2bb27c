/*
 * Gathers the app's shared UI and device helpers in one companion object, so callers use them
 * without creating an instance. Five holder classes each keep one dialog type or the media player
 * in static companion state, so that state is shared by every activity that calls them. Loading
 * and progress dialogs are found again by the fixed tag they were shown with, so hiding works
 * without the caller keeping a reference. The other functions are stateless: they style buttons
 * and avatars, read telephony and connectivity services, check email text and compress a video
 * before handing it to the upload screen.
 */
package com.jallemex.darkmessage.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.util.Patterns
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.jaredrummler.android.device.DeviceName
import com.mikhaellopez.circularimageview.CircularImageView
import com.jallemex.darkmessage.Generic.CreateFlowActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.SystemDialogs.ConnectionErrorDialog
import com.jallemex.darkmessage.SystemDialogs.LoadingDialog
import com.jallemex.darkmessage.SystemDialogs.LoginErrorDialog
import com.jallemex.darkmessage.SystemDialogs.PermissionDialog
import com.jallemex.darkmessage.SystemDialogs.ProgressBarDialog
import com.vincent.videocompressor.VideoCompress
import java.io.File

class AppUtils {

    //Generic helper methods are handled here.
    companion object Helpers {

        //ConnectionErrorDisplay singleton is held here.
        class ConnectionErrorDialogHolder {

            //Single connection error display between activities.
            companion object ConnectionErrorDisplay {
                /**
                 * Builds a new dialog on every call and has no "already showing" check, so each
                 * call adds another dialog under the same tag.
                 */
                fun showConnectionError(supportFragmentManager: FragmentManager) {
                    val dialog = ConnectionErrorDialog()
                    dialog.show(supportFragmentManager, "AddedConnectionErrorDialog")
                    // A non-cancelable dialog is not closed by the back key or by a touch outside
                    // it.
                    dialog.isCancelable = false
                }
            }
        }

        //LoginErrorDisplay singleton is held here.
        class LoginErrorDialogHolder {

            //Single login error display between activities.
            companion object LoginErrorDisplay {
                fun showLoginError(supportFragmentManager: FragmentManager) {
                    val dialog = LoginErrorDialog()
                    dialog.show(supportFragmentManager, "AddedLoginErrorFragment")
                    dialog.isCancelable = false
                }
            }
        }

        //LoadingDialogHolder singleton is held here.
        class LoadingDialogHolder {

            //Our loading dialogs are handled in a single place.
            companion object LoadingDialogController {
                /**
                 * Holds the most recent dialog, but hideLoading finds the dialog by its tag rather
                 * than through this field.
                 */
                lateinit var loadingDialog: LoadingDialog
                /**
                 * Shared by every activity, so one screen can hide a dialog that another screen
                 * showed, provided it passes a fragment manager that holds the tag.
                 */
                var isShowing: Boolean = false

                /**
                 * Calling this twice before hiding creates only one dialog: the second call sees
                 * isShowing true and does nothing.
                 */
                fun showLoading(fragmentManager: FragmentManager) {
                    if (!isShowing) {
                        loadingDialog = LoadingDialog()
                        loadingDialog.isCancelable = false
                        loadingDialog.show(fragmentManager, "AddedLoadingFragment")

                        isShowing = true
                    }
                }

                /**
                 * The flag is cleared even when no fragment with the tag is found, for example if
                 * the given manager is not the one used in showLoading, so the next showLoading
                 * will create a new dialog.
                 */
                fun hideLoading(fragmentManager: FragmentManager) {
                    if (isShowing) {
                        fragmentManager.findFragmentByTag("AddedLoadingFragment")?.let {
                            (it as DialogFragment).dismiss()
                        }
                        isShowing = false
                    }
                }
            }
        }

        //PermissionDialogHolder singleton is held here.
        class PermissionDialogHolder {

            //Our permission dialogs are handled in a single place.
            companion object PermissionDialogController {
                lateinit var permissionDialog: PermissionDialog

                /**
                 * Each call replaces the stored reference with a new dialog, and nothing here
                 * dismisses it.
                 */
                fun showPermissionDialog(fragmentManager: FragmentManager) {
                    permissionDialog = PermissionDialog()
                    permissionDialog.show(fragmentManager, "AddedPermissionDialog")
                    permissionDialog.isCancelable = false
                }
            }
        }

        //ProgressBarDialogHolder singleton is held here.
        class ProgressBarDialogHolder {

            //Our progress bar dialogs are handled in a single place.
            companion object ProgressBarDialogController {
                lateinit var progressBarDialog: ProgressBarDialog

                fun showProgressBar(fragmentManager: FragmentManager) {
                    progressBarDialog = ProgressBarDialog()
                    progressBarDialog.isCancelable = false
                    progressBarDialog.show(fragmentManager, "AddedProgressBarFragment")
                }

                /**
                 * Dismisses whichever dialog is registered under the tag; it does nothing when
                 * none is found, so calling it without showProgressBar first is harmless.
                 */
                fun hideProgressBar(fragmentManager: FragmentManager) {
                    fragmentManager.findFragmentByTag("AddedProgressBarFragment")?.let {
                        (it as DialogFragment).dismiss()
                    }
                }
            }
        }

        //MediaPlayerHolder singleton is held here.
        class MediaPlayerHolder {

            //Our media players are handled in a single place.
            companion object MediaPlayerController {
                /**
                 * Must be set by prepare before play or stop is used, because reading an unset
                 * lateinit property throws.
                 */
                lateinit var mediaPlayer: MediaPlayer
                var isPlaying: Boolean = false

                /**
                 * Replaces the stored player without releasing the old one, so call release first
                 * if a player already exists.
                 */
                fun prepare(context: Context, resourceID: Int) {
                    mediaPlayer = MediaPlayer.create(context, resourceID)
                }

                /**
                 * Marks the player as playing so that a later stop knows it needs to act.
                 */
                fun play() {
                    mediaPlayer.start()
                    isPlaying = true
                }

                /**
                 * After stop and reset the player is idle. Play will not work again until prepare
                 * creates a new player.
                 */
                fun stop() {
                    if (isPlaying) {
                        mediaPlayer.stop()
                        mediaPlayer.reset()

                        isPlaying = false
                    }
                }

                /**
                 * The isInitialized check makes this safe to call before prepare has ever run.
                 */
                fun release() {
                    if (this::mediaPlayer.isInitialized) mediaPlayer.release()
                    isPlaying = false
                }
            }
        }

        /**
         * Returns a fixed fallback text instead of an empty string when the library reports no
         * name.
         */
        fun getDeviceName(): String {
            val deviceName = DeviceName.getDeviceName()

            if (deviceName.isNotEmpty()) {
                return deviceName
            }

            return "Bulunamadı!"
        }

        @SuppressLint("MissingPermission", "HardwareIds")
        fun getSimSerialNumber(context: Context): String? {
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return telephonyManager.simSerialNumber
            } catch (exception: Exception) {
                return "Bulunamadı!" + exception.localizedMessage
            }
        }

        fun setFullscreen(activity: Activity) {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        /**
         * Precondition: activity must be a CreateFlowActivity, because the success callback casts
         * it to that type.
         */
        fun compressVideo(activity: Activity, uri: Uri, postID: String) {
            // The folder is under external storage, so writing here needs storage access. If the
            // folder neither exists nor can be created, nothing is compressed and no callback
            // runs.
            val destinationPath = Environment.getExternalStorageDirectory().absolutePath + "/DarkMessage/videos/"
            val file = File(destinationPath)

            if (file.isDirectory || file.mkdirs()) {
                // Output name comes from the post ID, for example postID "42" gives
                // ".../DarkMessage/videos/vid_42.mp4". A second run with the same ID writes to the
                // same path.
                val resultPath: String = file.path + "/vid_" + postID + ".mp4"

                // Passes uri.path, the path part of the URI, as the source file path to the
                // compressor.
                VideoCompress.compressVideoLow(uri.path, resultPath, object : VideoCompress.CompressListener {
                    // Runs only when compression succeeds, and hands the compressed file and the
                    // same postID to the upload step.
                    override fun onSuccess() {
                        (activity as CreateFlowActivity).uploadVideo(resultPath, postID)
                    }

                    override fun onProgress(percent: Float) {
                    }

                    override fun onStart() {
                    }

                    override fun onFail() {
                    }
                })
            }
        }

        /**
         * Mirrors setSendButtonInactive: background, text colour and enabled state change
         * together.
         */
        fun setSendButtonActive(button: Button, activity: Activity) {
            button.setBackgroundResource(R.drawable.send_button_active)
            button.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite))
            button.isEnabled = true
        }

        /**
         * Online avatars get a 4f border, while offline ones get 2f. Both use a shadow radius of
         * 10f, and only the colours differ.
         */
        fun applyOnlineStyle(currentImageView: CircularImageView, context: Context) {
            currentImageView.setBorderColor(ContextCompat.getColor(context, R.color.online_border_color))
            currentImageView.setBorderWidth(4f)

            currentImageView.addShadow()

            currentImageView.setShadowColor(ContextCompat.getColor(context, R.color.online_shadow_color))
            currentImageView.setShadowRadius(10f)
        }

        /**
         * Uses Android's built-in email pattern, and the whole string must match. Partial matches
         * and empty text return false.
         */
        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        @SuppressLint("MissingPermission", "HardwareIds")
        fun getNetworkOperatorName(context: Context): String? {
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return telephonyManager.networkOperatorName
            } catch (exception: Exception) {
                return "Bulunamadı!" + exception.localizedMessage
            }
        }

        fun hideKeyboard(activity: Activity) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // If no view has focus there is no window token to use, so the function returns early
            // without hiding anything.
            inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: return).windowToken, 0)
        }

        /**
         * Also disables the button, so taps do nothing until setSendButtonActive is called.
         */
        fun setSendButtonInactive(button: Button, activity: Activity) {
            button.setBackgroundResource(R.drawable.send_button_inactive)
            button.setTextColor(ContextCompat.getColor(activity, R.color.openRed))
            button.isEnabled = false
        }

        fun applyOfflineStyle(currentImageView: CircularImageView, context: Context) {
            currentImageView.setBorderColor(ContextCompat.getColor(context, R.color.offline_border_color))
            currentImageView.setBorderWidth(2f)

            currentImageView.addShadow()

            currentImageView.setShadowColor(ContextCompat.getColor(context, R.color.offline_shadow_color))
            currentImageView.setShadowRadius(10f)
        }

        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A network that is still connecting also counts as connected. No active network,
            // which gives null, means false.
            return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting)
        }
    }
}
