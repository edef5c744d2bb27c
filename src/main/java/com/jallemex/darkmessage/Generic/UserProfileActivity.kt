/*
 * Shows another user's profile and lets the signed-in user follow, message, block or report them,
 * all through the Firebase Realtime Database. onCreate reads the viewed uid from the intent and
 * the signed-in uid into me, attaches the live userListener on Users/uid, reads Following/me/uid
 * once to set up the follow button, and starts the showcase feed with reloadShowCases. The feed is
 * built one day window at a time by loadDay, whose child listeners are kept in showCaseListeners
 * so that a refresh or onDestroy can detach them before allShowCase is cleared. follow writes the
 * relation, moves both counters by transaction and notifies the other user, while confirm checks
 * whether a block or report record exists and offers to add it or take it back.
 */
package com.jallemex.darkmessage.Generic

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.*
import com.jallemex.darkmessage.Messages.ChatActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.model.ShowCase
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.utils.AppState
import com.jallemex.darkmessage.utils.ImageLoaderConfig
import com.jallemex.darkmessage.utils.NoOpActionCallback
import com.jallemex.darkmessage.utils.NotificationHelper
import com.jallemex.darkmessage.utils.ShowcaseAdapter
import com.jallemex.darkmessage.utils.TimeFormatter
import com.shashank.sony.fancygifdialoglib.FancyGifDialog
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener

// Another user's profile: their info and showcase, follow / unfollow, message, block and report
class UserProfileActivity : AppCompatActivity() {

    private val mAuth = FirebaseAuth.getInstance()
    private val mDatabaseRef = FirebaseDatabase.getInstance().reference
    /**
     * uid is the profile being viewed, me the signed-in user; both are set in onCreate before any
     * database path is built from them.
     */
    private lateinit var uid: String
    private lateinit var me: String
    /**
     * Showcase items in display order, kept newest first by onChildAdded; the adapter shares this
     * list, so every change here is followed by a notify call.
     */
    private val allShowCase = ArrayList<ShowCase>()
    private lateinit var showCaseAdapter: ShowcaseAdapter
    /**
     * Every query loadDay registered, with its listener, so removeShowCaseListeners can detach
     * exactly those; three entries are added per loaded day.
     */
    private val showCaseListeners = ArrayList<Pair<Query, ChildEventListener>>()
    /**
     * How many days back the feed reaches; 0 means only the last 24 hours, and each load-more
     * increments it before calling loadDay.
     */
    private var daysOffset = 0
    /**
     * Whether Following/me/uid exists, as last read at start or written by follow; the follow
     * button toggles on it.
     */
    private var isFollowing = false

    // Shows the user's account and counters, live (the follower count changes on a follow)
    private val userListener = object : ValueEventListener {
        override fun onDataChange(p0: DataSnapshot) {
            // A missing or unconvertible Users record leaves the screen unchanged; the !! below
            // expect both parts and the nested fields to be filled.
            val pair = p0.getValue(UserAccountPair::class.java) ?: return
            val info = pair.user_info!!
            findViewById<TextView>(R.id.nicknameProfileTV).text = pair.account_info!!.nickname
            findViewById<TextView>(R.id.nicknameProfileTV).setTextColor(info.user_color!!)
            val lastActive = pair.account_info!!.last_active
            // Online wins; otherwise the formatted last-active time with a suffix, or an empty
            // text when no time is stored.
            findViewById<TextView>(R.id.lastActiveUserProfile).text = if (pair.account_info!!.online_status == true) "Online"
                    else if (lastActive != null) "${TimeFormatter.format(lastActive)} aktifti" else ""
            findViewById<TextView>(R.id.followerProfile).text = info.follower.toString()
            findViewById<TextView>(R.id.postSizeProfile).text = info.post_size.toString()
            findViewById<TextView>(R.id.followingProfile).text = info.following.toString()
            findViewById<TextView>(R.id.degreeProfileTV).text = AppState.getUserTitle(info.user_degree!!)
            findViewById<TextView>(R.id.signatureTVProfile).text = info.signature
            // AppState.getImageUrl builds each URL from the stored value; each image load drives
            // its own progress bar.
            ImageLoaderConfig.loadImage(AppState.getImageUrl(info.cover_photo!!), findViewById<ImageView>(R.id.crewPhotoTV),
                    findViewById<ProgressBar>(R.id.crewPhotoProgressBar))
            ImageLoaderConfig.loadImage(AppState.getImageUrl(info.avatar!!), findViewById<ImageView>(R.id.circleProfilePhoto),
                    findViewById<ProgressBar>(R.id.profilePhotoProgressBar))
        }

        override fun onCancelled(p0: DatabaseError) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // The caller must pass the viewed uid as the "uid" extra and a user must be signed in; if
        // either is missing, !! throws here.
        uid = intent.getStringExtra("uid")!!
        me = mAuth.currentUser!!.uid
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfig(this).build())

        showCaseAdapter = ShowcaseAdapter(this, allShowCase, supportFragmentManager)
        findViewById<RecyclerView>(R.id.flowsRecyclerProfileActivity).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.flowsRecyclerProfileActivity).adapter = showCaseAdapter
        // Pull-down rebuilds the feed from day 0; pull-up appends the next older day.
        findViewById<MaterialRefreshLayout>(R.id.flowsRecyclerRefreshLayout).setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                reloadShowCases()
                materialRefreshLayout.finishRefresh()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                // Pre-increment: with daysOffset 0, the first load-more asks for day 1, the window
                // from 48 to 24 hours ago.
                loadDay(++daysOffset)
                materialRefreshLayout.finishRefreshLoadMore()
            }
        })

        mDatabaseRef.child("Users").child(uid).addValueEventListener(userListener)
        findViewById<Button>(R.id.editFollowButton).isEnabled = false // until it is known whether I follow
        mDatabaseRef.child("Following").child(me).child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) = showFollowing(p0.exists())
            override fun onCancelled(p0: DatabaseError) {}
        })
        reloadShowCases()

        // Inverts the current state; the button stays disabled until the first read in onCreate
        // has set isFollowing.
        findViewById<Button>(R.id.editFollowButton).setOnClickListener { follow(!isFollowing) }

        // Open the chat, as new when there is no conversation yet
        findViewById<Button>(R.id.sendMessageUserProfile).setOnClickListener {
            mDatabaseRef.child("Chats").child(me).child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(p0: DataSnapshot) {
                    startActivity(Intent(this@UserProfileActivity, ChatActivity::class.java).apply {
                        putExtra("uid", uid)
                        // statusIsNew is true when Chats/me/uid holds no data, so ChatActivity
                        // knows no conversation exists yet.
                        putExtra("statusIsNew", !p0.exists())
                    })
                }

                override fun onCancelled(p0: DatabaseError) {}
            })
        }

        // Blocks are stored under the blocker (Blocked_Users/me/uid) and reports under the
        // reported user (Reported_Users/uid/me), so all reports on one user sit together;
        // cancelling does nothing.
        findViewById<ImageView>(R.id.blockUserImage).setOnClickListener {
            confirm(mDatabaseRef.child("Blocked_Users").child(me).child(uid), "Kullanıcıyı Engelle", "engellemek", "Engelle",
                    "Engeli Kaldır", NoOpActionCallback, NoOpActionCallback)
        }
        findViewById<ImageView>(R.id.reportUserImage).setOnClickListener {
            confirm(mDatabaseRef.child("Reported_Users").child(uid).child(me), "Kullanıcıyı Şikayet Et", "şikayet etmek", "Şikayet Et",
                    "Şikayeti Geri Al", NoOpActionCallback, NoOpActionCallback)
        }
    }

    override fun onResume() {
        super.onResume()
        AppState.markOnline(this)
    }

    override fun onPause() {
        super.onPause()
        AppState.markOffline(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same listener instance onCreate added; otherwise it would keep updating this
        // screen's views after it is gone.
        mDatabaseRef.child("Users").child(uid).removeEventListener(userListener)
        removeShowCaseListeners()
    }

    /************************************ Follow ****************************************************/

    private fun showFollowing(following: Boolean) {
        isFollowing = following
        findViewById<Button>(R.id.editFollowButton).isEnabled = true
        findViewById<Button>(R.id.editFollowButton).text = if (following) "Takibi Bırak" else "Takip Et"
    }

    /**
     * Writes the relation with a server timestamp or removes it, then moves the viewed user's
     * follower count and my following count by one in the same direction. The button is updated at
     * once, without waiting for the writes.
     */
    private fun follow(follow: Boolean) {
        val ref = mDatabaseRef.child("Following").child(me).child(uid)
        if (follow) ref.setValue(ServerValue.TIMESTAMP) else ref.removeValue()
        addToCount(mDatabaseRef.child("Users").child(uid).child("user_info").child("follower"), if (follow) 1 else -1)
        addToCount(mDatabaseRef.child("Users").child(me).child("user_info").child("following"), if (follow) 1 else -1)
        NotificationHelper.INSTANCE.sendNotification(
                if (follow) NotificationHelper.INSTANCE.followType else NotificationHelper.INSTANCE.unfollowType, uid, null, null)
        showFollowing(follow)
    }

    /**
     * Applies delta inside a transaction, so follows from other clients at the same moment are not
     * overwritten. A missing value counts as 0 and the result is clamped at 0, so 0 + (-1) stays
     * 0.
     */
    private fun addToCount(ref: DatabaseReference, delta: Int) {
        ref.runTransaction(object : Transaction.Handler {
            override fun doTransaction(p0: MutableData): Transaction.Result {
                p0.value = maxOf(0L, ((p0.value as Long?) ?: 0L) + delta)
                return Transaction.success(p0)
            }

            override fun onComplete(p0: DatabaseError?, p1: Boolean, p2: DataSnapshot?) {}
        })
    }

    /************************************ Block / report ********************************************/

    // Asks before writing the record (or before taking it back when it is there already)
    private fun confirm(ref: DatabaseReference, title: String, verb: String, add: String, undo: String,
                       noAdd: FancyGifDialogListener, noUndo: FancyGifDialogListener) {
        // The positive button writes a server timestamp when the record is absent, or removes it
        // when present; noAdd or noUndo runs on cancel.
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                val builder = FancyGifDialog.Builder(this@UserProfileActivity)
                if (p0.exists()) {
                    builder.setTitle(undo).setMessage("Bu işlemi geri almak istiyor musun?").setPositiveBtnText(undo)
                            .OnPositiveClicked(object : FancyGifDialogListener { override fun OnClick() { ref.removeValue() } }).OnNegativeClicked(noUndo)
                } else {
                    builder.setTitle(title).setMessage("Bu kullanıcıyı $verb istediğine emin misin?").setPositiveBtnText(add)
                            .OnPositiveClicked(object : FancyGifDialogListener { override fun OnClick() { ref.setValue(ServerValue.TIMESTAMP) } }).OnNegativeClicked(noAdd)
                }
                // Both variants share the cancel text, the colours and the warning gif; the dialog
                // is cancellable by touching outside.
                builder.setNegativeBtnText("İptal").setPositiveBtnBackground("#590C0C").setNegativeBtnBackground("#FFA9A7A8").setGifResource(R.drawable.warninggif).isCancellable(true).build()
            }

            override fun onCancelled(p0: DatabaseError) {}
        })
    }

    /************************************ Showcase **************************************************/

    private fun reloadShowCases() {
        removeShowCaseListeners()
        allShowCase.clear()
        showCaseAdapter.notifyDataSetChanged()
        daysOffset = 0
        loadDay(0)
    }

    // The user's reflows, flows and ideas of one day (0 = the last 24 hours), newest first
    private fun loadDay(day: Int) {
        // Each source maps to a sc_type (reflows 2, flows 0, last events 1); the child values are
        // the dates, so orderByValue with startAt and endAt filters by time.
        for ((path, type) in listOf("User_Reflows" to 2, "User_Flows" to 0, "User_Last_Events" to 1)) {
            // Window for day d runs from d+1 days ago to just before d days ago. Day 1 spans
            // now−172800000 to now−86400000−1, and day 0 has no upper bound, so new items keep
            // arriving live.
            var query = mDatabaseRef.child(path).child(uid).orderByValue().startAt(daysAgoMillis(day + 1))
            if (day > 0) query = query.endAt(daysAgoMillis(day) - 1)
            showCaseListeners += query to query.addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                    // Events (type 1) are keyed by hashtag; flows and reflows are keyed by flow
                    // id.
                    val showCase = if (type == 1) ShowCase(1, uid, null, p0.key, p0.value as Long)
                                   else ShowCase(type, uid, p0.key, null, p0.value as Long)
                    // Counts the items with a later date and inserts after them: with dates [30,
                    // 20, 10], a new 25 goes to index 1. An equal date goes after the existing
                    // ones.
                    val position = allShowCase.count { it.date!! > showCase.date!! }
                    allShowCase.add(position, showCase)
                    showCaseAdapter.notifyItemInserted(position)
                }

                override fun onChildRemoved(p0: DataSnapshot) {
                    // Matches on type as well as key, because flows and reflows both use flow_id
                    // and the same id may appear as either.
                    val index = allShowCase.indexOfFirst { it.sc_type == type && (it.flow_id ?: it.event_hashtag) == p0.key }
                    if (index >= 0) {
                        allShowCase.removeAt(index)
                        showCaseAdapter.notifyItemRemoved(index)
                    }
                }

                override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                override fun onCancelled(p0: DatabaseError) {}
            })
        }
    }

    private fun removeShowCaseListeners() {
        for ((query, listener) in showCaseListeners) query.removeEventListener(listener)
        showCaseListeners.clear()
    }

    /**
     * Milliseconds since the epoch, daysBefore days ago, as a Double for startAt and endAt: 1
     * gives now − 86400000.
     */
    private fun daysAgoMillis(daysBefore: Int): Double = System.currentTimeMillis() - daysBefore.toDouble() * 86400000
}
