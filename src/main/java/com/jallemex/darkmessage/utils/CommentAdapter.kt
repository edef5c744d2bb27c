/*
 * Shows the comments of one flow in a RecyclerView, filling each row from the realtime database
 * and letting the signed-in user like, unlike or delete a comment. The adapter only maps positions
 * to comments and passes the flow owner id on, and the holder does all the work. Binding runs as a
 * chain: a one-shot read of the author's user record fills the row, then a one-shot read of the
 * viewing user's record attaches the click handlers and starts two live listeners on the comment
 * node. The holder keeps those live listeners and drops them on every rebind and on recycling, and
 * each callback checks that the row still shows the same comment before it touches views.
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
import com.shashank.sony.fancygifdialoglib.FancyGifDialog
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener
import com.hendraanggrian.widget.SocialTextView
import com.mikhaellopez.circularimageview.CircularImageView
import com.jallemex.darkmessage.Generic.UserProfileActivity
import com.jallemex.darkmessage.Home.RootActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.ResourceIds
import com.jallemex.darkmessage.model.AccountInfo
import com.jallemex.darkmessage.model.Comment
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.model.UserInfo
import com.varunest.sparkbutton.SparkButton

/**
 * The adapter reads the caller's list directly, so a change to that list shows up only after the
 * caller notifies the adapter.
 */
class CommentAdapter(private val activity: Activity, private val allComment: ArrayList<Comment>, private val flowOwnerUserId: String): RecyclerView.Adapter<CommentAdapter.CommentViewHolder>(){

    override fun getItemCount(): Int {
        return allComment.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder(LayoutInflater.from(activity).inflate(R.layout.single_comment_flow_activity, parent, false), activity)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        // Each comment needs a non-null flow_id and user_id, or binding throws here.
        holder.bindComment(allComment[position], allComment[position].flow_id!!, allComment[position].user_id!!, flowOwnerUserId)
    }

    /**
     * Detaching the live listeners here stops a recycled row from writing counts or checking
     * buttons for a comment it no longer shows.
     */
    override fun onViewRecycled(holder: CommentViewHolder) {
        holder.releaseLikeState()
    }



    /**
     * The view must be non-null and must be a ConstraintLayout, because the cast below throws
     * otherwise.
     */
    class CommentViewHolder(view: View?, var activity: Activity): RecyclerView.ViewHolder(view!!){

        private val root: ConstraintLayout = view as ConstraintLayout

        // Avatar, nickname, degree etc.
        val avatar: CircularImageView = root.findViewById(ResourceIds.ViewIds.avatarSingleComment)
        val nickname: TextView = root.findViewById(ResourceIds.ViewIds.nicknameSingleComment)
        val degree: TextView = root.findViewById(ResourceIds.ViewIds.degreeSingleComment)
        val signature: TextView = root.findViewById(ResourceIds.ViewIds.signatureSingleComment)
        private val reportImage: ImageView = root.findViewById(ResourceIds.ViewIds.reportCommentImage)
        val deleteButton: ImageView = root.findViewById(ResourceIds.ViewIds.deleteCommentImage)
        val crewName: TextView = root.findViewById(ResourceIds.ViewIds.crewNameSingleComment)
        val crewRank: TextView = root.findViewById(ResourceIds.ViewIds.crewRankSingleComment)

        // Comment content and date.
        val content: SocialTextView = root.findViewById(ResourceIds.ViewIds.commentContentSingleComment)
        val date: TextView = root.findViewById(ResourceIds.ViewIds.commentDateSingleFlow)

        // Socials
        var likeButton: SparkButton = root.findViewById(ResourceIds.ViewIds.likeCommentImage)
        var likeCount: TextView = root.findViewById(ResourceIds.ViewIds.likeCountSingleComment)
        var unlikeButton: SparkButton = root.findViewById(ResourceIds.ViewIds.unlikeCommentImage)
        var unlikeCount: TextView = root.findViewById(ResourceIds.ViewIds.unlikeCountSingleComment)

        /**
         * These mirror the viewing user's vote on the bound comment. The live listeners and the
         * click handlers set them, and the click handlers read them to decide whether to clear the
         * opposite vote before adding a new one.
         */
        var liked = false
        var unliked =false

        // The comment this row shows now, and the live listeners on its like and unlike states
        private var boundComment: Comment? = null
        /**
         * This is set only in loadLikeState, before any listener is added to the list below, so it
         * is non-null whenever that list has entries.
         */
        private var likeStateRef: DatabaseReference? = null
        private val likeStateListeners = ArrayList<ValueEventListener>()

        // Stops following the like and unlike states of the comment this row showed
        fun releaseLikeState() {
            // A fresh holder has an empty list, so the loop never dereferences the still-null ref.
            // All listeners in the list were added to the one node held in likeStateRef, so that
            // single ref can remove them all.
            for (listener in likeStateListeners) likeStateRef!!.removeEventListener(listener)
            likeStateListeners.clear()
        }

        /**
         * boundComment is set before the old listeners are released, so every callback from an
         * earlier bind fails its identity check from here on. Until the author read returns, the
         * views still show the previous comment's text and counts.
         */
        fun bindComment(comment: Comment, flowId: String, userId: String, flowOwnerUserId: String){
            boundComment = comment
            releaseLikeState()
            FirebaseDatabase.getInstance().reference.child("Users")
                .child(comment.user_id!!)
                .addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onCancelled(error: DatabaseError) {

                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        // For example, if the row is bound to comment A and then rebound to B
                        // before A's read returns, boundComment is B, the check fails, and A's
                        // data never reaches the row.
                        if(snapshot.exists() && boundComment === comment){ // unless the row was rebound meanwhile
                            val userPair = snapshot.getValue(UserAccountPair::class.java)
                            // The user record must hold both user_info and account_info, or these
                            // assertions throw.
                            val userInfo = userPair!!.user_info!!
                            val userAccountInfo = userPair.account_info!!

                            val imageUrl = AppState.getImageUrl(userInfo.avatar!!)

                            ImageLoaderConfig.loadImage(imageUrl, avatar, null)


                            nickname.text = userAccountInfo.nickname
                            degree.text = AppState.getUserTitle(userInfo.user_degree!!)
                            signature.text = userInfo.signature
                            content.text = comment.comment_content

                            // Shows delete only when the author's account id equals the signed-in
                            // uid. A signed-out session throws here.
                            if(userAccountInfo.user_id != AppState.firebaseAuth.currentUser!!.uid){
                                // Only the owner of the comment can delete it.
                                deleteButton.visibility = View.GONE
                            } else deleteButton.visibility = View.VISIBLE

                            // An empty crew name shows a dash for both crew fields. A null crew
                            // name throws.
                            if(userInfo.crew_name!!.isEmpty()){
                                crewName.text = "-"
                                crewRank.text = "-"
                            }
                            else{
                                crewName.text = userInfo.crew_name
                                crewRank.text = userInfo.crew_rank.toString()
                            }

                            // A tapped mention is looked up under User_Ids, keyed by the mention
                            // text, to get the user id it maps to.
                            content.setOnMentionClickListener{ view, mention ->
                                FirebaseDatabase.getInstance().reference
                                    .child("User_Ids")
                                    .child(mention)
                                    .addListenerForSingleValueEvent(object : ValueEventListener{
                                        override fun onCancelled(error: DatabaseError) {

                                        }

                                        override fun onDataChange(snapshot: DataSnapshot) {
                                            // A missing value ends the handler without opening any
                                            // screen.
                                            val userId = snapshot.value as String? ?: return // no user has this nickname

                                            // Tapping a mention of yourself opens the root screen
                                            // instead of your own profile page.
                                            if(userId == AppState.firebaseAuth.currentUser!!.uid){
                                                val intent = Intent(content.context, RootActivity::class.java)
                                                content.context.startActivity(intent)
                                            }
                                            else{
                                                val intent = Intent(content.context, UserProfileActivity::class.java)
                                                intent.putExtra("uid", snapshot.value as String)
                                                content.context.startActivity(intent)
                                            }
                                        }
                                    })
                            }

                            date.text = TimeFormatter.format(comment.comment_date!!)
                            likeCount.text = comment.like_count.toString()
                            unlikeCount.text = comment.unlike_count.toString()

                            // online_status must be non-null. Its value picks the avatar style.
                            if(userAccountInfo.online_status!!){
                                AppUtils.applyOnlineStyle(avatar, avatar.context)
                            }
                            else{
                                AppUtils.applyOfflineStyle(avatar, avatar.context)
                            }

                            // Load up like states for both like and unlike
                            FirebaseDatabase.getInstance().reference
                                .child("Users")
                                .child(FirebaseAuth.getInstance().currentUser!!.uid)
                                .addListenerForSingleValueEvent(object : ValueEventListener{
                                    override fun onDataChange(snapshot: DataSnapshot) {
                                        // This read is also async, so the row is checked again.
                                        // Both steps below use the viewing user's data, not the
                                        // author's.
                                        if(snapshot.exists() && boundComment === comment){ // unless the row was rebound meanwhile
                                            val pair = snapshot.getValue(UserAccountPair::class.java)!!
                                            val currUserInfo = pair.user_info!!
                                            val currAccountInfo = pair.account_info!!

                                            // The click handlers are attached before the live
                                            // listeners start. A click that comes before the first
                                            // listener callback finds liked and unliked still
                                            // false.
                                            bindActionListeners(comment, flowId, currAccountInfo, flowOwnerUserId)
                                            loadLikeState(comment, flowId, pair, currUserInfo, currAccountInfo)
                                        }
                                    }

                                    override fun onCancelled(error: DatabaseError) {
                                        // Nothing
                                    }

                                })

                        } // End if user pair exists.

                    } // End on data change.

                })
        }

        /**
         * Two value listeners are attached to the whole comment node, and each reads one child
         * list. A value listener fires once at once with the current data and again on every
         * change, so the buttons, flags and labels follow edits made from any device.
         */
        private fun loadLikeState(comment: Comment, flowId: String, pair: UserAccountPair, userInfo: UserInfo, viewingUserAccountInfo: AccountInfo){
            val commentRef = FirebaseDatabase.getInstance()
                .reference.child("Comments")
                .child(flowId)
                .child(comment.comment_id!!)
            // Kept so that releaseLikeState can detach these listeners from the same node later.
            likeStateRef = commentRef

            // addValueEventListener returns the listener it was given, so += keeps exactly what
            // has to be removed later.
            likeStateListeners += commentRef.addValueEventListener(object : ValueEventListener{
                override fun onDataChange(node: DataSnapshot) { if (!node.exists()) return; val snapshot = node.child("likes_users") // a deleted comment gets no counts
                    // Membership is tested by the viewing user's id as a key. The click handlers
                    // store that id as both key and value.
                    if(snapshot.hasChild(viewingUserAccountInfo.user_id!!)){
                        if(snapshot.value != null){
                            likeButton.isChecked = true
                            liked = true
                            unliked = false
                            // The stored like_count is rewritten from the actual list size. For
                            // example, three children under likes_users store 3, whatever value
                            // was there before.
                            commentRef.child("like_count").setValue(snapshot.childrenCount.toInt())
                        }
                    }
                    else{
                        run {
                            likeButton.isChecked = false
                            liked = false
                            commentRef.child("like_count").setValue(snapshot.childrenCount.toInt())
                        }
                    }
                    // The label takes the live list size, not the like_count on the Comment object
                    // that filled it at bind time.
                    likeCount.text = snapshot.childrenCount.toInt().toString()
                }

                override fun onCancelled(error: DatabaseError) {
                    // Nothing.
                }

            })

            likeStateListeners += commentRef.addValueEventListener(object : ValueEventListener{
                override fun onCancelled(error: DatabaseError) {

                }

                // This mirrors the like listener for unlikes_users. A missing node returns early,
                // so a deleted comment leaves the row as it was.
                override fun onDataChange(node: DataSnapshot) { if (!node.exists()) return; val snapshot = node.child("unlikes_users")
                    if(snapshot.hasChild(viewingUserAccountInfo.user_id!!)){
                        unlikeButton.isChecked = true
                        // Like like_count, unlike_count is rewritten from the number of entries
                        // under unlikes_users.
                        commentRef.child("unlike_count").setValue(snapshot.childrenCount.toInt())
                        unliked = true
                        liked = false
                    }
                    else{
                        commentRef.child("unlike_count").setValue(snapshot.childrenCount.toInt())
                        unlikeButton.isChecked = false
                        unliked = false
                    }
                    // The label comes from the live list size.
                    unlikeCount.text = snapshot.childrenCount.toInt().toString()
                }

            })

        }

        /**
         * setOnClickListener replaces any earlier handler, so each rebind leaves only handlers
         * that hold this comment and this flow id.
         */
        private fun bindActionListeners(comment: Comment, flowId: String, accountInfo: AccountInfo, flowOwnerUserId: String){
            // The handler is attached on every row, but the button is visible only on the
            // signed-in user's own comments.
            deleteButton.setOnClickListener{
                // Deleting needs a confirmation in the dialog. Only the positive button removes
                // anything.
                FancyGifDialog.Builder(activity)
                    .setTitle("Tehlikeli \u0130\u015flem!")
                    .setMessage("Yorum silme i\u015flemi ger\u00e7ekle\u015ftirildikten sonra geri al\u0131namaz. Silmek istiyor musun?")
                    .setNegativeBtnText("\u0130ptal")
                    .setPositiveBtnBackground("#590C0C")
                    .setPositiveBtnText("Sil")
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.warninggif)
                    .isCancellable(true)
                    .OnPositiveClicked(object : FancyGifDialogListener {
                        override fun OnClick() {
                            val rootRef = FirebaseDatabase.getInstance().reference
                            // The whole comment node is removed, including its like and unlike
                            // lists. The live listeners then see a missing node and return early.
                            rootRef.child("Comments")
                                .child(flowId).child(comment.comment_id!!)
                                .removeValue()
                                .addOnSuccessListener(object : OnSuccessListener<Void>{
                                    // The recount runs only after the removal succeeds, so the
                                    // deleted comment is not counted. For example, five comments
                                    // minus the one removed leave four children, and the flow's
                                    // comment_count becomes 4.
                                    override fun onSuccess(result: Void?) {
                                        rootRef.child("Comments")
                                            .child(flowId)
                                            .addListenerForSingleValueEvent(object : ValueEventListener{
                                                override fun onCancelled(error: DatabaseError) {

                                                }

                                                override fun onDataChange(snapshot: DataSnapshot) {
                                                    rootRef.child("Flows")
                                                        .child(flowId)
                                                        .child("comment_count")
                                                        .setValue(snapshot.childrenCount.toInt())
                                                }

                                            })
                                    }

                                })
                        }

                    })
                    .OnNegativeClicked(object : FancyGifDialogListener {
                        // Choosing the negative button does nothing here.
                        override fun OnClick() {
                        }
                    })
                    .build()
            }

            // A like click reads likes_users once and toggles from the database state, not from
            // the liked flag.
            likeButton.setOnClickListener{
                // Update comment.
                val commentRef = FirebaseDatabase.getInstance().reference
                    .child("Comments")
                    .child(flowId)
                    .child(comment.comment_id!!)

                commentRef.child("likes_users").addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onCancelled(error: DatabaseError) {

                    }

                    // If the viewing user already likes the comment, the like is taken back.
                    // Otherwise the like is added, and any unlike is cleared first.
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Check if viewing user has like for this comment
                        if(snapshot.hasChild(accountInfo.user_id!!)){
                            // Remove viewing user from likes of this comment.

                            commentRef.child("likes_users").child(accountInfo.user_id!!)
                                .removeValue()

                            // No notification is sent or removed when users vote on their own
                            // comment. The same rule holds in every branch below.
                            if(comment.user_id!! != AppState.firebaseAuth.currentUser!!.uid){
                                NotificationHelper.INSTANCE.removeNotification(NotificationHelper.INSTANCE.commentLikeType, comment.user_id!!, comment.comment_id!!, flowId)
                            }

                            // The button is set at once for quick feedback. The live listener then
                            // confirms it and updates the count when the removal reaches the node.
                            likeButton.isChecked = false
                            likeButton.playAnimation()
                            liked = false
                        }

                        else{
                            // Remove then add.
                            if(unliked){
                                // The unliked flag comes from the live listener or from an earlier
                                // click. It decides whether the opposite vote is removed before
                                // the like is added.
                                commentRef.child("unlikes_users").child(accountInfo.user_id!!)
                                    .removeValue()

                                if(comment.user_id!! != AppState.firebaseAuth.currentUser!!.uid){
                                    NotificationHelper.INSTANCE.removeNotification(NotificationHelper.INSTANCE.commentDislikeType, comment.user_id!!, comment.comment_id!!, flowId)
                                }

                                unlikeButton.isChecked = false
                            }

                            // The user id is stored as both key and value. The live like listener
                            // sees the new child and rewrites like_count and the label.
                            commentRef.child("likes_users").child(accountInfo.user_id!!)
                                .setValue(accountInfo.user_id!!)

                            if(comment.user_id!! != AppState.firebaseAuth.currentUser!!.uid){
                                NotificationHelper.INSTANCE.sendNotification(NotificationHelper.INSTANCE.commentLikeType, comment.user_id!!, comment.comment_id!!, flowId)
                            }

                            // Both buttons and flags are set locally straight away. This leaves at
                            // most one of the two votes checked.
                            likeButton.isChecked = true
                            likeButton.playAnimation()

                            unlikeButton.isChecked = false
                            liked = true
                            unliked = false
                        }

                    } // End curr user like changed.

                })

            } // End like button clicked.

            // An unlike click mirrors the like click, using unlikes_users and the dislike
            // notification type.
            unlikeButton.setOnClickListener{
                // Update comment.
                val commentRef = FirebaseDatabase.getInstance().reference
                    .child("Comments")
                    .child(flowId)
                    .child(comment.comment_id!!)

                commentRef.child("unlikes_users").addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onCancelled(error: DatabaseError) {

                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Check if viewing user has unlike for this comment
                        if(snapshot.hasChild(accountInfo.user_id!!)){
                            // Remove viewing user from unlikes of this comment.
                            if(comment.user_id!! != AppState.firebaseAuth.currentUser!!.uid){
                                // In this branch the notification is removed before the database
                                // entry. The two calls do not depend on each other.
                                NotificationHelper.INSTANCE.removeNotification(NotificationHelper.INSTANCE.commentDislikeType, comment.user_id!!, comment.comment_id!!, flowId)
                            }
                            commentRef.child("unlikes_users").child(accountInfo.user_id!!)
                                .removeValue()

                            unlikeButton.isChecked = false
                            unlikeButton.playAnimation()
                            unliked = false
                        }

                        else{
                            // Remove then add.
                            if(liked){
                                // The liked flag decides whether the existing like is cleared
                                // first, so the user keeps one vote at most.
                                commentRef.child("likes_users").child(accountInfo.user_id!!)
                                    .removeValue()

                                if(comment.user_id!! != AppState.firebaseAuth.currentUser!!.uid){
                                    NotificationHelper.INSTANCE.removeNotification(NotificationHelper.INSTANCE.commentLikeType, comment.user_id!!, comment.comment_id!!, flowId)
                                }
                                likeButton.isChecked = false
                            }

                            // The live unlike listener sees this new child and rewrites
                            // unlike_count and the label.
                            commentRef.child("unlikes_users").child(accountInfo.user_id!!)
                                .setValue(accountInfo.user_id!!)

                            if(comment.user_id!! != AppState.firebaseAuth.currentUser!!.uid){
                                NotificationHelper.INSTANCE.sendNotification(NotificationHelper.INSTANCE.commentDislikeType, comment.user_id!!, comment.comment_id!!, flowId)
                            }

                            // As with liking, the buttons and flags change at once, and the live
                            // listeners confirm them afterwards.
                            unlikeButton.isChecked = true
                            unlikeButton.playAnimation()

                            likeButton.isChecked = false
                            liked = false
                            unliked = true
                        }

                    } // End curr user unlike changed.

                })

            } // End unlike button clicked.

        } // End binding action listeners.

    } // End comment view holder.

} // End comment adapter.
