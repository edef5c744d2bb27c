/*
 * Shows a list of ideas in a RecyclerView, one row per idea, and lets the signed-in user delete
 * their own ideas and cast a like or an unlike vote stored in Firebase Realtime Database. Binding
 * a row is a chain of callbacks: the author's Users record is read once to fill in the profile
 * fields and text, then the current user's record is read once, and only then are the click
 * handlers and the live vote listeners attached. Each holder remembers the idea it shows, so
 * answers that arrive after the row was rebound are dropped, and it detaches its live listeners at
 * the start of every bind. Votes live as user-id keys under likes_users and unlikes_users of
 * Ideas/<hashtag>/<idea_id>; the live listeners count them, write like_count and unlike_count back
 * to the same node, and keep the liked and unliked flags in step for the click handlers.
 */
package com.jallemex.darkmessage.utils

import android.app.Activity
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.hendraanggrian.widget.SocialTextView
import com.mikhaellopez.circularimageview.CircularImageView
import com.jallemex.darkmessage.Generic.UserProfileActivity
import com.jallemex.darkmessage.Home.RootActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.ResourceIds.ViewIds
import com.jallemex.darkmessage.model.AccountInfo
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.model.Idea
import com.jallemex.darkmessage.model.UserInfo
import com.shashank.sony.fancygifdialoglib.FancyGifDialog
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener
import com.varunest.sparkbutton.SparkButton
import java.util.ArrayList

/**
 * Item count and positions come straight from allIdea, and the activity is used both to inflate
 * rows and to host each row's delete dialog.
 */
class IdeaAdapter(private var activity: Activity, private var allIdea: ArrayList<Idea>) :
    RecyclerView.Adapter<IdeaAdapter.IdeaViewHolder>() {

    /**
     * Holds one row's views and its per-row vote state; a null view makes the !! throw when the
     * holder is created.
     */
    class IdeaViewHolder(view: View?, var activity: Activity) : RecyclerView.ViewHolder(view!!) {

        /**
         * The inflated layout's root must be a ConstraintLayout, or this cast throws when the
         * holder is created.
         */
        private val root: ConstraintLayout = view as ConstraintLayout

        val avatar: CircularImageView
        val nickname: TextView
        val degree: TextView
        val signature: TextView
        private val reportImage: ImageView
        val deleteImage: ImageView
        val crewName: TextView
        val crewRank: TextView
        val content: SocialTextView
        val date: TextView
        var likeButton: SparkButton
        var likeCount: TextView
        var unlikeButton: SparkButton
        var unlikeCount: TextView

        /**
         * True while the current user's id is a key under likes_users, as last seen by the live
         * listener or set by a click; the unlike handler reads it to decide whether a like must be
         * withdrawn first.
         */
        var liked = false
        /**
         * True while the current user's id is a key under unlikes_users; the like handler reads it
         * to decide whether an unlike must be withdrawn first.
         */
        var unliked = false

        private var boundIdea: Idea? = null // the idea the row shows now: answers that come for an earlier one are dropped
        /**
         * The idea node the live listeners are attached to; it is set before any listener is
         * added, so it is non-null whenever countsListeners is not empty.
         */
        private var countsRef: DatabaseReference? = null
        private val countsListeners = ArrayList<ValueEventListener>() // on countsRef, removed when the row is bound again

        /**
         * Each child view is looked up once per holder, so rebinding a recycled row reuses these
         * references instead of searching the layout again.
         */
        init {
            avatar = root.findViewById(ViewIds.avatarSingleComment)
            nickname = root.findViewById(ViewIds.nicknameSingleComment)
            degree = root.findViewById(ViewIds.degreeSingleComment)
            signature = root.findViewById(ViewIds.signatureSingleComment)
            reportImage = root.findViewById(ViewIds.reportCommentImage)
            deleteImage = root.findViewById(ViewIds.deleteCommentImage)
            crewName = root.findViewById(ViewIds.crewNameSingleComment)
            crewRank = root.findViewById(ViewIds.crewRankSingleComment)
            content = root.findViewById(ViewIds.commentContentSingleComment)
            date = root.findViewById(ViewIds.commentDateSingleFlow)
            likeButton = root.findViewById(ViewIds.likeCommentImage)
            likeCount = root.findViewById(ViewIds.likeCountSingleComment)
            unlikeButton = root.findViewById(ViewIds.unlikeCommentImage)
            unlikeCount = root.findViewById(ViewIds.unlikeCountSingleComment)
        }

        /**
         * Installs the delete, like and unlike click handlers for one idea, acting as the given
         * current-user account; it runs again on every completed bind, and each setOnClickListener
         * call replaces the handler left from the row's previous idea.
         */
        private fun setupActions(
            idea: Idea,
            hashtag: String,
            account: AccountInfo
        ) {
            // Deletion goes through a confirmation dialog; nothing is written unless the positive
            // button is pressed.
            deleteImage.setOnClickListener {
                val builder = FancyGifDialog.Builder(activity)
                builder.setTitle("Tehlikeli \u0130\u015flem!")
                    .setMessage("Idea silme i\u015flemi ger\u00e7ekle\u015ftirildikten sonra geri al\u0131namaz. Silmek istiyor musun?")
                    .setNegativeBtnText("\u0130ptal")
                    .setPositiveBtnBackground("#590C0C")
                    .setPositiveBtnText("Sil")
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.warninggif)
                    .isCancellable(true)
                    .OnPositiveClicked(object : FancyGifDialogListener {
                        override fun OnClick() {

                            val database = FirebaseDatabase.getInstance()
                            val ref = database.reference

                            // Removes the whole idea node, votes included; the remaining ideas are
                            // counted only after the server accepts the removal, so the deleted
                            // idea is no longer among the children.
                            ref.child("Ideas").child(hashtag).child(idea.idea_id!!).removeValue()
                                .addOnSuccessListener(object : OnSuccessListener<Void> {
                                    override fun onSuccess(result: Void?) {
                                        ref.child("Ideas").child(hashtag)
                                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                                override fun onDataChange(snapshot: DataSnapshot) {
                                                    // The event's idea_count is recomputed from the
                                                    // ideas left under the hashtag rather than
                                                    // decremented, e.g. three children left gives
                                                    // idea_count 3; if the read is cancelled the stored
                                                    // count is left as it was.
                                                    ref.child("Events").child(hashtag).child("idea_count")
                                                        .setValue(snapshot.childrenCount.toInt())
                                                }

                                                override fun onCancelled(error: DatabaseError) {}

                                            })
                                    }
                                })
                        }
                    })
                    .OnNegativeClicked(object : FancyGifDialogListener {
                        override fun OnClick() {}
                    })
                    .build()
            }

            // Toggles the current user's like; the stored list, not the local flag, decides
            // whether this click adds or removes it.
            likeButton.setOnClickListener {

                val database = FirebaseDatabase.getInstance()
                val ref = database.reference

                val ideaRef = ref.child("Ideas").child(hashtag).child(idea.idea_id!!)

                // Read once at click time; the decision rests on whether the user's id is already
                // a key in likes_users.
                ideaRef.child("likes_users").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {

                        // Already liked, so this click withdraws the like.
                        if (snapshot.hasChild(account.user_id!!)) {

                            ideaRef.child("likes_users").child(account.user_id!!).removeValue()

                            // Notifications go only to other users; liking your own idea neither
                            // sends nor removes one.
                            if (idea.user_id != AppState.firebaseAuth.currentUser!!.uid)
                                NotificationHelper.INSTANCE.removeNotification(
                                    NotificationHelper.INSTANCE.ideaLikeType,
                                    idea.user_id!!,
                                    idea.idea_id,
                                    idea.hashtag
                                )

                            likeButton.setChecked(false)
                            likeButton.playAnimation()
                            liked = false

                        } else {

                            // A like and an unlike from the same user exclude each other, so an
                            // existing unlike is withdrawn first; this relies on the unliked flag
                            // kept by the live listener, not on a fresh read.
                            if (unliked) {

                                ideaRef.child("unlikes_users").child(account.user_id!!).removeValue()

                                if (idea.user_id != AppState.firebaseAuth.currentUser!!.uid)
                                    NotificationHelper.INSTANCE.removeNotification(
                                        NotificationHelper.INSTANCE.ideaDislikeType,
                                        idea.user_id!!,
                                        idea.idea_id,
                                        idea.hashtag
                                    )

                                unlikeButton.setChecked(false)
                            }

                            // The vote is stored as a key equal to the user id with the id as its
                            // value; the live listener turns the number of such keys into
                            // like_count.
                            ideaRef.child("likes_users").child(account.user_id!!).setValue(account.user_id!!)

                            if (idea.user_id != AppState.firebaseAuth.currentUser!!.uid)
                                NotificationHelper.INSTANCE.sendNotification(
                                    NotificationHelper.INSTANCE.ideaLikeType,
                                    idea.user_id!!,
                                    idea.idea_id,
                                    idea.hashtag
                                )

                            // The buttons are set at once here; the live listener on the idea node
                            // sets them again after the write changes likes_users.
                            likeButton.setChecked(true)
                            likeButton.playAnimation()
                            unlikeButton.setChecked(false)
                            liked = true
                            unliked = false
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {}

                })
            }

            // Works like the like handler with likes_users and unlikes_users swapped and the
            // dislike notification type in place of the like type.
            unlikeButton.setOnClickListener {

                val database = FirebaseDatabase.getInstance()
                val ref = database.reference

                val ideaRef = ref.child("Ideas").child(hashtag).child(idea.idea_id!!)

                ideaRef.child("unlikes_users").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {

                        if (snapshot.hasChild(account.user_id!!)) {

                            ideaRef.child("unlikes_users").child(account.user_id!!).removeValue()

                            if (idea.user_id != AppState.firebaseAuth.currentUser!!.uid)
                                NotificationHelper.INSTANCE.removeNotification(
                                    NotificationHelper.INSTANCE.ideaDislikeType,
                                    idea.user_id!!,
                                    idea.idea_id,
                                    idea.hashtag
                                )

                            unlikeButton.setChecked(false)
                            unlikeButton.playAnimation()
                            unliked = false

                        } else {

                            // An existing like is withdrawn first so the user never ends up
                            // holding both votes through this handler.
                            if (liked) {

                                ideaRef.child("likes_users").child(account.user_id!!).removeValue()

                                if (idea.user_id != AppState.firebaseAuth.currentUser!!.uid)
                                    NotificationHelper.INSTANCE.removeNotification(
                                        NotificationHelper.INSTANCE.ideaLikeType,
                                        idea.user_id!!,
                                        idea.idea_id,
                                        idea.hashtag
                                    )

                                likeButton.setChecked(false)
                            }

                            ideaRef.child("unlikes_users").child(account.user_id!!).setValue(account.user_id!!)

                            if (idea.user_id != AppState.firebaseAuth.currentUser!!.uid)
                                NotificationHelper.INSTANCE.sendNotification(
                                    NotificationHelper.INSTANCE.ideaDislikeType,
                                    idea.user_id!!,
                                    idea.idea_id,
                                    idea.hashtag
                                )

                            unlikeButton.setChecked(true)
                            unlikeButton.playAnimation()
                            likeButton.setChecked(false)
                            unliked = true
                            liked = false
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {}

                })
            }
        }

        /**
         * Attaches two persistent listeners to the idea node, one for likes and one for unlikes,
         * that run on every change under the idea until the row is rebound. Each counts the keys
         * in its vote list, shows that number, writes it back as the stored count and sets the
         * matching button and flag for the current user.
         */
        private fun bindLikeCounts(
            idea: Idea,
            hashtag: String,
            pair: UserAccountPair,
            userInfo: UserInfo,
            accountInfo: AccountInfo
        ) {
            val database = FirebaseDatabase.getInstance()
            val ref = database.reference

            val ideaRef = ref.child("Ideas").child(hashtag).child(idea.idea_id!!)
            // Saved so the next bind can detach these listeners from the node they were added to.
            countsRef = ideaRef

            // addValueEventListener returns the listener it was given, which is kept here for
            // removal in bind.
            countsListeners += ideaRef.addValueEventListener(object : ValueEventListener {
                // Listening on the whole idea and reading likes_users from it means this also
                // fires when like_count is written below; that pass derives the same number from
                // likes_users and writes it again. Example: likes_users holds u1 and u2 and the
                // current user is u1, so the like button is checked, liked is true, like_count is
                // set to 2 and the label shows 2.
                override fun onDataChange(node: DataSnapshot) { if (!node.exists()) return; val snapshot = node.child("likes_users") // a deleted idea gets no counts

                    if (snapshot.hasChild(accountInfo.user_id!!)) {

                        if (snapshot.value != null) {
                            likeButton.setChecked(true)
                            liked = true
                            unliked = false
                            // The stored like_count is replaced by the number of keys just counted
                            // on every pass.
                            ideaRef.child("like_count").setValue(snapshot.childrenCount.toInt())
                        }
                    } else {

                            // Not liked: only liked is cleared here; unliked is left to the unlike
                            // listener.
                            likeButton.setChecked(false)
                            liked = false
                            ideaRef.child("like_count").setValue(snapshot.childrenCount.toInt())
                    }

                    // The live count replaces the stored like_count that was shown when the row
                    // was first filled.
                    likeCount.text = snapshot.childrenCount.toInt().toString()
                }

                override fun onCancelled(error: DatabaseError) {

                }
            })

            // Same pattern for unlikes; a missing unlikes_users counts as 0, so unlike_count is
            // written as 0 and the label reads 0.
            countsListeners += ideaRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(node: DataSnapshot) { if (!node.exists()) return; val snapshot = node.child("unlikes_users") // a deleted idea gets no counts

                    // A current unlike also clears liked, so the two flags are not both true
                    // unless the user id sits in both lists.
                    if (snapshot.hasChild(accountInfo.user_id!!)) {
                        unlikeButton.setChecked(true)
                        ideaRef.child("unlike_count").setValue(snapshot.childrenCount.toInt())
                        unliked = true
                        liked = false
                    } else {
                        ideaRef.child("unlike_count").setValue(snapshot.childrenCount.toInt())
                        unlikeButton.setChecked(false)
                        unliked = false
                    }

                    unlikeCount.text = snapshot.childrenCount.toInt().toString()
                }

                override fun onCancelled(error: DatabaseError) {
                }
            })
        }

        /**
         * Points the row at a new idea: records it, detaches the previous idea's live listeners,
         * then starts the read of the author's record that fills the row. Everything else,
         * including the click handlers and live counts, waits on the two single reads chained
         * below.
         */
        fun bind(idea: Idea, hashtag: String) {
            boundIdea = idea
            // Without this, a recycled row would keep updating its buttons and counts from the
            // idea it showed before; countsRef!! is reached only when the list is non-empty, which
            // implies countsRef was set.
            countsListeners.forEach { countsRef!!.removeEventListener(it) }
            countsListeners.clear()

            val database = FirebaseDatabase.getInstance()
            val ref = database.reference

            val query = ref.child("Users").child(idea.user_id!!)
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Drops the answer if the row was bound to a different idea while the read was
                    // pending, so a slow answer cannot paint another idea's author into this row.
                    if (boundIdea !== idea) return

                    // If the author has no record, the row keeps whatever its views showed before
                    // and gets no actions or live counts.
                    if (snapshot.exists()) {

                        // A record without user_info or account_info throws here.
                        val pair = snapshot.getValue(UserAccountPair::class.java)!!
                        val userInfo = pair.user_info!!
                        val accountInfo = pair.account_info!!

                        //Render UI
                        ImageLoaderConfig.loadImage(
                            AppState.getImageUrl(userInfo.avatar!!),
                            avatar,
                            null
                        )

                        nickname.text = accountInfo.nickname
                        nickname.setTextColor(userInfo.user_color!!)
                        degree.text = AppState.getUserTitle(userInfo.user_degree!!)

                        // A blank signature, empty or whitespace only, hides the view; any other
                        // text is shown.
                        if (userInfo.signature!!.isBlank()) {
                            signature.visibility = View.GONE
                        } else {
                            if (userInfo.signature!!.isNotEmpty()) {
                                signature.visibility = View.VISIBLE
                                signature.setText(userInfo.signature)
                            } else {
                                signature.visibility = View.GONE
                            }
                        }

                        content.text = idea.content

                        // The delete icon appears only on ideas written by the current user.
                        if (accountInfo.user_id != AppState.firebaseAuth.currentUser!!.uid)
                            deleteImage.visibility = View.GONE
                        else
                            deleteImage.visibility = View.VISIBLE

                        // An empty crew name shows fixed placeholder texts in both crew fields.
                        if (userInfo.crew_name!!.isEmpty()) {
                            crewName.text = "Konsey Yok"
                            crewRank.text = "R\u00fctbe Yok"
                        } else {
                            crewName.text = userInfo.crew_name
                            crewRank.text = userInfo.crew_rank.toString()
                        }

                        // Tapping a mention looks the name up under User_Ids, whose value is a
                        // user id, and opens the root screen for the current user's own id or the
                        // profile screen for anyone else.
                        content.setOnMentionClickListener { view, mention ->

                            val database = FirebaseDatabase.getInstance()
                            val ref = database.reference

                            ref.child("User_Ids").child(mention).addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(snapshot: DataSnapshot) {
                                    if (snapshot.value == null) return // no user has that name

                                    if (snapshot.value as String == AppState.firebaseAuth.currentUser!!.uid) {
                                        content.context.startActivity(
                                            Intent(
                                                content.context,
                                                RootActivity::class.java
                                            )
                                        )
                                    } else {
                                        val intent =
                                            Intent(content.context, UserProfileActivity::class.java)
                                        // The profile screen receives the looked-up id under the
                                        // key uid.
                                        intent.putExtra("uid", snapshot.value as String)
                                        content.context.startActivity(intent)
                                    }
                                }

                                override fun onCancelled(error: DatabaseError) {
                                }

                            })
                        }

                        date.text = TimeFormatter.format(idea.shared_date!!)
                        // The stored counts are shown until the live listeners attached after the
                        // next read replace them.
                        likeCount.text = idea.like_count.toString()
                        unlikeCount.text = idea.unlike_count.toString()

                        // A record without online_status throws here.
                        if (accountInfo.online_status!!)
                            AppUtils.applyOnlineStyle(
                                avatar,
                                avatar.context
                            )
                        else
                            AppUtils.applyOfflineStyle(
                                avatar,
                                avatar.context
                            )

                        val database = FirebaseDatabase.getInstance()
                        val ref = database.reference

                        // Reads the current user's own record to get the account whose id decides
                        // vote state and is written into the vote lists.
                        ref.child("Users").child(FirebaseAuth.getInstance().currentUser!!.uid)
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(snapshot: DataSnapshot) {
                                    // Same stale-answer check; without it a late answer would
                                    // attach click handlers and listeners for an idea the row no
                                    // longer shows.
                                    if (boundIdea !== idea) return

                                    if (snapshot.exists()) {
                                        val pair = snapshot.getValue(UserAccountPair::class.java)!!
                                        val userInfo = pair.user_info!!
                                        val accountInfo = pair.account_info!!

                                        setupActions(
                                            idea,
                                            hashtag,
                                            accountInfo
                                        )
                                        bindLikeCounts(
                                            idea,
                                            hashtag,
                                            pair,
                                            userInfo,
                                            accountInfo
                                        )
                                    }
                                }

                                override fun onCancelled(error: DatabaseError) {
                                }

                            })
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }
            })
        }
    }

    /**
     * Rows are inflated without being attached, since RecyclerView adds them itself; the holder
     * also gets the activity for its delete dialog.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IdeaViewHolder {
        return IdeaViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.single_idea_event_activity,
                parent,
                false
            ), activity
        )
    }

    /**
     * The count comes straight from the list held by the adapter.
     */
    override fun getItemCount(): Int {
        return allIdea.size
    }

    override fun onBindViewHolder(holder: IdeaViewHolder, position: Int) {

        val idea = allIdea[position]
        // An idea without a hashtag throws here, since every node path for it needs the hashtag.
        val hashtag = allIdea[position].hashtag!!

        holder.bind(idea, hashtag)
    }
}
