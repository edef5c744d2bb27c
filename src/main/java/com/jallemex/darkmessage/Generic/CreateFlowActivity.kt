/*
 * Lets a signed-in user compose a "flow" post with a title, text with @mentions, up to five photos
 * and one video, and saves it to Firebase Realtime Database and Storage. onCreate sets up
 * Firebase, the image loader and the avatar, but the views are only wired once a sticky EventBus
 * CategoryInfo event supplies the category, privacy and password. Tapping a media slot asks for
 * permissions through Dexter and then opens a picker. onActivityResult marks the chosen slot's
 * view with contentDescription "selected" and stores its path in the view's tag, which
 * collectPhotos and collectVideos later read back. createFlow writes the post and its index
 * entries, uploads the photos and hands any video to AppUtils.compressVideo, and a shared progress
 * dialog stays up until the work finishes and RootActivity is shown.
 */
package com.jallemex.darkmessage.Generic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.hendraanggrian.widget.Mention
import com.hendraanggrian.widget.MentionAdapter
import com.hendraanggrian.widget.SocialAutoCompleteTextView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mikhaellopez.circularimageview.CircularImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.jallemex.darkmessage.Home.RootActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.model.Flow
import com.jallemex.darkmessage.model.UserInfo
import com.jallemex.darkmessage.utils.AppState
import com.jallemex.darkmessage.utils.EventModels
import com.jallemex.darkmessage.utils.ImageLoaderConfig
import com.jallemex.darkmessage.utils.AppUtils
import kotlinx.android.synthetic.main.activity_create_flow.*
import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.ArrayList
import java.util.HashMap

class CreateFlowActivity : AppCompatActivity() {

    /**
     * Slot targeted by the most recent pick: 1 to 5 are the photo slots and 6 is the video slot.
     * pickMedia sets it and onActivityResult reads it to decide which view receives the result.
     */
    private var selectedImageIndex: Int = 0
    /**
     * Set only by getFlowDetails. setupViews and createFlow read it, so using it before the sticky
     * event arrives throws UninitializedPropertyAccessException.
     */
    lateinit var category: String
    lateinit var mAuth: FirebaseAuth
    lateinit var mUser: FirebaseUser
    lateinit var mDatabaseRef: DatabaseReference
    lateinit var mStorageReference: StorageReference
    /**
     * Both come from the CategoryInfo event and are written into the post record as they are, null
     * included.
     */
    private var privacy: Int? = null
    private var password: String? = null

    /**
     * Turns a slot view id into a slot number (photos 1 to 5, video 6) and passes it to
     * requestMedia. Clicks on any other view return without doing anything.
     */
    private val photoClickListener = View.OnClickListener { view ->
        val id = when(view.id) {
            R.id.selectedPhoto1 -> 1
            R.id.selectedPhoto2 -> 2
            R.id.selectedPhoto3 -> 3
            R.id.selectedPhoto4 -> 4
            R.id.selectedPhoto5 -> 5
            R.id.selectedVideo1 -> 6
            else -> return@OnClickListener
        }
        requestMedia(id)
    }

    /**
     * The index is stored before the picker opens because the result arrives later in
     * onActivityResult, which gets no slot number of its own. Slot 6 opens the MP4 video picker,
     * and every other value opens the single-image picker, which scales to 600x600. Both save into
     * a DarkMessage folder on external storage.
     */
    private fun pickMedia(fileIndex: Int) {
        selectedImageIndex = fileIndex
        if(selectedImageIndex == 6) {
            VideoPicker.Builder(this)
                    .mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
                    .directory(Environment.getExternalStorageDirectory().toString() + "/DarkMessage/")
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(true)
                    .build()
        } else {
            ImagePicker.Builder(this)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .directory(Environment.getExternalStorageDirectory().toString() + "/DarkMessage/")
                    .extension(ImagePicker.Extension.JPG)
                    .scale(600, 600)
                    .allowMultipleImages(false)
                    .enableDebuggingMode(true)
                    .build()
        }
    }


    private fun initFirebase() {
        mAuth = FirebaseAuth.getInstance()
        // A signed-in user is required here, because the !! throws if currentUser is null. This
        // runs first in onCreate, so every later database or storage call can use these
        // references.
        mUser = mAuth.currentUser!!
        mDatabaseRef = FirebaseDatabase.getInstance().reference
        mStorageReference = FirebaseStorage.getInstance().reference
    }

    private fun setupMentions() {
        val adapter = MentionAdapter(this)
        val inputContentSocialAutoCompleteTextView: SocialAutoCompleteTextView = findViewById(R.id.inputContentCreateFlow)
        // suggest users whose nickname starts with the typed text
        inputContentSocialAutoCompleteTextView.setMentionTextChangedListener { view, s ->
            mDatabaseRef.child("Users").orderByChild("account_info/nickname").startAt(s).endAt(s + "\uf8ff")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (dataSnapshot.exists()) {
                                adapter.clear()
                                for (user in dataSnapshot.children) {
                                    // The !! calls require every returned user to have
                                    // account_info.nickname, user_info.user_degree and
                                    // user_info.avatar. A user missing any of them throws inside
                                    // this callback.
                                    val authentication = user.getValue(UserAccountPair::class.java)!!
                                    val nickname = authentication.account_info!!.nickname!!
                                    val degree = authentication.user_info!!.user_degree!!
                                    val avatarUrl = AppState.getImageUrl(authentication.user_info!!.avatar!!)
                                    adapter.add(Mention(nickname, AppState.getUserTitle(degree), avatarUrl))
                                }
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
        }
        inputContentSocialAutoCompleteTextView.setMentionAdapter(adapter)
    }

    private fun loadUserInfo() {
        // Reads the current user's user_info once and loads the avatar into the header image,
        // showing a progress bar while it loads.
        val userInfoRef = mDatabaseRef.child("Users").child(mUser.uid).child("user_info")
        userInfoRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val userInfo = dataSnapshot.getValue(UserInfo::class.java)
                val imageLink = AppState.getImageUrl(userInfo!!.avatar!!)

                val avatarIV: CircularImageView = findViewById(R.id.avatarCreateFlow)
                val progressBar: ProgressBar = findViewById(R.id.progressBarCreateFlow)
                ImageLoaderConfig.loadImage(imageLink, avatarIV, progressBar)
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    private fun initImageLoader() {
        // Initialises the global ImageLoader singleton. It must run before the
        // ImageLoaderConfig.loadImage calls in loadUserInfo and onActivityResult.
        val imageLoaderConfiguration = ImageLoaderConfig(this)
        ImageLoader.getInstance().init(imageLoaderConfiguration.build())
    }

    private fun setupViews() {
        // Called only from getFlowDetails, so the category label and all the click handlers exist
        // only after the event has delivered the category.
        setupMentions()
        val categoryTV: TextView = findViewById(R.id.categoryTVCreateFlow)
        categoryTV.text = category

        val backImageButton: ImageView = findViewById(R.id.backImageButtonCreateFlow)
        backImageButton.setOnClickListener { onBackPressed() }

        val selectedPhoto1: ImageView = findViewById(R.id.selectedPhoto1)
        selectedPhoto1.setOnClickListener(photoClickListener)

        val selectedPhoto2: ImageView = findViewById(R.id.selectedPhoto2)
        selectedPhoto2.setOnClickListener(photoClickListener)

        val selectedPhoto3: ImageView = findViewById(R.id.selectedPhoto3)
        selectedPhoto3.setOnClickListener(photoClickListener)

        val selectedPhoto4: ImageView = findViewById(R.id.selectedPhoto4)
        selectedPhoto4.setOnClickListener(photoClickListener)

        val selectedPhoto5: ImageView = findViewById(R.id.selectedPhoto5)
        selectedPhoto5.setOnClickListener(photoClickListener)

        val selectedVideo1: ImageView = findViewById(R.id.selectedVideo1)
        selectedVideo1.setOnClickListener(photoClickListener)

        val inputContentSocialAutoCompleteTextView: SocialAutoCompleteTextView = findViewById(R.id.inputContentCreateFlow)
        // keep the scrolling container from taking touches meant for the text field
        inputContentSocialAutoCompleteTextView.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the touch unconsumed, so the text field still handles it for
            // editing and scrolling.
            false
        }

        val shareFloatButton: FloatingActionButton = findViewById(R.id.shareFloatButton)
        shareFloatButton.setOnClickListener {
            // Both title and content must be non-empty. The text is not trimmed, so a field
            // holding only spaces passes this check.
            if (inputTitleCreateFlow.text.toString().isNotEmpty() && inputContentCreateFlow.text.toString().isNotEmpty()) {
                createFlow()
            } else {
                Toast.makeText(this, "Başlık ve içerik boş bırakılamaz!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Writes the post under Flows/key and, only after that write succeeds, adds the User_Flows,
     * Categories and Flow_Titles entries and starts the photo uploads. When there is no video, the
     * progress dialog is closed either by the last photo's callback or right away when there are
     * no photos. A video is passed on to AppUtils.compressVideo along with the key.
     */
    private fun createFlow() {
        val pbdh = AppUtils.Helpers.ProgressBarDialogHolder
        pbdh.showProgressBar(supportFragmentManager)

        val imageList = collectPhotos()
        val videoList = collectVideos()
        // push() generates a new unique key on the client. The same key is the path segment under
        // Flows, User_Flows, Categories and Flow_Titles, and the Storage folder name.
        val key = mDatabaseRef.child("Flows").push().key!!

        val postInfo = HashMap<String, Any?>()
        postInfo["user_id"] = mUser.uid
        postInfo["flow_id"] = key
        postInfo["category"] = category
        postInfo["title"] = inputTitleCreateFlow.text.toString()
        postInfo["content"] = inputContentCreateFlow.text.toString()
        postInfo["privacy"] = privacy
        postInfo["password"] = password
        // Photo and video lists start as empty strings and are filled in one entry at a time as
        // each upload returns its download URL.
        postInfo["photo_list"] = Flow.PhotoList("", "", "", "", "")
        postInfo["video_list"] = Flow.VideoList("")
        // A server-side placeholder that the database replaces with its own time when the write
        // lands.
        postInfo["shared_date"] = ServerValue.TIMESTAMP

        // interaction information
        postInfo["comment_count"] = 0
        postInfo["last_interaction"] = ServerValue.TIMESTAMP

        // With photos, the index writes and the uploads all wait for the Flows record write to
        // succeed.
        if(imageList.isNotEmpty()) {
            mDatabaseRef.child("Flows").child(key).setValue(postInfo).addOnSuccessListener {
                // add post to user_posts
                mDatabaseRef.child("User_Flows").child(mUser.uid).child(key).setValue(ServerValue.TIMESTAMP)

                // add images to post
                for (index in imageList.indices) {
                    // Files are numbered by position in the collected list, not by slot. For
                    // example, with only slots 2 and 4 filled, they become photo1.jpg and
                    // photo2.jpg.
                    val sRef = mStorageReference.child("Flows/" + key + "/photo" + (index + 1) + ".jpg")
                    val uploadTask = sRef.putFile(imageList[index]).addOnCompleteListener(object : OnCompleteListener<UploadTask.TaskSnapshot> {
                        override fun onComplete(task: Task<UploadTask.TaskSnapshot>) {
                            sRef.downloadUrl.addOnCompleteListener(object : OnCompleteListener<Uri> {
                                override fun onComplete(urlTask: Task<Uri>) {
                                    // The URL lookup runs when the put completes, whether or not
                                    // the put succeeded, so a failure of either step shows up here
                                    // as an unsuccessful urlTask.
                                    if (!urlTask.isSuccessful) { // the upload or its URL lookup failed
                                        pbdh.hideProgressBar(supportFragmentManager)
                                        Toast.makeText(this@CreateFlowActivity, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                    mDatabaseRef.child("Flows").child(key).child("photo_list").child("photo" + (index + 1)).setValue(urlTask.result!!.toString())

                                    // When there is no video, the screen closes once the photo at
                                    // the last index has had its URL written.
                                    if (index == imageList.size - 1 && videoList.isEmpty()) {
                                        pbdh.hideProgressBar(supportFragmentManager)
                                        finishToRoot()
                                    }
                                }
                            })
                        }
                    })
                    // On the first iteration, the dialog's percentage text is made visible and
                    // starts at "%0". The percent sign comes first, matching the progress
                    // listeners.
                    if (index == 0) {
                        val progressValueTV: TextView = pbdh.progressBarDialog.view!!.findViewById(R.id.progressValueTV)
                        progressValueTV.visibility = View.VISIBLE
                        progressValueTV.text = "%0"
                    }
                    // Upload progress is shown only when a video follows, and then only for the
                    // last photo's upload.
                    if(videoList.isNotEmpty()) {
                        if(index == imageList.size-1) {
                            uploadTask.addOnProgressListener(OnProgressListener<UploadTask.TaskSnapshot> { taskSnapshot ->
                                val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                                val progressValueTV: TextView = AppUtils.Helpers.ProgressBarDialogHolder.progressBarDialog.view!!.findViewById(R.id.progressValueTV)
                                progressValueTV.text = "%" + progress.toInt()
                            })
                        }
                    }
                }
                // add post to selected category
                mDatabaseRef.child("Categories").child(category).child(key).setValue(mAuth.currentUser!!.uid).addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Toast.makeText(this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                    } else {
                        // add title & key on flow titles
                        val flowTitle = HashMap<String, Any?>()
                        flowTitle["title"] = inputTitleCreateFlow.text.toString()
                        flowTitle["user_id"] = mUser.uid
                        flowTitle["shared_date"] = ServerValue.TIMESTAMP

                        mDatabaseRef.child("Flow_Titles").child(key).setValue(flowTitle)
                        updatePostSize()
                    }
                }
            }.addOnFailureListener {
                // If the Flows record write fails, nothing else is written or uploaded, and the
                // dialog is closed.
                pbdh.hideProgressBar(supportFragmentManager)
                Toast.makeText(this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
            }
            // With photos but no video, this returns and the upload callbacks close the dialog
            // later. With a video, execution falls through to compression while the photo uploads
            // keep running.
            if (videoList.isEmpty()) {
                return
            }
        }
        else {
            // Without photos, the same database writes happen, minus any Storage work.
            mDatabaseRef.child("Flows").child(key).setValue(postInfo).addOnSuccessListener {
                // add post to user_posts
                mDatabaseRef.child("User_Flows").child(mUser.uid).child(key).setValue(ServerValue.TIMESTAMP)

                // add post to selected category
                mDatabaseRef.child("Categories").child(category).child(key).setValue(mAuth.currentUser!!.uid).addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Toast.makeText(this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                    } else {
                        // add title & key on flow titles
                        val flowTitle = HashMap<String, Any?>()
                        flowTitle["title"] = inputTitleCreateFlow.text.toString()
                        flowTitle["user_id"] = mUser.uid
                        flowTitle["shared_date"] = ServerValue.TIMESTAMP

                        mDatabaseRef.child("Flow_Titles").child(key).setValue(flowTitle)
                        updatePostSize()
                    }
                }
            }

            // With no media at all, the screen closes right after starting the writes, without
            // waiting for them to finish.
            if(videoList.isEmpty()) {
                pbdh.hideProgressBar(supportFragmentManager)
                finishToRoot()
                return
            }
        }
        // Reached only when videoList is non-empty. Index 0 is the only video, and it is passed on
        // together with the post key.
        AppUtils.compressVideo(this, videoList[0], key)
    }

    private fun updatePostSize(){
        // post_size is recounted from the number of children under User_Flows/uid rather than
        // incremented. For example, 7 entries gives post_size 7.
        mDatabaseRef.child("User_Flows").child(mUser.uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mDatabaseRef.child("Users").child(mUser.uid).child("user_info").child("post_size").setValue(dataSnapshot.childrenCount.toInt())
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    private fun collectVideos(): ArrayList<Uri> {
        val videoList = ArrayList<Uri>()

        val selectedVideo1: ImageView = findViewById(R.id.selectedVideo1)
        if(selectedVideo1.contentDescription == "selected"){
            val uriPath = selectedVideo1.tag as String
            videoList.add(Uri.parse(uriPath))
        }
        return videoList
    }

    private fun collectPhotos() : ArrayList<Uri> {
        val imageList = ArrayList<Uri>()
        val imageIdList = intArrayOf(R.id.selectedPhoto1, R.id.selectedPhoto2, R.id.selectedPhoto3, R.id.selectedPhoto4, R.id.selectedPhoto5)

        for (imageId in imageIdList) {
            val image: ImageView = findViewById(imageId)
            if (image.contentDescription == "selected") {
                val uriPath = image.tag as String
                imageList.add(Uri.parse(uriPath))
            }
        }
        return imageList
    }

    override fun onBackPressed() {
        // After the default back handling, finish() is also called explicitly.
        super.onBackPressed()
        finish()
    }

    /**
     *
     * Event Bus
     *
     **/

    @Subscribe(sticky = true)
    internal fun getFlowDetails(comingDetails: EventModels.CategoryInfo) {
        // As a sticky subscriber, this receives an event posted before registration in onStart. It
        // is the only place category is set and the views are wired.
        category = comingDetails.category
        privacy = comingDetails.privacy
        password = comingDetails.password
        setupViews()
    }

    fun requestMedia(fileIndex: Int) {
        // Storage read, storage write and camera permissions are requested together, and the
        // picker opens only if all of them are granted.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
                        // Shows the rationale dialog, which either continues or cancels the
                        // pending permission request depending on the button pressed.
                        android.support.v7.app.AlertDialog.Builder(this@CreateFlowActivity)
                                .setTitle("Kullanıcı izni gerekli!")
                                .setMessage("İstediğiniz görseli seçmek için uygulamaya izin vermeniz gereklidir.")
                                .setPositiveButton("Tamam") { dialog, which -> token?.continuePermissionRequest() }
                                .setNegativeButton("İptal") { dialog, which -> token?.cancelPermissionRequest() }
                                .create()
                                .show()
                    }

                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {

                        // check if all permissions are granted
                        if (report!!.areAllPermissionsGranted()) {
                            pickMedia(fileIndex)
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // When any permission is permanently denied, this offers to open the
                            // app's system settings page. It can show even when some permissions
                            // were granted.
                            android.support.v7.app.AlertDialog.Builder(this@CreateFlowActivity)
                                    .setTitle("Kullanıcı izni gerekli!")
                                    .setMessage("İstediğiniz görseli seçmek için uygulamaya cihaz ayarlarından izin vermeniz gereklidir.")
                                    .setPositiveButton("Ayarlara Git") { dialog, which ->
                                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        // A "package" Uri with this app's package name points the
                                        // settings screen at this app.
                                        val uri = Uri.fromParts("package", packageName, null)
                                        intent.data = uri
                                        startActivity(intent)
                                    }
                                    .setNegativeButton("İptal") { dialog, which -> dialog.cancel() }
                                    .create()
                                    .show()
                        }
                    }
                })
                .check()
    }

    fun uploadVideo(uri: String, postID: String) {
        // uri is a plain filesystem path and is prefixed to form a file Uri. The file is stored as
        // video1.mp4 in the post's folder, its URL is written to video_list/video1, and then the
        // dialog closes and RootActivity opens.
        val path = "file://$uri"
        val file = Uri.parse(path)
        val sRef = mStorageReference.child("Flows/" + postID + "/video1.mp4")
        val uploadTask = sRef.putFile(file)
        uploadTask.addOnCompleteListener(object : OnCompleteListener<UploadTask.TaskSnapshot> {
            override fun onComplete(task: Task<UploadTask.TaskSnapshot>) {
                sRef.downloadUrl.addOnCompleteListener(object : OnCompleteListener<Uri> {
                    override fun onComplete(urlTask: Task<Uri>) {
                        if (!urlTask.isSuccessful) { // the upload or its URL lookup failed
                            AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(supportFragmentManager)
                            Toast.makeText(this@CreateFlowActivity, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                            return
                        }
                        mDatabaseRef.child("Flows").child(postID).child("video_list").child("video1").setValue(urlTask.result!!.toString())

                        AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(supportFragmentManager)

                        finishToRoot()
                    }
                })
            }
        }).addOnProgressListener(OnProgressListener<UploadTask.TaskSnapshot> { taskSnapshot ->
            val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
            // Updates the same percentage text as the photo uploads. For example, 3 of 4 MB shows
            // as "%75".
            val progressValueTV: TextView = AppUtils.Helpers.ProgressBarDialogHolder.progressBarDialog.view!!.findViewById(R.id.progressValueTV)
            progressValueTV.text = "%" + progress.toInt()
        })
    }

    fun finishToRoot() {
        // The three flags clear the existing task, so RootActivity starts as its only activity and
        // this screen goes away along with the cleared task.
        startActivity(Intent(this, RootActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Image results are routed by selectedImageIndex. Any value outside 1 to 5 maps to null
        // and is ignored.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val filesArray = data!!.getStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH)
            val selectedImage: ImageView? = when (selectedImageIndex) {
                1 -> findViewById(R.id.selectedPhoto1)
                2 -> findViewById(R.id.selectedPhoto2)
                3 -> findViewById(R.id.selectedPhoto3)
                4 -> findViewById(R.id.selectedPhoto4)
                5 -> findViewById(R.id.selectedPhoto5)
                else -> null
            }
            if(selectedImage != null) {
                // Only the first path is used, since the image picker was configured for a single
                // image.
                val uri = "file://" + filesArray[0]

                ImageLoaderConfig.loadImage(uri, selectedImage, null)
                selectedImage.contentDescription = "selected"
                selectedImage.tag = "file://${filesArray[0]}"
            }
        }

        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val filesArray = data!!.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH)

            val uri = "file://" + filesArray[0]
            val selectedVideo: ImageView = findViewById(R.id.selectedVideo1)

            ImageLoaderConfig.loadImage(uri, selectedVideo, null)
            selectedVideo.contentDescription = "selected"
            selectedVideo.scaleType = ImageView.ScaleType.CENTER_CROP
            // The video tag is the bare path, which collectVideos parses as-is and passes on to
            // compressVideo.
            selectedVideo.tag = "${filesArray[0]}"
        }
    }


    /**
     *
     * Activity Lifecycle
     *
     **/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_flow)

        // Order matters: the Firebase references must exist before loadUserInfo queries the
        // database, and the image loader before the avatar is loaded.
        initFirebase()
        initImageLoader()
        loadUserInfo()

        inputTitleCreateFlow.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        // Registration in onStart is what makes the sticky CategoryInfo event arrive. It is paired
        // with unregistering in onStop.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // The user's presence is marked offline on every pause and online again on resume.
        AppState.markOffline(this)
    }

    override fun onResume() {
        super.onResume()
        AppState.markOnline(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
