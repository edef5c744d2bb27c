/*
 * Shows the signed-in user's profile header and a newest-first feed of that user's flows, events
 * and reflows, read from the Firebase Realtime Database. Each onResume reads the Users record
 * once, fills the header, posts a sticky CrewInfo event and calls reloadShowCases. reloadShowCases
 * detaches the earlier feed listeners, empties the list and attaches child listeners for the last
 * day. loadPage then adds older days one at a time, either on pull-to-load-more or automatically
 * while the list holds 20 items or fewer. The adapter shares the allShowCase list, so each insert
 * or removal is paired with a matching notify call, and the three listener lists keep every
 * attached listener so reloads and onDestroy can detach them.
 */
package com.jallemex.darkmessage.Profile

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.mikhaellopez.circularimageview.CircularImageView
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.ResourceIds
import com.jallemex.darkmessage.Register.SetupProfileActivity
import com.jallemex.darkmessage.Settings.SettingsActivity
import com.jallemex.darkmessage.model.ShowCase
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.utils.AppState
import com.jallemex.darkmessage.utils.ShowcaseAdapter
import com.jallemex.darkmessage.utils.ImageLoaderConfig
import com.jallemex.darkmessage.utils.EventModels
import java.util.ArrayList

class ProfileFragment : Fragment() {
    /******************************** Variables ***********************************************/

    lateinit var rootView: View

    /******************************* Firebase / Database Variables  ***************************/
    lateinit var mAuth: FirebaseAuth
    /**
     * Filled with !! in initFirebase, so the fragment needs a signed-in user by the time its view
     * is created.
     */
    lateinit var currentUser: FirebaseUser

    //database reference
    lateinit var mDatabaseRef: DatabaseReference

    //all showCases
    lateinit var allShowCase: ArrayList<ShowCase>
    //recycler adapter
    lateinit var showCaseAdapter: ShowcaseAdapter

    //listeners
    val flowListener = ArrayList<ChildEventListener>()
    /**
     * Listeners on User_Last_Events/<uid>; each loadPage call adds one, and the list is emptied
     * only in reloadShowCases.
     */
    val eventListener = ArrayList<ChildEventListener>()
    /**
     * Listeners on User_Reflows/<uid>; each is detached from that same path before the list is
     * cleared, so no earlier listener keeps inserting into allShowCase.
     */
    val reflowListener = ArrayList<ChildEventListener>()

    //rv helpers
    private var daysOffset = 0

    /**
     * Set from account_info.account_type in loadUserProfile and passed on by the refresh
     * callbacks; it stays 0 until the profile has loaded.
     */
    var accountType = 0
    /**
     * Null until loadUserProfile finds the record; while it is null the refresh callbacks load
     * nothing and onDestroy detaches nothing.
     */
    var userId: String? = null

    /**
     * The only use is being cleared through clearViewCache; with null the clear is skipped.
     */
    private var viewCache: HashMap<Int, View>? = null

    /********************************************** LifeCycle Methods ******************************/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile , container , false)
        // Created before initRecyclerView because the adapter is handed this same list object and
        // shows its later changes.
        allShowCase = ArrayList()
        // Must run before onResume calls loadUserProfile, which uses mAuth and mDatabaseRef.
        initFirebase()
        initRecyclerView()
        setupClickListeners()
        return rootView
    }

    /**
     * Detaches every stored feed listener so no callback reaches the adapter once the fragment is
     * gone; userId is the same uid the listeners were registered under.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (userId != null) {
            for (l in flowListener) mDatabaseRef.child("User_Flows").child(userId!!).removeEventListener(l)
            for (l in eventListener) mDatabaseRef.child("User_Last_Events").child(userId!!).removeEventListener(l)
            for (l in reflowListener) mDatabaseRef.child("User_Reflows").child(userId!!).removeEventListener(l)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back from SetupProfileActivity,
        // ProfileEditActivity or SettingsActivity re-reads the profile and rebuilds the feed from
        // scratch.
        loadUserProfile()
    }

    /******************************************** Init Methods *************************************/

    private fun initFirebase() {
        mAuth = FirebaseAuth.getInstance()
        // Throws if no user is signed in.
        currentUser = mAuth.currentUser!!
        val firebaseDatabase = FirebaseDatabase.getInstance()
        mDatabaseRef = firebaseDatabase.reference
    }

    private fun initRecyclerView() {
        // activity!! throws if the fragment is not attached; the adapter also gets
        // childFragmentManager.
        showCaseAdapter = ShowcaseAdapter(activity!! , allShowCase, childFragmentManager )
        rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.flowsRecyclerProfileActivity).layoutManager =
                LinearLayoutManager(activity!! , LinearLayout.VERTICAL , false)
        rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.flowsRecyclerProfileActivity).adapter = showCaseAdapter
    }

    private fun setupClickListeners() {
        //profile setup
        rootView.findViewById<ImageView>(ResourceIds.ViewIds.settingsAccountIcon).setOnClickListener {
            val intent = Intent(activity!! , SetupProfileActivity::class.java)
            startActivity(intent)
        }

        //refresh layout
        rootView.findViewById<MaterialRefreshLayout>(ResourceIds.ViewIds.flowsRecyclerRefreshLayout).setMaterialRefreshListener(object : MaterialRefreshListener() {
            // Before the profile has loaded, userId is null and a pull only hides the spinner.
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                //load newest flows
                userId?.let { reloadShowCases(it, accountType) }
                // finishRefresh runs right after the new listeners are attached, not when their
                // data arrives.
                rootView.findViewById<MaterialRefreshLayout>(ResourceIds.ViewIds.flowsRecyclerRefreshLayout).finishRefresh()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout)
                //load older flows
                userId?.let { loadPage(it, accountType) }
                // Each load-more triggers one loadPage call, which reaches exactly one day further
                // back.
                rootView.findViewById<MaterialRefreshLayout>(ResourceIds.ViewIds.flowsRecyclerRefreshLayout).finishRefreshLoadMore()
            }
        })

        rootView.findViewById<Button>(ResourceIds.ViewIds.editProfileButton).setOnClickListener {
            startActivity(Intent(activity!!, ProfileEditActivity::class.java))
        }

        //settings
        rootView.findViewById<ImageView>(ResourceIds.ViewIds.settingsIcon).setOnClickListener {
            startActivity(Intent(activity!!, SettingsActivity::class.java))
        }
    }

    /******************************************* Database Methods **********************************/
    private fun loadUserProfile() {
        mDatabaseRef.child("Users")
                .child(mAuth.currentUser!!.uid).addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // If the record is missing, a short error toast is shown and the feed is
                        // left untouched.
                        if (dataSnapshot.exists()){
                            // retreive user account info from db and set them to UI
                            val userAccountPair = dataSnapshot.getValue(UserAccountPair::class.java)

                            //set userId
                            userId = userAccountPair!!.account_info!!.user_id

                            //set accountType
                            accountType = userAccountPair.account_info!!.account_type!!

                            //set nickname tv
                            rootView.findViewById<TextView>(ResourceIds.ViewIds.nicknameProfileTV).text = userAccountPair.account_info!!.nickname
                            // Every value read with !! throws inside this callback if it is
                            // absent, as does a record lacking account_info or user_info.
                            rootView.findViewById<TextView>(ResourceIds.ViewIds.nicknameProfileTV).setTextColor(userAccountPair.user_info!!.user_color!!)

                            //set banner text
                            rootView.findViewById<TextView>(ResourceIds.ViewIds.followerProfile).text = userAccountPair.user_info!!.follower.toString()
                            rootView.findViewById<TextView>(ResourceIds.ViewIds.postSizeProfile).text = userAccountPair.user_info!!.post_size.toString()
                            rootView.findViewById<TextView>(ResourceIds.ViewIds.followingProfile).text = userAccountPair.user_info!!.following.toString()

                            //set degree text
                            rootView.findViewById<TextView>(ResourceIds.ViewIds.degreeProfileTV).text = AppState.getUserTitle(userAccountPair.user_info!!.user_degree!!)

                            //set signatureTV
                            rootView.findViewById<TextView>(ResourceIds.ViewIds.signatureTVProfile).text = userAccountPair.user_info!!.signature

                            //cover and avatar photos
                            val coverPhoto = (AppState.getImageUrl(userAccountPair.user_info!!.cover_photo!!))
                            // Cover and avatar URLs come from AppState.getImageUrl applied to the
                            // stored values; each image loads with its own progress bar.
                            val avatarPhoto = (AppState.getImageUrl(userAccountPair.user_info!!.avatar!!))
                            ImageLoaderConfig.loadImage(coverPhoto , rootView.findViewById<ImageView>(ResourceIds.ViewIds.crewPhotoTV ) ,
                                    rootView.findViewById<ProgressBar>(ResourceIds.ViewIds.crewPhotoProgressBar))
                            ImageLoaderConfig.loadImage(avatarPhoto ,
                                    rootView.findViewById<CircularImageView>(ResourceIds.ViewIds.circleProfilePhoto), rootView.findViewById<ProgressBar>(ResourceIds.ViewIds.profilePhotoProgressBar) )

                            //send crewInfo model
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(EventModels.CrewInfo(userAccountPair.account_info!!.nickname,
                                    userAccountPair.user_info!!.avatar, userAccountPair.user_info!!.cover_photo,
                                    userAccountPair.user_info!!.user_degree, userAccountPair.user_info!!.signature,
                                    userAccountPair.user_info!!.like_size,userAccountPair.user_info!!.crew_name!!,
                                    userAccountPair.user_info!!.crew_rank , userAccountPair.account_info!!.ban_count))

                            //reload flows
                            reloadShowCases(userAccountPair.account_info!!.user_id!! ,
                                    userAccountPair.account_info!!.account_type!!)
                        }else{
                            //error occured !
                            Toast.makeText(activity!! , "Bir hata oluştu!" , Toast.LENGTH_SHORT).show()
                        }
                    }
                    // A cancelled read leaves the header and feed as they were.
                    override fun onCancelled(databaseError: DatabaseError) {}
                })
    }

    /**
     * Rebuilds the feed for uid. After the cleanup, one listener per node is attached over the
     * range from daysAgoMillis(1) onward with no upper bound, so items added later also appear.
     * Example: with now = T, values of at least T − 86,400,000 match. Every onChildAdded inserts
     * at countNewerShowCases, which keeps the list ordered newest first.
     */
    private fun reloadShowCases(uid: String , accountType: Int) {
        //the listeners of the last load go, so that no item is added or removed twice
        for (l in flowListener) mDatabaseRef.child("User_Flows").child(uid).removeEventListener(l)
        for (l in eventListener) mDatabaseRef.child("User_Last_Events").child(uid).removeEventListener(l)
        for (l in reflowListener) mDatabaseRef.child("User_Reflows").child(uid).removeEventListener(l)
        flowListener.clear()
        eventListener.clear()
        reflowListener.clear()
        allShowCase.clear()
        // Notifying right after the clear keeps the adapter in step with the emptied list before
        // any listener inserts.
        showCaseAdapter.notifyDataSetChanged()
        // Reset so the next loadPage asks for the day just before this live range.
        daysOffset = 0
        //user reflows
        reflowListener += mDatabaseRef.child("User_Reflows").child(uid).orderByValue().startAt(daysAgoMillis(1)).
                addChildEventListener(object : ChildEventListener {
                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                        // Type 2 marks reflows. The lookup matches on user, date and type, not on
                        // key, so two reflows with the same timestamp resolve to the later one in
                        // the list.
                        val index = findShowCaseIndex(ShowCase(2 , uid, dataSnapshot.key!!, null ,dataSnapshot.value as Long))
                        // A removal with no matching item is ignored.
                        if (index < 0) return
                        allShowCase.removeAt(index)
                        showCaseAdapter.notifyItemRemoved(index)
                    }
                    override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                        // The position is the number of items with a strictly later date, so the
                        // list stays newest first; an item with an equal date goes ahead of the
                        // existing ones.
                        val position = countNewerShowCases(ShowCase(2, uid, dataSnapshot.key!!, null , dataSnapshot.value as Long))
                        allShowCase.add(position, ShowCase(2 , uid, dataSnapshot.key!!, null ,dataSnapshot.value as Long))
                        showCaseAdapter.notifyItemInserted(position)
                    }
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                    override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                })

        flowListener += mDatabaseRef.child("User_Flows").child(uid).orderByValue().startAt(daysAgoMillis(1)).
                addChildEventListener(object : ChildEventListener {
                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                        // Type 0 marks flows; the key goes in the third constructor slot, as for
                        // reflows.
                        val index = findShowCaseIndex(ShowCase(0 , uid, dataSnapshot.key!!, null ,dataSnapshot.value as Long))
                        if (index < 0) return
                        allShowCase.removeAt(index)
                        showCaseAdapter.notifyItemRemoved(index)
                    }
                    override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                        val position = countNewerShowCases(ShowCase(0, uid, dataSnapshot.key!!, null , dataSnapshot.value as Long))
                        allShowCase.add(position, ShowCase(0 , uid, dataSnapshot.key!!, null ,dataSnapshot.value as Long))
                        showCaseAdapter.notifyItemInserted(position)
                    }
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                    override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                })

        //user events
        eventListener += mDatabaseRef.child("User_Last_Events").child(uid).
                orderByValue().startAt(daysAgoMillis(1)).addChildEventListener(object  : ChildEventListener {
                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                        // Type 1 marks events, whose key goes in the fourth constructor slot
                        // instead.
                        val index = findShowCaseIndex(ShowCase(1 , uid, null, dataSnapshot.key ,dataSnapshot.value as Long))
                        if (index < 0) return
                        allShowCase.removeAt(index)
                        showCaseAdapter.notifyItemRemoved(index)
                    }

                    override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                        val position = countNewerShowCases(ShowCase(1, uid, null, dataSnapshot.key ,dataSnapshot.value as Long))
                        allShowCase.add(position, ShowCase(1, uid, null, dataSnapshot.key ,dataSnapshot.value as Long))
                        showCaseAdapter.notifyItemInserted(position)

                        // While the feed holds 20 items or fewer, each new event pulls in one more
                        // older day. Every event loaded that way can trigger this again, so
                        // loading goes back day by day until the list passes 20 items or no more
                        // events arrive.
                        if (allShowCase.size <= 20){
                            loadPage(uid , accountType)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                    override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                })
    }

    /**
     * Extends the feed one day further back. daysOffset is raised first, then each node is queried
     * over daysAgoMillis(daysOffset + 1) to daysAgoMillis(daysOffset) − 1. Example: on the first
     * call daysOffset becomes 1, giving now − 2 days up to one millisecond before now − 1 day,
     * which ends just where the live range of reloadShowCases begins. The new listeners go into
     * the lists so a later reload detaches them.
     */
    private fun loadPage(uid: String , accountType: Int) {
        // Page counter; each call moves the queried range back by 86,400,000 ms.
        daysOffset++

        //user reflows
        reflowListener += mDatabaseRef.child("User_Reflows").child(uid).orderByValue().startAt(daysAgoMillis(daysOffset + 1)).
                endAt(daysAgoMillis(daysOffset) - 1).addChildEventListener(object : ChildEventListener {
                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                        val index = findShowCaseIndex(ShowCase(2, uid, dataSnapshot.key!!, null ,dataSnapshot.value as Long))
                        if (index < 0) return
                        allShowCase.removeAt(index)
                        showCaseAdapter.notifyItemRemoved(index)
                    }
                    override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                        val showCase = (ShowCase(2, uid, dataSnapshot.key!!, null , dataSnapshot.value as Long ))
                        // Inserted at the count of strictly newer items, which keeps the list
                        // newest first.
                        allShowCase.add(countNewerShowCases(showCase), showCase)
                        showCaseAdapter.notifyItemInserted(countNewerShowCases(showCase))
                    }
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                    override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                })

        flowListener += mDatabaseRef.child("User_Flows").child(uid)
                .orderByValue().startAt(daysAgoMillis(daysOffset + 1)).endAt(daysAgoMillis(daysOffset) - 1).addChildEventListener(object : ChildEventListener {
                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                        val index = findShowCaseIndex(ShowCase(0, uid, dataSnapshot.key!!, null ,dataSnapshot.value as Long))
                        if (index < 0) return
                        allShowCase.removeAt(index)
                        showCaseAdapter.notifyItemRemoved(index)
                    }
                    override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                        val showCase = (ShowCase(0, uid, dataSnapshot.key!!, null , dataSnapshot.value as Long ))
                        // The position is computed once and used for both the insert and the
                        // notify call.
                        val position = countNewerShowCases(showCase)
                        allShowCase.add(position, showCase)
                        showCaseAdapter.notifyItemInserted(position)
                    }
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                    override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                })

        //user events
        eventListener += mDatabaseRef.child("User_Last_Events")
                .child(uid).orderByValue().startAt(daysAgoMillis(daysOffset + 1)).endAt(daysAgoMillis(daysOffset) - 1)
                .addChildEventListener(object : ChildEventListener {
                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                        val index = findShowCaseIndex(ShowCase(1, uid, null, dataSnapshot.key ,dataSnapshot.value as Long))
                        if (index < 0) return
                        allShowCase.removeAt(index)
                        showCaseAdapter.notifyItemRemoved(index)
                    }

                    override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                        val showCase = (ShowCase(1, uid, null, dataSnapshot.key , dataSnapshot.value as Long ))
                        allShowCase.add(countNewerShowCases(showCase), showCase)
                        showCaseAdapter.notifyItemInserted(countNewerShowCases(showCase))

                        // Same threshold as in reloadShowCases; each call from here opens one more
                        // older day.
                        if (allShowCase.size <= 20){
                            loadPage(uid, accountType)
                        }
                    }
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                    override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                })
    }

    /************************************************ Utils Methods *********************************/

    private fun findShowCaseIndex(showCase: ShowCase): Int{
        // Scans the whole list and keeps the last match, so if several items match, the one
        // furthest down is returned; -1 means none matched.
        var index = -1
        var position = 0
        for (other in allShowCase){
            if (showCase.user_id == other.user_id && showCase.date == other.date && showCase.sc_type == other.sc_type){
                index = position
            }
            position++
        }
        return index
    }

    /**
     * Returns the insertion index that keeps allShowCase newest first: the number of items dated
     * strictly later. Example: with dates [500, 300, 100], a new item dated 300 gives 1, so it
     * goes between 500 and the existing 300. Throws if either date is null.
     */
    private fun countNewerShowCases(showCase: ShowCase): Int{
        var index = 0
        for (other in allShowCase){
            if (showCase.date!! < other.date!!){
                index++
            }
        }
        return index
    }

    /**
     * Returned as Double for the startAt and endAt value bounds. The clock is read on every call.
     * Example: daysAgoMillis(2) is now − 172,800,000.
     */
    private fun daysAgoMillis(daysBefore: Int): Double {
        //timestamp of the moment daysBefore days ago in milliseconds
        return System.currentTimeMillis() - daysBefore.toDouble() * 86400000
    }

    /**
     * Only empties the cache map; does nothing while viewCache is null.
     */
    fun clearViewCache(){
        viewCache?.clear()
    }
}
