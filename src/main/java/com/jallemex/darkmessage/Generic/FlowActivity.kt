/*
 * Shows one flow post with its author's header, photos, video and a live comment list, and lets
 * the viewer follow, archive, reflow, report and comment on it, or delete it when they are its
 * author. The activity waits for a sticky EventBus UserFlowKey holding the author id, flow id and
 * category. The first delivery stores them in the latest* fields, then wires the comment list, the
 * click listeners and the comment query; firstLoad makes later deliveries do nothing. Flow data
 * comes from a persistent value listener on Flows/<flowId> that re-reads the author's Users record
 * and refills the header each time the flow changes. Comments come from a child listener that
 * keeps allComment, the list shared with CommentAdapter, in step, and onDestroy detaches both
 * listeners.
 */
package com.jallemex.darkmessage.Generic

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.hendraanggrian.widget.Mention
import com.hendraanggrian.widget.MentionAdapter
import com.hendraanggrian.widget.SocialAutoCompleteTextView
import com.hendraanggrian.widget.SocialTextView
import com.mikhaellopez.circularimageview.CircularImageView
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.Home.RootActivity
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.model.Comment
import com.jallemex.darkmessage.model.Flow
import com.jallemex.darkmessage.utils.AppState
import com.jallemex.darkmessage.utils.AppUtils
import com.jallemex.darkmessage.utils.CommentAdapter
import com.jallemex.darkmessage.utils.EventModels
import com.jallemex.darkmessage.utils.ImageLoaderConfig
import com.jallemex.darkmessage.utils.NotificationHelper
import com.jallemex.darkmessage.utils.PhotoAdapter
import com.jallemex.darkmessage.utils.TimeFormatter
import com.shashank.sony.fancygifdialoglib.FancyGifDialog
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener
import com.varunest.sparkbutton.SparkButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * onCreate must run before onStart registers with EventBus, because the sticky subscriber fires
 * during registration and uses mAuth and mDatabaseRef. Every lateinit latest* field and
 * commentRecyclerAdapter stays unset until that subscriber's first delivery.
 */
class FlowActivity : AppCompatActivity() {

    /**
     * currentUser is dereferenced with !! throughout the activity, so every path here expects a
     * signed-in user.
     */
    lateinit var mAuth : FirebaseAuth
    lateinit var mDatabaseRef : DatabaseReference
    /**
     * Points at Comments/<flowId>. It is set only in attachCommentListener and read again in
     * onDestroy to detach commentListener from the same query.
     */
    lateinit var mCommentRef : DatabaseReference
    /**
     * Root of Firebase Storage; the flow's media files are addressed under Flows/<flowId>/ when
     * the flow is deleted.
     */
    lateinit var mStorageRef : StorageReference

    /**
     * Uid of the flow's author, not of the viewer. It is compared with the signed-in uid to decide
     * which owner-only buttons show and which profile screen opens.
     */
    lateinit var latestUserId : String
    lateinit var latestFlowId : String
    /**
     * Only the delete action reads this, to remove the flow's entry under Categories/<category>.
     */
    lateinit var latestCategory : String
    /**
     * This is the same list instance handed to CommentAdapter, so each insert or removal here is
     * paired with a notify call on the adapter.
     */
    lateinit var allComment : ArrayList<Comment>
    lateinit var commentRecyclerAdapter : CommentAdapter

    /**
     * Guards getUserAndFlowId: a sticky event is delivered again on every EventBus registration,
     * that is on every onStart, and only the first delivery may set up listeners.
     */
    private var firstLoad = true
    private var flowListener : ValueEventListener? = null // follows the flow record until the screen is destroyed
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flow)
        // The image loader is initialised before any ImageLoaderConfig.loadImage call made by the
        // Firebase callbacks.
        initImageLoader()

        // Initialize Firebase
        mAuth = FirebaseAuth.getInstance()
        mDatabaseRef = FirebaseDatabase.getInstance().reference
        mStorageRef = FirebaseStorage.getInstance().reference

        // Initialize comment list
        allComment = ArrayList<Comment>()

        firstLoad = true
    }

    /**
     * Builds the app's loader settings from this activity and initialises the shared Universal
     * Image Loader instance that the avatar, cover and comment images are loaded through.
     */
    private fun initImageLoader() {
        val imageLoaderConfig = ImageLoaderConfig(this@FlowActivity)
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init( imageLoaderConfig.build() )
    }

    /**
     * Sticky subscriber, so it receives the last posted UserFlowKey as soon as onStart registers,
     * even when the event was posted before this activity existed.
     */
    @Subscribe(sticky = true)
    internal fun getUserAndFlowId(comingIds : EventModels.UserFlowKey) {

        // A second onStart, for example after returning from a profile screen, reaches here with
        // firstLoad false and changes nothing.
        if (firstLoad) {

            // Load flow data
            loadFlowData(comingIds.userId, comingIds.flowId)
            // loadFlowData takes the ids as arguments, but setupCommentList, setupClickListeners
            // and attachCommentListener read the latest* fields, so these fields must be assigned
            // before those three run. setupCommentList must come before attachCommentListener,
            // because commentListener uses commentRecyclerAdapter.
            latestUserId = comingIds.userId
            latestFlowId = comingIds.flowId
            latestCategory = comingIds.category

            // Set comment adapter
            setupCommentList()

            // Setup click listeners
            setupClickListeners()

            // Listen for comments
            attachCommentListener()

            // The progress dialog shown next is hidden only inside the author-record callback in
            // loadFlowData, after the header is filled.
            firstLoad = false

            // Show Loading ProgressBar
            AppUtils.Helpers.ProgressBarDialogHolder.showProgressBar(supportFragmentManager)
        }
    }

    /**
     * Attaches a persistent listener to Flows/<flowId>. On each change it reads the author's
     * Users/<userId> record once and then fills every header view from both records, so writes
     * such as sendComment's comment_count and last_interaction redraw the header. The returned
     * listener is kept in flowListener for onDestroy.
     */
    private fun loadFlowData(userId : String, flowId : String) {

        // Set flow data
        flowListener = mDatabaseRef.child("Flows")
                .child(flowId)
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(p0: DataSnapshot) {
                        // A missing flow, for example right after the delete action removes
                        // Flows/<flowId>, leaves the views as they were and shows nothing.
                        if (p0.exists()) {

                            // The !! here and the many !! on nested fields below expect a complete
                            // record; a missing field throws inside the callback.
                            val flowData = p0.getValue(Flow::class.java)!!

                            // A single read, so later changes to the author's profile or online
                            // state show only when the flow record itself changes again.
                            mDatabaseRef.child("Users")
                                    .child(userId)
                                    .addListenerForSingleValueEvent(object : ValueEventListener {
                                        override fun onDataChange(p1: DataSnapshot) {
                                            if (p1.exists()) {

                                                val userData = p1.getValue(UserAccountPair::class.java)!!
                                                // user_info carries the picture ids, signature and
                                                // degree; account_info, used further down, carries
                                                // nickname and online fields.
                                                val userInfo = userData.user_info!!

                                                // Set cover photo
                                                val cover_photo_url = AppState.getImageUrl(userInfo.cover_photo!!)
                                                // Each loadImage call gets its own ProgressBar,
                                                // which the loader is given alongside the target
                                                // view.
                                                ImageLoaderConfig.loadImage(
                                                        cover_photo_url,
                                                        findViewById(R.id.coverFlowActivity),
                                                        findViewById(R.id.coverProgressBarFlowActivity))

                                                // Set avatar
                                                val avatar_url = AppState.getImageUrl(userInfo.avatar!!)
                                                ImageLoaderConfig.loadImage(
                                                        avatar_url,
                                                        findViewById(R.id.avatarFlowActvity),
                                                        findViewById(R.id.avatarProgressBarFlowActivity))

                                                // Set current user avatar for comment input
                                                val currentUser = mAuth.currentUser!!
                                                // Reads the viewer's own avatar for the comment
                                                // input row. The stored value is turned into text
                                                // and then parsed as an Int, so it must hold a whole
                                                // number, as userInfo.avatar does when it is passed
                                                // to getImageUrl.
                                                mDatabaseRef.child("Users")
                                                        .child(currentUser.uid)
                                                        .child("user_info")
                                                        .child("avatar")
                                                        .addListenerForSingleValueEvent(object : ValueEventListener {
                                                            override fun onDataChange(p0: DataSnapshot) {
                                                                AppState.getImageUrl(p0.value.toString().toInt())
                                                                        .let {
                                                                            // A null progress view is passed because the comment
                                                                            // avatar has no loading indicator.
                                                                            ImageLoaderConfig.loadImage(it, findViewById<CircularImageView>(R.id.avatarCommentContainer), null) }
                                                            }

                                                            // Read errors are ignored here and in the other
                                                            // empty onCancelled handlers, so a failed read
                                                            // leaves the views unchanged.
                                                            override fun onCancelled(p0: DatabaseError) {

                                                            }

                                                        })

                                                // Set nickname
                                                findViewById<TextView>(R.id.nicknameFlowActivity).setText(userData.account_info!!.nickname)

                                                // Set degree
                                                findViewById<TextView>(R.id.degreeFlowActivity).setText(AppState.getUserTitle(userInfo.user_degree!!))

                                                // Set comment count
                                                findViewById<TextView>(R.id.commentCountFlowActivity).setText(flowData.comment_count!!.toString())

                                                // Set last interaction
                                                findViewById<TextView>(R.id.lastInteractionFlowActivity).setText( TimeFormatter.format(flowData.last_interaction!!) )

                                                // Set shared date
                                                findViewById<TextView>(R.id.sharedDateFlowActivity).setText( TimeFormatter.format(flowData.shared_date!!) )

                                                // Set header signature
                                                findViewById<TextView>(R.id.signatureFlowActivity).setText(userInfo.signature)

                                                // Set last online status setup
                                                if (userData.account_info!!.online_status!!) {
                                                    // While online_status is true the label shows a
                                                    // fixed text in the online colour; otherwise it
                                                    // shows the formatted last_active time in dark red.
                                                    findViewById<TextView>(R.id.lastOnlineFlowActivity).setText("Aktif")
                                                    findViewById<TextView>(R.id.lastOnlineFlowActivity)
                                                            .setTextColor(ContextCompat.getColor(this@FlowActivity, R.color.online_shadow_color))
                                                } else {
                                                    findViewById<TextView>(R.id.lastOnlineFlowActivity).setText("${TimeFormatter.format(userData.account_info!!.last_active!!)} aktifti")
                                                    findViewById<TextView>(R.id.lastOnlineFlowActivity)
                                                            .setTextColor(ContextCompat.getColor(this@FlowActivity, R.color.colorDarkRed))
                                                }

                                                // Set title
                                                findViewById<TextView>(R.id.titleFlowActivity).setText(flowData.title)

                                                // Load and set flow content
                                                findViewById<SocialTextView>(R.id.contentFlowActivity).setText(flowData.content)

                                                // Apply avatar UI
                                                if (userData.account_info!!.online_status!!) {
                                                    // The author's avatar style follows the same
                                                    // online_status flag as the label above.
                                                    AppUtils.applyOnlineStyle(findViewById<CircularImageView>(R.id.avatarFlowActvity), this@FlowActivity)
                                                } else {
                                                    AppUtils.applyOfflineStyle(findViewById<CircularImageView>(R.id.avatarFlowActvity), this@FlowActivity)
                                                }
                                                // The comment input avatar always gets the online
                                                // style, since it stands for the viewer who has the
                                                // screen open.
                                                AppUtils.applyOnlineStyle(findViewById<CircularImageView>(R.id.avatarCommentContainer), this@FlowActivity)

                                                // Load photos
                                                if (flowData.photo_list!!.photoArray.isNotEmpty()) {

                                                    // Photos are shown in a horizontal list; an empty
                                                    // photoArray hides the whole photos container
                                                    // instead.
                                                    val photoAdapter = PhotoAdapter(this@FlowActivity, flowData.photo_list!!.photoArray)
                                                    findViewById<RecyclerView>(R.id.photoRecyclerViewFlowActivity).adapter = photoAdapter
                                                    findViewById<RecyclerView>(R.id.photoRecyclerViewFlowActivity).layoutManager =
                                                            LinearLayoutManager(this@FlowActivity, LinearLayoutManager.HORIZONTAL, false)

                                                } else findViewById<ConstraintLayout>(R.id.photosContainer).visibility = View.GONE

                                                // Load video
                                                if (flowData.video_list!!.video1!!.isNotEmpty()) {

                                                    // The video player is given the first video URL and
                                                    // the flow title; an empty video1 string hides the
                                                    // video container. A null video_list or video1
                                                    // throws on the !! above.
                                                    findViewById<JzvdStd>(R.id.flowVideoPlayer).setUp(
                                                            flowData.video_list!!.video1,
                                                            flowData.title,
                                                            0)

                                                } else findViewById<ConstraintLayout>(R.id.videoContainer).visibility = View.GONE

                                                // Hide ProgressBar
                                                AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(supportFragmentManager)

                                                // Show root layout
                                                findViewById<ConstraintLayout>(R.id.rootLayoutFlowActivity).visibility = View.VISIBLE

                                            } else Toast.makeText(this@FlowActivity, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                                        }

                                        // When the author record cannot be read, the progress
                                        // dialog opened in getUserAndFlowId stays on screen.
                                        override fun onCancelled(p1: DatabaseError) {

                                        }

                                    })
                        }
                    }

                    // Errors on the persistent flow listener are ignored, so the header keeps its
                    // last values.
                    override fun onCancelled(p0: DatabaseError) {

                    }

                })
    }

    /**
     * Wires every control on the screen. It first starts the four single reads in loadFollowState
     * that set each toggle's initial checked state. Each toggle flips its own state and animates,
     * then writes ServerValue.TIMESTAMP to a per-user node, or removes that node, without waiting
     * for the write result.
     */
    private fun setupClickListeners() {

        // Load follow state
        loadFollowState()

        // Open bell click listener
        findViewById<SparkButton>(R.id.openNotificationFlowActivity)
                .setOnClickListener {

                    // The button is looked up again inside the handler, so the click reads its
                    // current checked state.
                    val openBell = findViewById<SparkButton>(R.id.openNotificationFlowActivity)

                    // Checked means a Following_Flows/<viewerUid>/<flowId> node exists, matching
                    // how loadFollowState decides the initial state.
                    if (openBell.isChecked) {

                        // Uncheck
                        openBell.setChecked(false)

                        // Make ui effect
                        openBell.playAnimation()

                        // Remove open notification
                        mDatabaseRef.child("Following_Flows")
                                .child(mAuth.currentUser!!.uid)
                                .child(latestFlowId)
                                .removeValue()

                    } else {

                        // Check
                        openBell.setChecked(true)

                        // Make ui effect
                        openBell.playAnimation()

                        // Add open notification
                        mDatabaseRef.child("Following_Flows")
                                .child(mAuth.currentUser!!.uid)
                                .child(latestFlowId)
                                .setValue(ServerValue.TIMESTAMP)

                    }
                }

        // Add archive click listener
        findViewById<SparkButton>(R.id.addArchiveFlowActivity)
                .setOnClickListener {

                    // Archive toggle, stored under Archived_Flows/<viewerUid>/<flowId> with the
                    // same write-or-remove pattern as the bell.
                    val archiveButton = findViewById<SparkButton>(R.id.addArchiveFlowActivity)

                    // Unchecking removes the record; checking stores the server time of archiving
                    // as its value.
                    if (archiveButton.isChecked) {

                        // Uncheck
                        archiveButton.setChecked(false)

                        // Make ui effect
                        archiveButton.playAnimation()

                        // Remove add archive record
                        mDatabaseRef.child("Archived_Flows")
                                .child(mAuth.currentUser!!.uid)
                                .child(latestFlowId)
                                .removeValue()

                    } else {

                        // Check
                        archiveButton.setChecked(true)

                        // Make ui effect
                        archiveButton.playAnimation()

                        // Add archive record
                        mDatabaseRef.child("Archived_Flows")
                                .child(mAuth.currentUser!!.uid)
                                .child(latestFlowId)
                                .setValue(ServerValue.TIMESTAMP)
                    }
                }

        // Reflow click listener
        findViewById<SparkButton>(R.id.reFlowActivity)
                .setOnClickListener {

                    // Reflow toggle; besides the User_Reflows record, it also sends or removes a
                    // reflow notification addressed with the author's uid and the flow id.
                    val reflowButton = findViewById<SparkButton>(R.id.reFlowActivity)

                    // Unchecking undoes both the record and the notification, so the author's
                    // reflow notification goes away with the reflow.
                    if (reflowButton.isChecked) {

                        // Uncheck
                        reflowButton.setChecked(false)

                        // Make ui effect
                        reflowButton.playAnimation()

                        // Remove reflow state record
                        mDatabaseRef.child("User_Reflows")
                                .child(mAuth.currentUser!!.uid)
                                .child(latestFlowId)
                                .removeValue()

                        // Remove notification
                        NotificationHelper.INSTANCE.removeNotification(
                                NotificationHelper.INSTANCE.reflowType,
                                latestUserId,
                                null,
                                latestFlowId)

                    } else {

                        // Check
                        reflowButton.setChecked(true)

                        // Make ui effect
                        reflowButton.playAnimation()

                        // Add reflow state record
                        mDatabaseRef.child("User_Reflows")
                                .child(mAuth.currentUser!!.uid)
                                .child(latestFlowId)
                                .setValue(ServerValue.TIMESTAMP)

                        // Send notification
                        NotificationHelper.INSTANCE.sendNotification(
                                NotificationHelper.INSTANCE.reflowType,
                                latestUserId,
                                null,
                                latestFlowId)
                    }
                }

        // Report flow click listener
        findViewById<SparkButton>(R.id.reportFlowActivity)
                .setOnClickListener {

                    // Report toggle. Unlike the other three, its path puts the flow first,
                    // Reported_Flows/<flowId>/<viewerUid>, so all reports for one flow sit under
                    // one node.
                    val reportButton = findViewById<SparkButton>(R.id.reportFlowActivity)

                    // The checked state comes from loadFollowState, which reads the same
                    // flow-then-user path.
                    if (reportButton.isChecked) {

                        // Uncheck
                        reportButton.setChecked(false)

                        // Make ui effect
                        reportButton.playAnimation()

                        // Remove report record
                        mDatabaseRef.child("Reported_Flows")
                                .child(latestFlowId)
                                .child(mAuth.currentUser!!.uid)
                                .removeValue()

                    } else {

                        // Check
                        reportButton.setChecked(true)

                        // Make ui effect
                        reportButton.playAnimation()

                        // Add report record
                        mDatabaseRef.child("Reported_Flows")
                                .child(latestFlowId)
                                .child(mAuth.currentUser!!.uid)
                                .setValue(ServerValue.TIMESTAMP)
                    }
                }

        // Back image click listener
        findViewById<ImageView>(R.id.backImageFlowActivity)
                .setOnClickListener { onBackPressed() }

        // Comment input listener
        findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity)
                .addTextChangedListener(inputWatcher)

        // Send comment listener
        findViewById<ImageView>(R.id.sendCommentButton)
                .setOnClickListener({ sendComment() } )

        // Input comment text touch listener, touch events are not consumed
        findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity)
                .setOnTouchListener(View.OnTouchListener { _, _ -> false })

        // Delete button visibility setup
        val deleteButton = findViewById<ImageView>(R.id.deleteImageFlowActivity)
        // Only the author sees the delete icon. INVISIBLE, unlike GONE, keeps its space in the
        // layout for other viewers.
        if (latestUserId == mAuth.currentUser!!.uid) {
            deleteButton.visibility = View.VISIBLE
        } else {
            // The click listener below is attached even when the icon is invisible, but an
            // invisible view does not receive taps.
            deleteButton.visibility = View.INVISIBLE
        }

        // Deletion click listener
        findViewById<ImageView>(R.id.deleteImageFlowActivity)
                .setOnClickListener {

                    // Opens a confirmation dialog; only its positive button deletes, and the
                    // negative button does nothing.
                    FancyGifDialog.Builder(this@FlowActivity)
                            .setTitle("Tehlikeli İşlem!")
                            .setMessage("Flow silme işlemi gerçekleştirildikten sonra geri alınamaz. Silmek istiyor musun?")
                            .setNegativeBtnText("İptal").setPositiveBtnBackground("#590C0C")
                            .setPositiveBtnText("Sil").setNegativeBtnBackground("#FFA9A7A8")
                            .setGifResource(R.drawable.warninggif)
                            .isCancellable(true)
                            .OnPositiveClicked(object : FancyGifDialogListener {
                                // Removes every record tied to the flow: its category entry,
                                // title, comments, the author's User_Flows entry, the flow itself
                                // and its notifications, then the fixed storage names photo1.jpg
                                // to photo5.jpg and video1.mp4. Each removal is sent without
                                // waiting for it, and a file that does not exist only fails its
                                // own delete. Removing Flows/<flowId> makes flowListener see a
                                // missing record, which changes nothing on screen.
                                override fun OnClick() {

                                    // Remove flow categories
                                    mDatabaseRef.child("Categories")
                                            .child(latestCategory)
                                            .child(latestFlowId)
                                            .removeValue()

                                    // Remove flow title
                                    mDatabaseRef.child("Flow_Titles")
                                            .child(latestFlowId)
                                            .removeValue()

                                    // Remove comments
                                    mDatabaseRef.child("Comments")
                                            .child(latestFlowId)
                                            .removeValue()

                                    // Remove user flows
                                    mDatabaseRef.child("User_Flows")
                                            .child(latestUserId)
                                            .child(latestFlowId)
                                            .removeValue()

                                    // Remove flow
                                    mDatabaseRef.child("Flows")
                                            .child(latestFlowId)
                                            .removeValue()

                                    // Remove flow notifications
                                    mDatabaseRef.child("Flow_Notifications")
                                            .child(latestFlowId)
                                            .removeValue()

                                    // Remove flow photos
                                    mStorageRef.child("Flows")
                                            .child(latestFlowId)
                                            .child("photo1.jpg")
                                            .delete()
                                    mStorageRef.child("Flows")
                                            .child(latestFlowId)
                                            .child("photo2.jpg")
                                            .delete()
                                    mStorageRef.child("Flows")
                                            .child(latestFlowId)
                                            .child("photo3.jpg")
                                            .delete()
                                    mStorageRef.child("Flows")
                                            .child(latestFlowId)
                                            .child("photo4.jpg")
                                            .delete()
                                    mStorageRef.child("Flows")
                                            .child(latestFlowId)
                                            .child("photo5.jpg")
                                            .delete()

                                    // Remove flow video
                                    mStorageRef.child("Flows")
                                            .child(latestFlowId)
                                            .child("video1.mp4")
                                            .delete()

                                    // Update user post size
                                    updatePostSize()

                                    // updatePostSize counts User_Flows for the signed-in uid,
                                    // which is the author here because only the author can see the
                                    // delete icon. The screen is then left through onBackPressed,
                                    // which also finishes it.
                                    onBackPressed()
                                }
                            })
                            .OnNegativeClicked({})
                            .build()
                }

        // Open user profile
        findViewById<TextView>(R.id.nicknameFlowActivity)
                .setOnClickListener { nickname ->

                    val intent = if (latestUserId == mAuth.currentUser!!.uid) {
                                        // Tapping your own nickname opens RootActivity without a
                                        // transition animation instead of the profile screen.
                                        Intent(this@FlowActivity, RootActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    } else {
                                        // For another author, UserProfileActivity receives that
                                        // author's uid in the "uid" extra.
                                        Intent(this@FlowActivity, UserProfileActivity::class.java).apply { putExtra("uid", latestUserId) }
                                    }

                                    // Send data and start intent
                                    startActivity(intent)
                }

        // Open user profile
        findViewById<CircularImageView>(R.id.avatarFlowActvity)
                .setOnClickListener { avatar ->

                    val intent = if (latestUserId == mAuth.currentUser!!.uid) {
                                        // Same choice as the nickname tap, so the avatar and the
                                        // nickname lead to the same screen.
                                        Intent(this@FlowActivity, RootActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    } else {
                                        Intent(this@FlowActivity, UserProfileActivity::class.java).apply { putExtra("uid", latestUserId) }
                                    }

                                    // Send data and start intent
                                    startActivity(intent)
                }

        //Social Auto Complete TextView
        val adapter = MentionAdapter(this@FlowActivity)

        // Local class implementing the function type the input widget expects for mention queries.
        // It captures mDatabaseRef and the adapter created just above.
        class MentionQueryListener : (MultiAutoCompleteTextView, String) -> Unit {

            override fun invoke(p1: MultiAutoCompleteTextView, p2: String) {
                // Prefix search on nicknames
                mDatabaseRef.child("Users")
                        .orderByChild("account_info/nickname")
                        .startAt(p2)
                        .endAt(p2 + "\uf8ff")
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(p0: DataSnapshot) {
                                if (p0.exists()) {

                                    // The suggestions are replaced only when a match exists; with
                                    // no match the adapter keeps the previous query's entries.
                                    adapter.clear()

                                    for (data in p0.children) {

                                        // Each match's nickname, degree title and avatar URL are
                                        // read with !!, so a user without these fields throws
                                        // here.
                                        val userData = data.getValue(UserAccountPair::class.java)!!
                                        val nickname = userData.account_info!!.nickname!!
                                        // The stored degree is turned into a display title, as in
                                        // the header.
                                        val degree = userData.user_info!!.user_degree.let { AppState.getUserTitle(it!!) }
                                        val avatar = userData.user_info!!.avatar.let { AppState.getImageUrl(it!!) }

                                        // Each Mention holds the nickname, the title and the
                                        // avatar URL that the suggestion row shows.
                                        adapter.add(Mention(nickname, degree, avatar))
                                    }
                                }
                            }

                            override fun onCancelled(p0: DatabaseError) {

                            }

                        })
            }

        }
        // Both the query listener and the adapter belong to the comment input, so suggestions
        // appear while writing a comment.
        findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity)
                .setMentionTextChangedListener(MentionQueryListener())

        findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity)
                .setMentionAdapter(adapter)

        //Mention Click Listener
        class MentionClickListener : (TextView, String) -> Unit {

            // mentionContent is the tapped mention text, used as a key under User_Ids to find the
            // matching uid.
            override fun invoke(p1: TextView, mentionContent: String) {
                mDatabaseRef.child("User_Ids")
                            .child(mentionContent)
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(p0: DataSnapshot) {
                                    // The value is cast to String, so the lookup expects User_Ids
                                    // entries to store a uid string.
                                    val uid = p0.value as String? ?: return // no user has this nickname
                                    // A mention of the viewer opens RootActivity, here without the
                                    // no-animation flag used for nickname and avatar taps.
                                    if (uid == mAuth.currentUser!!.uid) {
                                        val intent = Intent(this@FlowActivity, RootActivity::class.java)
                                        startActivity(intent)
                                    } else {
                                        val intent = Intent(this@FlowActivity, UserProfileActivity::class.java)
                                        // Any other user's profile opens with the looked-up uid in
                                        // the "uid" extra, the same extra the nickname tap uses.
                                        intent.putExtra("uid", p0.value as String)
                                        startActivity(intent)
                                    }
                                }

                                override fun onCancelled(p0: DatabaseError) {

                                }

                            })

            }

        }
        // Mentions in the flow body become tappable, so the lookup above runs when one is clicked.
        findViewById<SocialTextView>(R.id.contentFlowActivity)
                .setOnMentionClickListener(MentionClickListener())

    }

    /**
     * Created with the activity, but it calls findViewById only from afterTextChanged, which runs
     * after setContentView.
     */
    private val inputWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {

            // The length counts every character, spaces included, so an input of only two spaces
            // still shows the send button.
            val textInputLength = findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity).text.toString().length

            val sendCommentButton = findViewById<ImageView>(R.id.sendCommentButton)

            // Any text fades the send button in; an empty field fades it out and removes it with
            // GONE.
            if (textInputLength > 0) {
                sendCommentButton.animation = AnimationUtils.loadAnimation(this@FlowActivity, android.R.anim.fade_in)
                sendCommentButton.visibility = View.VISIBLE
            } else {
                sendCommentButton.animation = AnimationUtils.loadAnimation(this@FlowActivity, android.R.anim.fade_out)
                // Clearing the field after a comment is sent comes through here and hides the
                // button again.
                sendCommentButton.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

    }

    /**
     * Hides reflow and report for the author, then starts four independent single reads. Each read
     * checks one node for the viewer and this flow and checks the matching SparkButton when a
     * value exists. They set the initial state that the click listeners flip.
     */
    private fun loadFollowState() {

        // Hide buttons conditionally
        if (latestUserId == mAuth.currentUser!!.uid ) {
            // INVISIBLE keeps the layout space, so the other buttons do not shift for the author.
            findViewById<SparkButton>(R.id.reFlowActivity).visibility = View.INVISIBLE
            findViewById<SparkButton>(R.id.reportFlowActivity).visibility = View.INVISIBLE 
        }

        // Get follow condition for open notifications
        mDatabaseRef.child("Following_Flows")
                .child(mAuth.currentUser!!.uid)
                .child(latestFlowId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    // Any stored value, normally a timestamp, counts as following; a missing node
                    // leaves the bell unchecked.
                    override fun onDataChange(p0: DataSnapshot) {

                        // The read may finish after the user has already tapped the bell, and then
                        // this overwrites the tapped state with the stored one.
                        findViewById<SparkButton>(R.id.openNotificationFlowActivity)
                                .setChecked(p0.value != null)

                    }

                    override fun onCancelled(p0: DatabaseError) {

                    }

                })

        // Get follow condition for reflow flows
        mDatabaseRef.child("User_Reflows")
                .child(mAuth.currentUser!!.uid)
                .child(latestFlowId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(p0: DataSnapshot) {

                        findViewById<SparkButton>(R.id.reFlowActivity)
                                .setChecked(p0.value != null)

                    }

                    override fun onCancelled(p0: DatabaseError) {}

                })

        // Get follow condition for report flows
        mDatabaseRef.child("Reported_Flows")
                .child(latestFlowId)
                .child(mAuth.currentUser!!.uid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(p0: DataSnapshot) {

                        findViewById<SparkButton>(R.id.reportFlowActivity)
                                .setChecked(p0.value != null)

                    }

                    override fun onCancelled(p0: DatabaseError) {}

                })

        // Get follow condition for add archive
        mDatabaseRef.child("Archived_Flows")
                .child(mAuth.currentUser!!.uid)
                .child(latestFlowId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(p0: DataSnapshot) {

                        findViewById<SparkButton>(R.id.addArchiveFlowActivity)
                                .setChecked(p0.value != null)

                    }

                    override fun onCancelled(p0: DatabaseError) {

                    }

                })
    }

    // Send comment
    private fun sendComment() {

        // The spinner in the input row stays visible until the write reports success; after a
        // failed write it stays shown and the text is kept.
        val inputProgressBar = findViewById<ProgressBar>(R.id.inputCommentProgressBar)
        inputProgressBar.visibility = View.VISIBLE

        // push() makes a new key on the client. The same key is used as the node name and stored
        // inside the record as comment_id, which findCommentIndex matches on.
        val commentKey = mDatabaseRef.child("Comments")
                .child(latestFlowId)
                .push().key!!

        val currentUser = mAuth.currentUser!!

        // The record carries no flow id; commentListener fills flow_id in locally from
        // latestFlowId.
        val commentMap = hashMapOf(
                "user_id" to currentUser.uid,
                "comment_id" to commentKey,
                "comment_content" to findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity).text.toString(),
                "like_count" to 0,
                "unlike_count" to 0,
                "comment_date" to ServerValue.TIMESTAMP
        )

        // setValue replaces the whole node at the new key, so nothing can already be there to
        // merge with.
        mDatabaseRef.child("Comments")
                .child(latestFlowId)
                .child(commentKey)
                .setValue(commentMap)
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(p0: Task<Void>) {

                        // Only a successful write updates the flow counters, sends the
                        // notification and clears the input.
                        if (p0.isSuccessful) {

                            // Add last_interaction and increase comment count
                            mDatabaseRef.child("Comments")
                                    .child(latestFlowId)
                                    .addListenerForSingleValueEvent(object : ValueEventListener {
                                        // Counts the comments by reading Comments/<flowId> once
                                        // after the write, so the stored count matches the
                                        // children present: with four comments, comment_count
                                        // becomes 4. Both Flows writes trigger flowListener, which
                                        // redraws the header.
                                        override fun onDataChange(p0: DataSnapshot) {

                                            mDatabaseRef.child("Flows")
                                                    .child(latestFlowId)
                                                    .child("last_interaction")
                                                    .setValue(ServerValue.TIMESTAMP)

                                            // childrenCount is a Long, turned into an Int for
                                            // comment_count.
                                            mDatabaseRef.child("Flows")
                                                    .child(latestFlowId)
                                                    .child("comment_count")
                                                    .setValue(p0.childrenCount.toInt())

                                            // Send notification
                                            NotificationHelper.INSTANCE.sendNotification(
                                                    NotificationHelper.INSTANCE.flowCommentType,
                                                    mAuth.currentUser!!.uid,
                                                    commentKey,
                                                    latestFlowId)

                                        }

                                        override fun onCancelled(p0: DatabaseError) {

                                        }

                                    })

                            // The spinner is hidden and the field cleared right away, without
                            // waiting for the counter read above.
                            inputProgressBar.visibility = View.INVISIBLE

                            // Setting empty text fires inputWatcher, which hides the send button.
                            findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity).setText("")
                            findViewById<SocialAutoCompleteTextView>(R.id.inputCommentFlowActivity).clearFocus()
                        }
                    }

                })
    }

    /**
     * Keeps allComment in step with Comments/<flowId> as ordered in attachCommentListener. Only
     * additions and removals are handled; edits such as changed like counts do not reach the list
     * through here.
     */
    private var commentListener = object : ChildEventListener {
        override fun onChildRemoved(p0: DataSnapshot) {
            // The comment is found by its stored comment_id, not by snapshot key; both are equal
            // for comments written by sendComment.
            val commentData = p0.getValue(Comment::class.java)
            val commentId = commentData!!.comment_id!!
            val commentIndex = findCommentIndex(commentId)
            // findCommentIndex returns -1 when no loaded comment has this id.
            allComment.removeAt(commentIndex)
            commentRecyclerAdapter.notifyItemRemoved(commentIndex)
        }

        // The initial load delivers comments in ascending comment_date order, and each one is
        // inserted at index 0, so the newest ends up first: dates 1, 2, 3 produce the list 3, 2,
        // 1. A comment added later also lands on top.
        override fun onChildAdded(p0: DataSnapshot, p1: String?) {

            // Set comment data
            val commentData = p0.getValue(Comment::class.java)
            // flow_id is not stored in the comment record, so it is set here for the adapter's
            // use.
            commentData!!.flow_id = latestFlowId

            allComment.add(0, commentData)
            commentRecyclerAdapter.notifyItemInserted(0)
        }

        override fun onCancelled(p0: DatabaseError) {

        }

        // Changes and moves are ignored, so a comment edited in the database keeps its old content
        // on screen until the activity is recreated.
        override fun onChildChanged(p0: DataSnapshot, p1: String?) {

        }

        override fun onChildMoved(p0: DataSnapshot, p1: String?) {

        }
    }

    /**
     * Linear scan that returns the first position whose comment_id equals commentId; an empty list
     * returns -1 at once.
     */
    private fun findCommentIndex(commentId: String): Int {

        for (position in allComment.indices)
            if (allComment[position].comment_id == commentId)
                return position

        return -1
    }

    private fun attachCommentListener() {
        // The reference is kept so onDestroy can remove the listener from the same query.
        mCommentRef = mDatabaseRef.child("Comments")
                .child(latestFlowId)

        // Ordering by comment_date fixes the order that onChildAdded receives comments in, which
        // the insert-at-front rule relies on.
        mCommentRef.orderByChild("comment_date").addChildEventListener(commentListener)
    }

    /**
     * Must run before attachCommentListener, because commentListener notifies
     * commentRecyclerAdapter. The adapter gets the author's uid along with the shared list.
     */
    private fun setupCommentList() {

        // Set comment recycler view
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A vertical list; the newest-first order comes from commentListener inserting at the
        // front, not from reversing the layout.
        findViewById<RecyclerView>(R.id.commentRecyclerView).layoutManager = layoutManager

        // Pass data to recycler view
        commentRecyclerAdapter = CommentAdapter(this@FlowActivity, allComment, latestUserId)

        // Set adapter
        findViewById<RecyclerView>(R.id.commentRecyclerView).adapter = commentRecyclerAdapter
        // Nested scrolling is turned off for the list, so it does not take part in nested
        // scrolling with the views around it.
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.commentRecyclerView), false)
    }

    /**
     * Counts the signed-in user's User_Flows children once and stores the number in
     * Users/<uid>/user_info/post_size, so a user with 3 remaining flows gets post_size 3.
     */
    private fun updatePostSize() {

        mDatabaseRef.child("User_Flows")
                .child(mAuth.currentUser!!.uid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(p0: DataSnapshot) {

                        // The count is a Long turned into an Int, as with comment_count.
                        mDatabaseRef.child("Users")
                                .child(mAuth.currentUser!!.uid)
                                .child("user_info")
                                .child("post_size")
                                .setValue(p0.childrenCount.toInt())
                    }

                    override fun onCancelled(p0: DatabaseError) {

                    }

                })
    }

    /**
     * Registering here delivers the sticky UserFlowKey to getUserAndFlowId, so setup happens
     * during the first onStart rather than in onCreate.
     */
    override fun onStart() {
        super.onStart()

        // Registration and unregistration are paired with onStart and onStop, so events are
        // received only while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()

        // Online state follows the resumed state: onResume marks the user online and onPause marks
        // them offline.
        AppState.markOnline(this)
    }

    override fun onPause() {
        super.onPause()
        // Playback is released when the screen is paused, so a video does not keep playing behind
        // another screen.
        Jzvd.releaseAllVideos()
        AppState.markOffline(this)
    }

    override fun onStop() {
        super.onStop()

        // After unregistering, later events wait as sticky events until the next onStart, where
        // firstLoad ignores them.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // flowListener stays null when no UserFlowKey arrived, and then this removal is skipped.
        flowListener?.let { mDatabaseRef.child("Flows").child(latestFlowId).removeEventListener(it) }
        findViewById<RecyclerView>(R.id.commentRecyclerView).adapter = null // its rows stop following their comments
        mCommentRef
                .orderByChild("comment_date")
                .removeEventListener(commentListener)
        // The shared list is emptied after its listener is removed, so no further callback can add
        // to it.
        allComment.clear()
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player handles the back press itself, and the
        // activity then stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
        // finish runs after the default back handling, which is the path the delete action uses to
        // leave the screen.
        finish()
    }
}
