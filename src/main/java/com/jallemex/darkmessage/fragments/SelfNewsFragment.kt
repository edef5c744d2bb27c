/*
 * Shows the signed-in user's notifications from the past week and those of each followed flow,
 * newest first, in one RecyclerView. Firebase child listeners feed one shared list. Each added
 * child is marked viewed, inserted where dates stay in descending order, and reported to the
 * adapter. Each removed child is found by user, type and date, then taken out. Flow listeners
 * start only after a one-shot read of the followed flows returns, and every listener is stored so
 * onDestroyView can detach it.
 */
package com.jallemex.darkmessage.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.model.Notification
import com.jallemex.darkmessage.utils.NotificationAdapter

class SelfNewsFragment : Fragment() {

    lateinit var rootView: View
    lateinit var mAuth: FirebaseAuth
    lateinit var mUser: FirebaseUser
    lateinit var mDatabaseRef: DatabaseReference
    lateinit var adapter: NotificationAdapter
    /**
     * Sorted by date, newest first, and changed by every listener callback, so the positions sent
     * to the adapter are indexes into this list.
     */
    lateinit var allNotifications: ArrayList<Notification>
    /**
     * One map per followed flow: "flowId" is the child key and "date" is its Long value, used as
     * that flow's lower date bound.
     */
    lateinit var allFollowingFlow: ArrayList<HashMap<String, Any>>
    /**
     * Fixed when the fragment is created: 7 days × 86,400,000 ms per day gives 604,800,000 ms
     * subtracted from now, kept as a Double for startAt.
     */
    private val oneWeekAgo = (System.currentTimeMillis() - (24 * 60 * 60 * 7 * 1000)).toDouble()
    // the listeners this view added, removed with it
    private lateinit var selfQuery: Query
    private lateinit var selfListener: ChildEventListener
    /**
     * Keyed by query so each flow listener is removed from the exact query it was added to.
     */
    private val flowListeners = HashMap<Query, ChildEventListener>()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_self_news,container,false)

        allNotifications = ArrayList()
        allFollowingFlow = ArrayList()

        // initFirebase runs first because the other two read mUser and mDatabaseRef, and the
        // adapter must exist before any callback notifies it.
        initFirebase()
        setupRecyclerView()
        loadSelfNotifications()

        return rootView
    }

    /**
     * Counts entries with a strictly later date, which is the insert index that keeps newest
     * first. With dates 300, 200 and 100, a new date of 250 gives 1. Equal dates are not counted,
     * so a newcomer goes ahead of them. A null date throws.
     */
    private fun countBefore(notification: Notification): Int {
        var count = 0
        for (other in allNotifications) {
            if (notification.date!! < other.date!!) {
                count += 1
            }
        }

        return count
    }

    /**
     * Keeps overwriting index, so the last entry matching user, type and date wins; if nothing
     * matches it returns 0.
     */
    private fun indexOfMatch(notification: Notification): Int {
        var index = 0
        for ((i, other) in allNotifications.withIndex()) {
            if (other.user_id == notification.user_id &&
                other.notification_type == notification.notification_type &&
                other.date == notification.date) {
                index = i
            }
        }

        return index
    }

    private fun loadSelfNotifications() {

        allNotifications.clear()
        allFollowingFlow.clear()

        // The followed-flows read is asynchronous, so flow listeners attach after the self
        // listener below.
        loadFollowingFlows()

        val ref = mDatabaseRef.child("Self_Notifications")
        selfQuery = ref.child(mUser.uid)
            .orderByChild("date")
            .startAt(oneWeekAgo)
        // Delivers existing children dated at or after oneWeekAgo, then new ones as they are
        // written.
        selfListener = selfQuery
            .addChildEventListener(object : ChildEventListener {

                override fun onChildAdded(data: DataSnapshot, p1: String?) {
                    mDatabaseRef.child("Self_Notifications").child(mUser.uid).child(data.key!!).child("viewed").setValue(true)

                    val notification = data.getValue(Notification::class.java)!!
                    val index = countBefore(notification)

                    allNotifications.add(index, notification)
                    adapter.notifyItemInserted(index)
                }

                override fun onCancelled(databaseError: DatabaseError) {

                }

                override fun onChildChanged(p0: DataSnapshot, p1: String?) {

                }

                override fun onChildMoved(p0: DataSnapshot, p1: String?) {

                }

                override fun onChildRemoved(data: DataSnapshot) {
                    val notification = data.getValue(Notification::class.java)!!

                    // Matches on user_id, notification_type and date because the list keeps
                    // Notification objects, not database keys.
                    val index = indexOfMatch(notification)
                    allNotifications.removeAt(index)

                    adapter.notifyItemRemoved(index)
                }

            })
    }

    private fun loadFollowingFlows() {

        val ref = mDatabaseRef.child("Following_Flows")

        ref.child(mUser.uid).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(data: DataSnapshot) {
                // view is null after onDestroyView, so nothing is attached for a torn-down view.
                if (view == null) return // the view went before the answer came

                if (data.exists()) {
                    for ((i, child) in data.children.withIndex()) {
                        val followedFlow = HashMap<String, Any>()
                        followedFlow["flowId"] = child.key!!
                        followedFlow["date"] = child.value as Long
                        allFollowingFlow.add(followedFlow)

                        // Start listening to the flows once the last followed one has been read
                        if (i == (data.childrenCount.toInt() - 1)) {
                            loadFlowNotifications()
                        }
                    }
                }
            }

            override fun onCancelled(p0: DatabaseError) {

            }
        })
    }

    /**
     * Each flow's query starts at that flow's own date, not oneWeekAgo, and uses the same insert
     * and remove steps as the self listener.
     */
    private fun loadFlowNotifications() {

        for (flow in allFollowingFlow) {

            val ref = mDatabaseRef.child("Flow_Notifications")
            val query = ref.child(flow["flowId"] as String)
                .orderByChild("date")
                .startAt((flow["date"] as Long).toDouble())
            flowListeners[query] = query
                .addChildEventListener(object : ChildEventListener {
                    override fun onChildAdded(data: DataSnapshot, p1: String?) {
                        mDatabaseRef.child("Flow_Notifications").child(flow["flowId"] as String).child(data.key!!).child("viewed").setValue(true)

                        val notification = data.getValue(Notification::class.java)!!
                        val index = countBefore(notification)

                        allNotifications.add(index, notification)
                        adapter.notifyItemInserted(index)

                    }

                    override fun onCancelled(p0: DatabaseError) {

                    }

                    override fun onChildChanged(p0: DataSnapshot, p1: String?) {

                    }

                    override fun onChildMoved(p0: DataSnapshot, p1: String?) {

                    }

                    override fun onChildRemoved(data: DataSnapshot) {

                        val notification = data.getValue(Notification::class.java)!!

                        val index = indexOfMatch(notification)
                        allNotifications.removeAt(index)

                        adapter.notifyItemRemoved(index)
                    }

                })
        }
    }

    private fun setupRecyclerView() {
        // Receives the list the listeners change, so the notifyItemInserted and notifyItemRemoved
        // positions line up with it.
        adapter = NotificationAdapter(activity!!, allNotifications, childFragmentManager)

        rootView.findViewById<RecyclerView>(R.id.selfNewsRecyclerView).layoutManager =
                LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)

        rootView.findViewById<RecyclerView>(R.id.selfNewsRecyclerView).adapter = adapter
    }

    private fun initFirebase() {

        mAuth = FirebaseAuth.getInstance()
        // Requires a signed-in user; a null currentUser throws here.
        mUser = mAuth.currentUser!!

        mDatabaseRef = FirebaseDatabase.getInstance().reference
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The self listener is always attached in onCreateView; flow listeners exist only if the
        // followed-flows read completed first.
        selfQuery.removeEventListener(selfListener)
        for ((query, listener) in flowListeners) query.removeEventListener(listener)
        flowListeners.clear()
    }
}
