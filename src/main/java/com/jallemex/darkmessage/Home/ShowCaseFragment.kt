/*
 * Builds a newest-first feed of activity from the accounts the signed-in user follows, reading
 * from Firebase Realtime Database and showing it in a RecyclerView with pull-to-refresh and
 * load-more. reloadItems reads the Following list once. For each followed user it attaches child
 * listeners on User_Flows, User_Reflows and User_Last_Events, and their add and remove callbacks
 * edit allShowCase in place and notify the adapter. If the list is still short after the last
 * user's listeners are set, fetchMoreItems attaches listeners on older one-day windows, counted by
 * pageIndex. Every listener is recorded through listen, so refresh and view teardown can detach it
 * before the list is rebuilt.
 */
package com.jallemex.darkmessage.Home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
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
import com.jallemex.darkmessage.model.ShowCase
import com.jallemex.darkmessage.utils.ShowcaseAdapter

import java.util.ArrayList

/**
 * Needs a signed-in Firebase user and an attached activity when its view is created. All lateinit
 * fields are set in onCreateView, so no member that uses them may run before it.
 */
class ShowCaseFragment : Fragment() {

    /**
     * Feed entries sorted by date, newest first, because each insert goes at countNewerItems. The
     * adapter is built over this list, so every change here is followed by a matching notify call.
     */
    lateinit var allShowCase: ArrayList<ShowCase>
    /**
     * Number of older one-day pages requested so far, where 0 means only the last day. Page n
     * spans from n+1 days ago up to n days ago, so page 1 covers two days ago to one day ago.
     */
    var pageIndex = 0

    lateinit var mDatabaseRef: DatabaseReference
    lateinit var mUser: FirebaseUser
    lateinit var mAuth: FirebaseAuth
    lateinit var rootView: View
    lateinit var adapter: ShowcaseAdapter

    // The feed's child listeners with the query each listens on; removed on refresh and when the view goes
    private val childListeners = ArrayList<Pair<Query, ChildEventListener>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        rootView = inflater.inflate(R.layout.fragment_show_case, container, false)

        // Created before setupRecyclerView, which hands this list to the adapter.
        allShowCase = ArrayList()

        // Must run first, because reloadItems reads mUser and mDatabaseRef.
        initFirebase()

        setupRefreshLayout()

        // The adapter must exist before reloadItems, since every listener callback calls a notify
        // method on it.
        setupRecyclerView()

        reloadItems()

        return rootView
    }

    // UTILS
    private fun daysAgoMillis(daysCount: Int): Double {
        // 86,400,000 ms per day. For example, daysCount 1 gives now minus 86,400,000. The result
        // is a Double so it can be passed straight to Query.startAt and endAt.
        return System.currentTimeMillis() - daysCount.toDouble() * 86400000
    }

    /**
     * Gives the position an item belongs at in the newest-first list: the number of entries with a
     * strictly later date. With dates 500, 300, 100 and a new item dated 300, only 500 is later,
     * so it goes at 1, after the existing 300. Called again after insertion, it returns the same
     * index because the item is not later than itself.
     */
    private fun countNewerItems(item: ShowCase?): Int {

        var itemCount = 0

        for (showCase in allShowCase) {

            // Both dates are force-unwrapped, so an entry or item with a null date throws
            // NullPointerException.
            val showCaseDate = showCase?.date!!
            val itemDate = item?.date!!

            if (itemDate < showCaseDate) {
                itemCount++
            }

        }

        return itemCount
    }

    /**
     * Matches on user_id, date and sc_type only, not on the database key. The loop does not break,
     * so among duplicates the last match wins; -1 means none.
     */
    private fun findMatchingIndex(item: ShowCase): Int {

        var returnValue: Int = -1 // none matches

        for ((index, showCase) in allShowCase.withIndex()) {
            if (item.user_id == showCase?.user_id && item.date == showCase?.date && item.sc_type == showCase.sc_type) {
                returnValue = index
            }
        }

        return returnValue
    }
    // UTILS

    private fun listen(query: Query, listener: ChildEventListener) {
        // addChildEventListener returns the listener it was given. It is stored with its query
        // because removeEventListener has to be called on that same query.
        childListeners += Pair(query, query.addChildEventListener(listener))
    }

    /**
     * Detaching before clearing means stale callbacks cannot refill allShowCase once it has been
     * emptied.
     */
    private fun removeChildListeners() {
        for ((query, listener) in childListeners) query.removeEventListener(listener)
        childListeners.clear()
    }

    private fun setupRefreshLayout() {

        // Turns on the pull-up gesture that calls onRefreshLoadMore below.
        rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).setLoadMore(true)

        rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout?) {
                // Listeners go first. Otherwise the old ones would keep adding to the emptied list
                // while reloadItems attaches a second set on overlapping ranges.
                removeChildListeners()
                allShowCase.clear()
                adapter.notifyDataSetChanged()
                // Reset so the next fetchMoreItems starts again at page 1.
                pageIndex = 0
                reloadItems()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout?) {
                super.onRefreshLoadMore(materialRefreshLayout)
                fetchMoreItems()
            }
        })
    }

    /**
     * Loads the next older one-day page, raising pageIndex before querying. The load-more gesture
     * calls it with no limit; only its own recursion stops at page 7.
     */
    private fun fetchMoreItems() {

        pageIndex++

        val ref = mDatabaseRef.child("Following")

        // Following/<uid> is read once. Its child keys are taken as the followed user IDs, and its
        // values are not used.
        ref.child(mUser.uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {

                    val followedUsers = dataSnapshot.children
                    // cnt lets the block at the end run once, after the last user's listeners are
                    // attached.
                    var cnt = 0

                    // Each query orders that user's children by timestamp value, from
                    // daysAgoMillis(pageIndex + 1) to daysAgoMillis(pageIndex) minus 900. For
                    // pageIndex 2, that is roughly three days ago up to two days ago.
                    followedUsers.forEach({ user ->

                        val userID = user.key!!

                        // ------ FLOWS --------
                        listen(mDatabaseRef.child("User_Flows").child(userID).orderByValue().startAt(daysAgoMillis(pageIndex + 1)).endAt(daysAgoMillis(pageIndex) - 15 * 60), object : ChildEventListener {
                            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                                // The value must be a Long timestamp or the cast throws. Flows and
                                // reflows put the key in the third argument; events put it in the
                                // fourth.
                                val showCase = ShowCase(0, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)
                                val index = findMatchingIndex(showCase)

                                // A removal for an entry that was never added, or was already
                                // removed, is ignored.
                                if (index == -1) return
                                allShowCase.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }

                            override fun onChildAdded(dataSnapshot: DataSnapshot, p1: String?) {
                                val showCase = ShowCase(0, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)

                                allShowCase.add(countNewerItems(showCase), showCase)
                                adapter.notifyItemInserted(countNewerItems(showCase))
                            }

                            override fun onCancelled(p0: DatabaseError) {}
                            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                        })
                        // ------ FLOWS --------

                        // ------ REFLOWS --------
                        listen(mDatabaseRef.child("User_Reflows").child(userID).orderByValue().startAt(daysAgoMillis(pageIndex + 1)).endAt(daysAgoMillis(pageIndex) - 15 * 60), object : ChildEventListener {
                            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                                // Handled the same way as flows, but with first argument 2, so
                                // findMatchingIndex tells a reflow apart from a flow with the same
                                // user and time.
                                val showCase = ShowCase(2, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)
                                val index = findMatchingIndex(showCase)

                                if (index == -1) return
                                allShowCase.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }

                            override fun onChildAdded(dataSnapshot: DataSnapshot, p1: String?) {
                                val showCase = ShowCase(2, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)

                                allShowCase.add(countNewerItems(showCase), showCase)
                                adapter.notifyItemInserted(countNewerItems(showCase))
                            }

                            override fun onCancelled(p0: DatabaseError) {}
                            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                        })
                        // ------ REFLOWS --------

                        // ------ USER EVENT --------
                        listen(mDatabaseRef.child("User_Last_Events").child(userID).orderByValue().startAt(daysAgoMillis(pageIndex + 1)).endAt(daysAgoMillis(pageIndex) - 15 * 60), object : ChildEventListener {
                            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                                // Events pass 1 as the first argument and leave the third null.
                                // The key is not force-unwrapped here.
                                val showCase = ShowCase(1, userID, null, dataSnapshot.key, dataSnapshot.value as Long)
                                val index = findMatchingIndex(showCase)

                                if (index == -1) return
                                allShowCase.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }

                            override fun onChildAdded(dataSnapshot: DataSnapshot, p1: String?) {
                                val showCase = ShowCase(1, userID, null, dataSnapshot.key, dataSnapshot.value as Long)

                                allShowCase.add(countNewerItems(showCase), showCase)
                                adapter.notifyItemInserted(countNewerItems(showCase))
                            }

                            override fun onCancelled(p0: DatabaseError) {}
                            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                        })
                        // ------ USER EVENT --------

                        if (cnt == dataSnapshot.childrenCount.toInt() - 1) {

                            // Goes back one more day while 20 or fewer entries are present. The
                            // check follows the increment, so once a call has raised pageIndex to
                            // 7 the chain stops.
                            if (allShowCase.size <= 20 && pageIndex < 7) {
                                fetchMoreItems()
                            }

                            // Stop Refreshing
                            rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).finishRefreshLoadMore()
                            // Both indicators are stopped here even when the recursive call above
                            // is still pending; that call stops them again when it reaches its own
                            // last user.
                            rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).finishRefresh()
                        }

                        cnt++

                    })

                }
                if (!dataSnapshot.exists()) { // follows nobody: nothing to load
                    rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).finishRefreshLoadMore()
                    rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).finishRefresh()
                }
            }

            override fun onCancelled(p0: DatabaseError) {}
        })
    }

    /**
     * Loads the first page: everything from one day ago onward, with no upper bound, so items
     * written later also arrive live through onChildAdded.
     */
    private fun reloadItems() {

        val ref = mDatabaseRef.child("Following")

        ref.child(mUser.uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {

                    val followedUsers = dataSnapshot.children
                    var cnt = 0

                    followedUsers.forEach({ user ->

                        val userID = user.key!!

                        // ------ FLOWS --------
                        listen(mDatabaseRef.child("User_Flows").child(userID).orderByValue().startAt(daysAgoMillis(1)), object : ChildEventListener {
                            // Same add and remove handling as in fetchMoreItems; only the query
                            // range differs.
                            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

                                val showCase = ShowCase(0, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)
                                val index = findMatchingIndex(showCase)

                                if (index == -1) return
                                allShowCase.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }

                            override fun onChildAdded(dataSnapshot: DataSnapshot, p1: String?) {
                                val showCase = ShowCase(0, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)

                                allShowCase.add(countNewerItems(showCase), showCase)
                                adapter.notifyItemInserted(countNewerItems(showCase))
                            }

                            override fun onCancelled(p0: DatabaseError) {}
                            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                        })
                        // ------ FLOWS --------

                        // ------ REFLOWS --------
                        listen(mDatabaseRef.child("User_Reflows").child(userID).orderByValue().startAt(daysAgoMillis(1)), object : ChildEventListener {
                            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

                                val showCase = ShowCase(2, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)
                                val index = findMatchingIndex(showCase)

                                if (index == -1) return
                                allShowCase.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }

                            override fun onChildAdded(dataSnapshot: DataSnapshot, p1: String?) {

                                val showCase = ShowCase(2, userID, dataSnapshot.key!!, null, dataSnapshot.value as Long)

                                allShowCase.add(countNewerItems(showCase), showCase)
                                adapter.notifyItemInserted(countNewerItems(showCase))
                            }

                            override fun onCancelled(p0: DatabaseError) {}
                            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                        })
                        // ------ REFLOWS --------

                        // ------ USER EVENT --------
                        listen(mDatabaseRef.child("User_Last_Events").child(userID).orderByValue().startAt(daysAgoMillis(1)), object : ChildEventListener {
                            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                                val showCase = ShowCase(1, userID, null, dataSnapshot.key, dataSnapshot.value as Long)
                                val index = findMatchingIndex(showCase)

                                if (index == -1) return
                                allShowCase.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }

                            override fun onChildAdded(dataSnapshot: DataSnapshot, p1: String?) {
                                val showCase = ShowCase(1, userID, null, dataSnapshot.key, dataSnapshot.value as Long)

                                allShowCase.add(countNewerItems(showCase), showCase)
                                adapter.notifyItemInserted(countNewerItems(showCase))
                            }

                            override fun onCancelled(p0: DatabaseError) {}
                            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
                            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
                        })
                        // ------ USER EVENT --------

                        if (cnt == dataSnapshot.childrenCount.toInt() - 1) {

                            // With 20 or fewer entries, the refresh indicator is left running and
                            // fetchMoreItems is started; that chain calls finishRefresh when it
                            // reaches its last user.
                            if (allShowCase.size <= 20) {
                                rootView.findViewById<RecyclerView>(R.id.showcaseRecyclerView).scrollToPosition(0)
                                fetchMoreItems()
                            } else {
                                // Stop Refreshing
                                rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).finishRefresh()

                                // Move Position To First
                                rootView.findViewById<RecyclerView>(R.id.showcaseRecyclerView).scrollToPosition(0)
                            }
                        }

                        cnt++
                    })

                }
                if (!dataSnapshot.exists()) // follows nobody: nothing to load
                    rootView.findViewById<MaterialRefreshLayout>(R.id.refreshLayoutShowcase).finishRefresh()
            }

            override fun onCancelled(p0: DatabaseError) {}
        })

    }

    private fun setupRecyclerView() {

        // activity!! throws if the fragment is not attached. The adapter receives allShowCase
        // itself, which all listeners edit.
        adapter = ShowcaseAdapter(activity!!, allShowCase, childFragmentManager)
        rootView.findViewById<RecyclerView>(R.id.showcaseRecyclerView).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.showcaseRecyclerView).adapter = adapter

    }

    private fun initFirebase() {

        mAuth = FirebaseAuth.getInstance()
        // Throws if no user is signed in. The uid is needed to read Following.
        mUser = mAuth.currentUser!!
        mDatabaseRef = FirebaseDatabase.getInstance().reference

    }

    override fun onStop() {
        super.onStop()
        // Lifecycle logging only, at error level.
        Log.e("DURUM", "onStop")
    }

    override fun onDetach() {
        super.onDetach()
        Log.e("DURUM", "onDetach")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches every feed listener, so no callback touches allShowCase or the adapter after
        // the view is gone.
        removeChildListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("DURUM", "onDestroy")
    }

    override fun onStart() {
        super.onStart()
        Log.e("DURUM", "onStart")
    }
}
