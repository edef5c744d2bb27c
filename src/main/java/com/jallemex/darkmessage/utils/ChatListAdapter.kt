/*
 * Fills a RecyclerView with one row per Chat, showing a shortened last message, the formatted
 * time, an unread style and the other user's avatar and nickname. Each bind sets all text and
 * styling, attaches a tap handler and starts an asynchronous read of Users/<userId>. The boundUid
 * field lets a late reply tell whether the row still shows that chat. Tapping a row writes viewed
 * = true under Chats/<current uid>/<userId> and opens ChatActivity for that user without waiting
 * for the write.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mikhaellopez.circularimageview.CircularImageView
import com.jallemex.darkmessage.Messages.ChatActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.ResourceIds.ViewIds
import com.jallemex.darkmessage.model.Chat
import com.jallemex.darkmessage.model.UserAccountPair

/**
 * The list is held by reference and only read here, so callers that change it must notify the
 * adapter themselves.
 */
class ChatListAdapter(private val context: Context, private val chats: ArrayList<Chat>) :
        RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        return ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.single_chat_message_activity, parent, false))
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        holder.bind(chats[position], context)
    }

    override fun getItemCount(): Int { return chats.size }

    /**
     * Looks up every child view once, when the row is created; a null view or a layout whose root
     * is not a ConstraintLayout throws here.
     */
    class ChatViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val root: ConstraintLayout = view as ConstraintLayout
        val avatar: CircularImageView = root.findViewById<CircularImageView>(ViewIds.avatarSingleChat)
        val nickname: TextView = root.findViewById<TextView>(ViewIds.nicknameSingleChat)
        private val lastMessage: TextView = root.findViewById<TextView>(ViewIds.lastMessageSingleChat)
        private val time: TextView = root.findViewById<TextView>(ViewIds.timeSingleChat)
        private val viewedIcon: ImageView = root.findViewById<ImageView>(ViewIds.viewedIconSingleChat)
        /**
         * userId of the chat this holder last showed; the profile callback compares against it so
         * that a reply arriving after the holder was reused is dropped.
         */
        private var boundUid: String? = null

        private fun loadSenderProfile(uid: String) {
            val db = FirebaseDatabase.getInstance()
            val usersDatabaseReference = db.reference.child("Users").child(uid)
            //Read the user's record
            usersDatabaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (boundUid != uid) return //The row was bound to another chat meanwhile
                    if (dataSnapshot.exists()) {
                        // The record exists, so a null here comes only from a failed mapping; a
                        // missing user_info, avatar or account_info also throws.
                        val accountPair = dataSnapshot.getValue(UserAccountPair::class.java)!!
                        val avatarName = accountPair.user_info!!.avatar!!
                        //Get image download url
                        val imageUrl = AppState.getImageUrl(avatarName)
                        //Load the image
                        ImageLoaderConfig.loadImage(imageUrl, avatar, null)
                        nickname.text = accountPair.account_info!!.nickname
                    }
                }

                // Read failures are ignored, so the avatar and nickname keep whatever the row
                // showed before.
                override fun onCancelled(error: DatabaseError) {
                }
            })
        }

        fun bind(singleChat: Chat, context: Context) {
            val lastMessage = singleChat.last_message!!.replace("\n", " ") //Replace all /n to spaces in chat last string message (SPACE BAR[ ])
                    .trim() //Removes leading and trailing white spaces
            // The range 0..25 takes 26 characters, so a 30-character message shows as its first 26
            // characters followed by "...", while one of 25 or fewer characters is shown whole.
            if (lastMessage.length > 25) {
                this.lastMessage.text = lastMessage.substring(0..25) + "..."
            } else {
                this.lastMessage.text = lastMessage
            }
            // time and viewed are asserted non-null, so a Chat missing either throws during
            // binding.
            this.time.text = (TimeFormatter.format(singleChat.time!!))
            //Check if the chat is read by the other user
            val unread = !singleChat.viewed!!
            val textColor: Int
            val timeColor: Int
            // Both branches set visibility, typeface and colour because holders are reused;
            // skipping any one would carry one chat's unread look onto another row.
            if (unread) {
                viewedIcon.visibility = View.VISIBLE

                this.lastMessage.setTypeface(null, Typeface.BOLD)
                textColor = R.color.colorDarkRed
                this.lastMessage.setTextColor(ContextCompat.getColor(context, textColor))

                this.time.setTypeface(null, Typeface.BOLD)
                timeColor = R.color.colorDarkRed
                this.time.setTextColor(ContextCompat.getColor(context, timeColor))
            } else {
                viewedIcon.visibility = View.GONE//Make the icon invisible

                this.lastMessage.setTypeface(null, Typeface.NORMAL)
                textColor = R.color.dark_gray
                this.lastMessage.setTextColor(ContextCompat.getColor(context, textColor))

                this.time.setTypeface(null, Typeface.NORMAL)
                timeColor = R.color.dark_gray
                this.time.setTextColor(ContextCompat.getColor(context, timeColor))
            }

            // The listener captures this singleChat and is replaced on each bind, so a tap always
            // opens the chat currently shown in the row.
            val tapListener = View.OnClickListener {
                //Mark the chat as viewed in the database and open it
                markViewed(singleChat.userId!!)
            }

            root.setOnClickListener(tapListener)

            //Load the sender avatar and nickname
            boundUid = singleChat.userId
            // boundUid is set just before the request, so this call's reply passes its check until
            // the holder is bound again.
            loadSenderProfile(singleChat.userId!!)
        }

        /**
         * Needs a signed-in user, since currentUser is asserted non-null below; the write is fired
         * without a listener, so its outcome is never checked.
         */
        fun markViewed(targetUid: String) {
            val db = FirebaseDatabase.getInstance()
            val chatsDatabaseReference = db.reference
                    .child("Chats")
            val mAuth = AppState.firebaseAuth
            val uid = mAuth.currentUser!!.uid
            //Set the "viewed" flag to true
            chatsDatabaseReference
                            .child(uid)
                            .child(targetUid)
                            .child("viewed")
                            .setValue(true)

            //Open the chat at once: the write may wait while offline, or be refused
            val intent = Intent(root.context, ChatActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtra("uid", targetUid)//Push the uid of the target user for the activity to pick it up
            // Passed as false for every chat opened from this list.
            intent.putExtra("statusIsNew", false)

            root.context.startActivity(intent)
        }
    }
}
