/*
 * Shows a one-to-one chat between the signed-in user and the user whose id comes in the "uid"
 * extra, using Firebase Realtime Database. Each message is written twice under one push key, at
 * Messages/{sender}/{receiver} and at Messages/{receiver}/{sender}, and each side has a summary
 * under Chats/{owner}/{other}. onCreate builds the references and asks for both profiles. When the
 * target's profile arrives, the adapter is built and the newest 20 messages stream in, and
 * pull-to-refresh puts older pages in front using a key cursor. Typing flags and a "viewed"
 * indicator travel through the Chats and Messages nodes while the screen is resumed.
 */
package com.jallemex.darkmessage.Messages

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.nostra13.universalimageloader.core.ImageLoader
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
import com.hendraanggrian.widget.SocialEditText
import com.mikhaellopez.circularimageview.CircularImageView
import com.jallemex.darkmessage.Generic.UserProfileActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.Splash.WelcomeActivity
import com.jallemex.darkmessage.SystemDialogs.BanActivity
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.model.Message
import com.jallemex.darkmessage.model.UserInfo
import com.jallemex.darkmessage.utils.AppState
import com.jallemex.darkmessage.utils.AppUtils
import com.jallemex.darkmessage.utils.ImageLoaderConfig
import com.jallemex.darkmessage.utils.MessageAdapter
import com.jallemex.darkmessage.utils.TimeFormatter

@Suppress("NAME_SHADOWING")
class ChatActivity : AppCompatActivity() {

    lateinit var auth: FirebaseAuth
    /**
     * The current user's own Chats/{me}/{target} node, where this screen writes its "typing" flag.
     */
    lateinit var typingRef: DatabaseReference
    /**
     * The other side's Chats/{target}/{me}/typing, which is where the target writes its typing
     * flag; typingListener watches it only between onResume and onPause.
     */
    lateinit var targetTypingRef: DatabaseReference
    lateinit var authStateListener: FirebaseAuth.AuthStateListener
    lateinit var targetUid: String
    lateinit var targetUser: UserInfo
    lateinit var recyclerAdapter: MessageAdapter
    lateinit var pagingListener: ChildEventListener
    lateinit var childEventListener: ChildEventListener
    lateinit var databaseRef: DatabaseReference
    lateinit var messagesRef: DatabaseReference
    /**
     * Holds the one message node being watched for the "viewed" indicator, so the old listener can
     * be removed when a newer message replaces it.
     */
    private var viewedRef: DatabaseReference? = null
    private var viewedListener: ValueEventListener? = null

    /**
     * Counts children delivered by the live newest-page listener; the value 0 marks the first, and
     * so oldest, child of that page.
     */
    var loadedCount = 0
    /**
     * Insert position for the next older message; it is reset to 0 before each older page, so that
     * page lands at indexes 0, 1, 2, … in key order ahead of the loaded ones.
     */
    var pendingCount = 0
    /**
     * Grows together with messages.add in both loaders, so it tracks the list size; markViewed and
     * loadMessages compare it with messages.size.
     */
    var totalCount = 0
    /**
     * Ensures setupMessageList runs once, even if the user-info callback fires again.
     */
    var initialLoadDone = false

    /**
     * Page size for both the initial window and each older page.
     */
    val pageSize = 20
    /**
     * Key of the oldest message on screen; older pages are queried with endAt(pagingCursor).
     */
    var pagingCursor = ""
    /**
     * Boundary key that the next older page will return as its last child, since endAt is
     * inclusive; that child is skipped because it is already shown.
     */
    var latestMessageKey = ""
    /**
     * While true, typing flag writes are skipped; the intent extra can turn it off, and the first
     * delivered message also turns it off.
     */
    private var statusIsNew = true
    val messages = ArrayList<Message>()

    /**
     * Marks the current user's copy of a message as viewed; after that write completes, it also
     * marks the chat summary viewed, but only when the counter equals the list size.
     */
    private fun markViewed(messageKey: String) {
        databaseRef.child("Messages")
            .child(auth.currentUser!!.uid)
            .child(targetUid)
            .child(messageKey)
            .child("viewed")
            .setValue(true)
            .addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (totalCount == messages.size) {
                        FirebaseDatabase.getInstance().reference.child("Chats")
                            .child(auth.currentUser!!.uid)
                            .child(targetUid)
                            .child("viewed")
                            .setValue(true)
                    }
                }
            })
    }

    /**
     * Moves the single "viewed" watcher onto the target's copy of the given message, removing any
     * earlier watcher first, so only one message is ever watched.
     */
    private fun updateViewedIndicator(messageKey: String) {
        viewedListener?.let { viewedRef!!.removeEventListener(it) }
        viewedRef = databaseRef.child("Messages")
            .child(targetUid)
            .child(auth.currentUser!!.uid)
            .child(messageKey)
        // The container is shown only when the target has viewed the message and the message was
        // sent by the current user; for received or unviewed messages it is hidden.
        viewedListener = viewedRef!!
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.child("viewed").value == true) {
                        if (snapshot.child("user_id").value.toString() == auth.currentUser!!.uid) {
                            findViewById<ConstraintLayout>(R.id.viewedContainer)
                                .visibility = View.VISIBLE
                        } else {
                            findViewById<ConstraintLayout>(R.id.viewedContainer)
                                .visibility = View.GONE
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.viewedContainer).visibility =
                            View.GONE
                    }
                }

                override fun onCancelled(p0: DatabaseError) {}
            })
    }

    /**
     * limitToLast(pageSize) delivers the newest 20 children first and keeps firing onChildAdded
     * for later messages, including ones this screen sends, so the same listener handles both the
     * initial load and live updates.
     */
    private fun loadMessages() {
        var seen = 0
        childEventListener = databaseRef.child("Messages")
            .child(auth.currentUser!!.uid)
            .child(targetUid)
            .limitToLast(pageSize)
            .addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                    // getValue with !! requires every child to map to Message; a node that fails
                    // to map throws here.
                    snapshot.getValue(Message::class.java)!!.let { msg ->
                        ++seen
                        messages.add(msg)

                        // Initial children arrive in key order, so the first one is the oldest in
                        // the window. Example: with keys k1..k50 the window is k31..k50, and both
                        // the cursor and the boundary become k31.
                        if (loadedCount == 0) {
                            pagingCursor = snapshot.key!!
                            latestMessageKey = snapshot.key!!
                        }
                        ++loadedCount
                        ++totalCount

                        markViewed(snapshot.key!!)
                        // totalCount and messages.size grow together, so this passes and the
                        // viewed watcher follows the most recently added key.
                        if (totalCount >= messages.size) {
                            updateViewedIndicator(snapshot.key!!)
                        }

                        // Receiving any message unlocks typing flag writes in the text watcher and
                        // in onPause.
                        statusIsNew = false
                        // Appends at the end and scrolls there, so new messages show at the
                        // bottom.
                        recyclerAdapter.notifyItemInserted(messages.size - 1)
                        findViewById<RecyclerView>(R.id.messagesRecyclerView)
                            .scrollToPosition(messages.size - 1)
                    }
                }

                override fun onChildRemoved(p0: DataSnapshot) {}
                override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                override fun onCancelled(p0: DatabaseError) {}
            })
    }

    /**
     * Loads the page that ends at the cursor and inserts it in front of the list. Continuing the
     * example with cursor and boundary k31: endAt(k31) with limitToLast(20) returns k12..k31.
     * k12..k30 are inserted at 0..18, the cursor becomes k12, and k31 matches the boundary, so it
     * is skipped and the boundary becomes k12. The next page, endAt(k12), returns k1..k12, inserts
     * k1..k11 and skips k12.
     */
    private fun loadOlderMessages() {
        // An earlier page listener is passed to removeEventListener before a new one replaces the
        // field.
        if (::pagingListener.isInitialized) messagesRef.removeEventListener(pagingListener)
        pagingListener = databaseRef.child("Messages")
            .child(auth.currentUser!!.uid)
            .child(targetUid)
            .orderByKey()
            .endAt(pagingCursor)
            .limitToLast(pageSize)
            .addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                    snapshot.getValue(Message::class.java)!!.let { msg ->
                        if (latestMessageKey != snapshot.key!!) {
                            messages.add(pendingCount++, msg)
                            ++totalCount
                            recyclerAdapter.notifyItemInserted(pendingCount - 1)
                        } else {
                            latestMessageKey = pagingCursor
                        }

                        // Only the first inserted child of a page, the oldest, becomes the new
                        // cursor.
                        if (pendingCount == 1) {
                            pagingCursor = snapshot.key!!
                        }

                        // Scrolls to index pageSize, roughly where the previously oldest message
                        // now sits after the new page is put in front.
                        findViewById<RecyclerView>(R.id.messagesRecyclerView)
                            .scrollToPosition(pageSize)
                    }
                }

                override fun onChildRemoved(p0: DataSnapshot) {}
                override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                override fun onCancelled(p0: DatabaseError) {}
            })
    }

    /**
     * Must run after targetUser is set, because the adapter is built with it; that is why it is
     * called from userInfoListener and not from onCreate.
     */
    private fun setupMessageList() {
        recyclerAdapter = MessageAdapter(messages, this, targetUser)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // stackFromEnd keeps a short list pinned to the bottom, next to the input field.
        layoutManager.stackFromEnd = true
        findViewById<RecyclerView>(R.id.messagesRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.messagesRecyclerView).adapter = recyclerAdapter
        loadMessages()
    }

    private fun setupListeners() {
        // Keeps parent views from taking over touches on the input field
        findViewById<SocialEditText>(R.id.inputMessageContent).setOnTouchListener { view, _ ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        // On pull-to-refresh, it counts all stored messages once, and loads an older page only
        // when more exist than are listed. finishRefresh runs at once, without waiting for that
        // read.
        findViewById<MaterialRefreshLayout>(R.id.recyclerRefreshForMessage).setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout?) {
                databaseRef.child("Messages").child(auth.currentUser!!.uid).child(targetUid).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        if (snapshot.childrenCount > messages.size) {
                            pendingCount = 0
                            loadOlderMessages()
                        }
                    }

                    override fun onCancelled(p0: DatabaseError) {}
                })
                findViewById<MaterialRefreshLayout>(R.id.recyclerRefreshForMessage).finishRefresh()
            }
        })

        findViewById<SocialEditText>(R.id.inputMessageContent).clearFocus()

        findViewById<ImageView>(R.id.sendMessageImageButton).setOnClickListener {
            if (findViewById<SocialEditText>(R.id.inputMessageContent).text.toString().isNotEmpty()) {
                val msgContent = findViewById<SocialEditText>(R.id.inputMessageContent).text.toString()
                // push() creates a key locally; the same key is used for both copies, so the
                // sender's and receiver's copies of a message share an id that
                // updateViewedIndicator relies on.
                val msgKey = databaseRef.child("Messages")
                    .child(auth.currentUser!!.uid)
                    .child(targetUid)
                    .push()
                    .key!!

                val msgData = HashMap<String, Any>()
                msgData["user_id"] = auth.currentUser!!.uid
                msgData["content"] = msgContent
                msgData["viewed"] = true
                // TIMESTAMP is a placeholder that the server replaces with its own time on write.
                msgData["time"] = ServerValue.TIMESTAMP
                msgData["type"] = "text"

                databaseRef.child("Messages")
                    .child(auth.currentUser!!.uid)
                    .child(targetUid)
                    .child(msgKey)
                    .setValue(msgData)

                // The receiver's copy starts unviewed; the receiver's markViewed sets it true,
                // which drives the sender's viewed indicator.
                msgData["viewed"] = false
                databaseRef.child("Messages")
                    .child(targetUid)
                    .child(auth.currentUser!!.uid)
                    .child(msgKey)
                    .setValue(msgData)

                // updateChildren changes only the listed fields, so other fields of the summary
                // stay as they are.
                val chatData = HashMap<String, Any>()
                chatData["user_id"] = auth.currentUser!!.uid
                chatData["last_message"] = msgContent
                chatData["time"] = ServerValue.TIMESTAMP
                chatData["viewed"] = true
                chatData["typing"] = false

                databaseRef.child("Chats")
                    .child(auth.currentUser!!.uid)
                    .child(targetUid)
                    .updateChildren(chatData)

                chatData["viewed"] = false
                // "typing" is dropped for the target's summary, so sending never overwrites the
                // target's own typing flag; the sender's own flag is reset to false.
                chatData.remove("typing")
                databaseRef.child("Chats")
                    .child(targetUid)
                    .child(auth.currentUser!!.uid)
                    .updateChildren(chatData)

                findViewById<SocialEditText>(R.id.inputMessageContent).setText("")
            }
        }

        findViewById<CircularImageView>(R.id.targetAvatarChatActivity).setOnClickListener {
            startActivity(Intent(this@ChatActivity, UserProfileActivity::class.java)
                .putExtra("uid", targetUid))
        }

        findViewById<TextView>(R.id.targetNicknameChatActivity).setOnClickListener {
            startActivity(Intent(this@ChatActivity, UserProfileActivity::class.java)
                .putExtra("uid", targetUid))
        }

        findViewById<ImageView>(R.id.imgBackButtonChat).setOnClickListener {
            onBackPressed()
        }

        findViewById<SocialEditText>(R.id.inputMessageContent).addTextChangedListener(object : TextWatcher {
            private var typingStatus = false

            override fun beforeTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {}
            // The watcher keeps its own flag, so the send button fades in once when text first
            // becomes non-blank and fades out once when it turns blank. For example, typing "a"
            // shows it and writes typing=true, typing "b" does nothing more, and deleting both
            // hides it and writes typing=false.
            override fun afterTextChanged(editable: Editable?) {
                val input = editable.toString().replace("\n", " ")
                if (input.trim().isNotEmpty() && !typingStatus) {
                    findViewById<ImageView>(R.id.sendMessageImageButton).animation =
                        AnimationUtils.loadAnimation(this@ChatActivity, android.R.anim.fade_in)
                    findViewById<ImageView>(R.id.sendMessageImageButton).visibility = View.VISIBLE
                    typingStatus = true
                    if (statusIsNew) return
                    typingRef.child("typing").setValue(true)
                } else {
                    // This branch is also reached for non-blank text while already typing; the
                    // check below returns early in that case.
                    if (!typingStatus) return
                    val cur = editable.toString()
                    if (cur.trim().isNotEmpty()) return
                    findViewById<ImageView>(R.id.sendMessageImageButton).animation =
                        AnimationUtils.loadAnimation(this@ChatActivity, android.R.anim.fade_out)
                    findViewById<ImageView>(R.id.sendMessageImageButton).visibility = View.GONE
                    typingStatus = false
                    if (statusIsNew) return
                    typingRef.child("typing").setValue(false)
                }
            }
        })
    }

    /**
     * Shows or hides the typing bubble from the target's typing flag; a missing node (null) or any
     * non-Boolean value leaves it unchanged.
     */
    private val typingListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.value != null) {
                if (snapshot.value == true) {
                    findViewById<ConstraintLayout>(R.id.typingContainer).animation =
                        AnimationUtils.loadAnimation(this@ChatActivity, android.R.anim.slide_in_left)
                    findViewById<ConstraintLayout>(R.id.typingContainer).visibility = View.VISIBLE
                } else if (snapshot.value == false) {
                    findViewById<ConstraintLayout>(R.id.typingContainer).animation =
                        AnimationUtils.loadAnimation(this@ChatActivity, android.R.anim.slide_out_right)
                    findViewById<ConstraintLayout>(R.id.typingContainer).visibility = View.GONE
                }
            }
        }

        override fun onCancelled(p0: DatabaseError) {}
    }

    /**
     * Both reads happen once, not live; the target's online status and avatar shown here are not
     * refreshed while the screen is open.
     */
    private fun observeUsers() {
        databaseRef.child("Users").child(targetUid).addListenerForSingleValueEvent(userInfoListener)
        databaseRef.child("Users").child(auth.currentUser!!.uid).addListenerForSingleValueEvent(userAvatarListener)
    }

    /**
     * Fills the header from the target's profile, and the !! calls require user_info,
     * account_info, nickname, online_status, last_active and avatar to be present. The first
     * successful callback also starts the message list.
     */
    private val userInfoListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.exists()) {
                snapshot.getValue(UserAccountPair::class.java)!!.let { pair ->
                    targetUser = pair.user_info!!
                    findViewById<TextView>(R.id.targetNicknameChatActivity).text = pair.account_info!!.nickname!!

                    if (pair.account_info!!.online_status!!) {
                        findViewById<TextView>(R.id.lastActiveChatActivity).text = "Online"
                    } else {
                        findViewById<TextView>(R.id.lastActiveChatActivity).text =
                            "${TimeFormatter.format(pair.account_info!!.last_active!!)} aktifti"
                    }

                    findViewById<TextView>(R.id.viewedNickname).text = "Son mesaj görüldü : ${pair.account_info!!.nickname!!}"
                    ImageLoaderConfig.loadImage(
                        AppState.getImageUrl(pair.user_info!!.avatar!!),
                        findViewById<CircularImageView>(R.id.targetAvatarChatActivity),
                        null
                    )
                    ImageLoaderConfig.loadImage(
                        AppState.getImageUrl(pair.user_info!!.avatar!!),
                        findViewById<CircularImageView>(R.id.typingAvatarCotainer),
                        null
                    )

                    if (pair.account_info!!.online_status!!) {
                        AppUtils.applyOnlineStyle(
                            findViewById<CircularImageView>(R.id.targetAvatarChatActivity),
                            this@ChatActivity
                        )
                    } else {
                        AppUtils.applyOfflineStyle(
                            findViewById<CircularImageView>(R.id.targetAvatarChatActivity),
                            this@ChatActivity
                        )
                    }

                    if (!initialLoadDone) {
                        setupMessageList()
                        initialLoadDone = true
                    }
                }
            }
        }

        override fun onCancelled(p0: DatabaseError) {}
    }

    /**
     * Puts the current user's own avatar next to the input field; if the profile node is missing,
     * it shows a short error toast.
     */
    private val userAvatarListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.exists()) {
                snapshot.getValue(UserAccountPair::class.java)!!.let { pair ->
                    ImageLoaderConfig.loadImage(
                        AppState.getImageUrl(pair.user_info!!.avatar!!),
                        findViewById<CircularImageView>(R.id.avatarInputContainer),
                        null
                    )
                }
            } else {
                Toast.makeText(this@ChatActivity, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCancelled(p0: DatabaseError) {}
    }

    private fun initImageLoader() {
        val imgLoaderConfig = ImageLoaderConfig(this@ChatActivity)
        ImageLoader.getInstance().init(imgLoaderConfig.build())
    }

    /**
     * If the ban check reports a ban, it opens the ban screen in a cleared task and passes the
     * reason, then finishes this screen.
     */
    private fun checkBan() {
        AppState.checkBanned(object : AppState.BanCheckCallback {
            override fun onBanChecked(isBanned: Boolean, reason: String) {
                if (isBanned) {
                    val banIntent = Intent(this@ChatActivity, BanActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    banIntent.putExtra("banReason", reason)
                    startActivity(banIntent)
                    finish()
                }
            }
        })
    }

    /**
     * Only builds the listener; it is attached in onStart and detached in onStop. Signing out
     * sends the user to the welcome screen in a new, cleared task.
     */
    private fun setupAuthListener() {
        authStateListener = object : FirebaseAuth.AuthStateListener {
            override fun onAuthStateChanged(firebaseAuth: FirebaseAuth) {
                if (firebaseAuth.currentUser != null) {
                    checkBan()
                } else {
                    startActivity(Intent(this@ChatActivity, WelcomeActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // The "uid" extra is required (!!), and a signed-in user is assumed, since currentUser is
        // dereferenced right away.
        statusIsNew = intent.getBooleanExtra("statusIsNew", true)
        targetUid = intent.getStringExtra("uid")!!
        totalCount = 0
        auth = FirebaseAuth.getInstance()
        databaseRef = FirebaseDatabase.getInstance().reference
        typingRef = databaseRef.child("Chats").child(auth.currentUser!!.uid).child(targetUid)
        targetTypingRef = databaseRef.child("Chats").child(targetUid).child(auth.currentUser!!.uid).child("typing")
        messagesRef = databaseRef.child("Messages").child(auth.currentUser!!.uid).child(targetUid)
        setupAuthListener()
        initImageLoader()
        observeUsers()
        setupListeners()
        // The profile callbacks registered above run later, so resetting the flag here still
        // happens before setupMessageList can run.
        initialLoadDone = false
    }

    /**
     * Removes the message, page, profile and viewed listeners that were attached; the
     * isInitialized checks cover a screen closed before the list was set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::childEventListener.isInitialized) messagesRef.removeEventListener(childEventListener)
        databaseRef.child("Users").child(targetUid).removeEventListener(userInfoListener)
        if (::pagingListener.isInitialized) messagesRef.removeEventListener(pagingListener)
        viewedListener?.let { viewedRef!!.removeEventListener(it) }
    }

    /**
     * Leaving the foreground marks the user offline, clears the visible flag, stops watching the
     * target's typing flag and clears this side's typing flag once messages exist.
     */
    override fun onPause() {
        super.onPause()
        AppState.markOffline(this@ChatActivity)
        chatVisible = false
        targetTypingRef.removeEventListener(typingListener)
        if (!statusIsNew) {
            typingRef.child("typing").setValue(false)
        }
    }

    /**
     * Mirrors onPause, so the typing listener is attached exactly while the screen is resumed.
     */
    override fun onResume() {
        super.onResume()
        AppState.markOnline(this@ChatActivity)
        targetTypingRef.addValueEventListener(typingListener)
        chatVisible = true
    }

    override fun onStart() {
        super.onStart()
        auth.addAuthStateListener(authStateListener)
    }

    /**
     * The live newest-page listener is detached here; setupMessageList runs only once, so nothing
     * in this class attaches it again when the screen restarts.
     */
    override fun onStop() {
        super.onStop()
        auth.removeAuthStateListener(authStateListener)
        if (::childEventListener.isInitialized) messagesRef.removeEventListener(childEventListener)
    }

    /**
     * chatVisible is shared by every instance and set only in onResume and onPause, so
     * isChatVisible reports whether some chat screen is currently resumed.
     */
    companion object {
        private var chatVisible = false

        fun isChatVisible(): Boolean {
            return chatVisible
        }
    }
}
