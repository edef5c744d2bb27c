/*
 * Holds app-wide Firebase handles and the signed-in user's cached models, plus helpers that read
 * and write that user's record under the "Users" node of the Realtime Database. Each read method
 * attaches a one-shot listener and hands the caller's callback to a listener class, so results
 * arrive asynchronously, not as return values. Presence writes and ban or account checks all
 * target the path Users/<uid>, most under its account_info child, and need a signed-in user. Two
 * pure lookups map small integers to level titles and image addresses. A Volley string request
 * fetches the device's public IP and hands the reply to a separate listener.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.jallemex.darkmessage.model.AccountInfo
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.model.UserInfo
import java.util.Calendar

/**
 * All members live in the companion object, so callers use AppState.markOnline(...) and similar,
 * and the state below is one shared copy per process.
 */
class AppState {

    /**
     * Receives the outcome of checkBanned; the callback is passed to BanCheckListener, which
     * decides when and with what values it is invoked.
     */
    interface BanCheckCallback {
        fun onBanChecked(isBanned: Boolean, message: String)
    }

    /**
     * Receives the outcome of listenForBan, which hands it to BanBySimCheckListener together with
     * a Context.
     */
    interface BanStatusListener {
        fun onBanStatus(isBanned: Boolean, banMessage: String)
    }

    /**
     * Receives the outcome of loadAccountInfo through VerifiedNumberListener; the Boolean carries
     * whatever that listener reports about the account_info node.
     */
    interface AccountCheckCallback {
        fun onAccountChecked(isExists: Boolean)
    }

    /**
     * Receives the result of countUsers through ChildCountListener.
     */
    interface UserCountCallback {
        fun onUserCount(userCount: Int)
    }

    companion object {
        /**
         * Matches the highest id that getImageUrl maps (1 to 145); if entries are added or removed
         * there, this value must change with them, or ids computed from it can reach the
         * empty-string branch.
         */
        var imageCount = 145

        /**
         * Both handles are fetched once, when the companion object is first used, and every method
         * below shares them instead of calling getInstance again.
         */
        val firebaseAuth = FirebaseAuth.getInstance()
        /**
         * Root of the Realtime Database; every path in this object is built from here starting
         * with the "Users" child.
         */
        val databaseReference = FirebaseDatabase.getInstance().reference

        /**
         * These three must be assigned before they are read; reading any of them first throws
         * UninitializedPropertyAccessException, and nothing in this object assigns them.
         */
        lateinit var currentAccountPair : UserAccountPair
        lateinit var currentUserInfo : UserInfo
        lateinit var currentAccount : AccountInfo

        /**
         * Returns the first length minus numberOfChars characters, e.g. ("abcdef", 2) gives "abcd"
         * and ("ab", 2) gives "". A count larger than the string's length, or a negative count,
         * makes substring throw StringIndexOutOfBoundsException.
         */
        internal fun dropLastChars(str: String, numberOfChars: Int): String {
            return str.substring(0, str.length - numberOfChars)
        }

        /**
         * Maps a user level to its display title by fixed table: levels 0 to 12 each have one
         * title, and any other level, including negatives and 13 or more, yields an empty string,
         * so callers should treat "" as no title.
         */
        fun getUserTitle(level: Int): String {
            return when (level) {
                0 -> "Çaylak"
                1 -> "Amatör"
                2 -> "Deneyimli"
                3 -> "Kıdemli"
                4 -> "Saygın"
                5 -> "Araştırmacı"
                6 -> "Düşünür"
                7 -> "Bilgin"
                8 -> "Filozof"
                9 -> "Doktor"
                10 -> "Doçent"
                11 -> "Profesör"
                12 -> "Ordinaryus"
                else -> ""
            }
        }

        /**
         * Writes presence for the signed-in user under Users/<uid>/account_info. Nothing is
         * written when OnlineBlockSetting reports a block or when no user is signed in. The two
         * setValue calls are independent, so one can succeed while the other fails.
         */
        fun markOnline(context: Context) {
            if (!OnlineBlockSetting.isOnlineBlocked() && firebaseAuth.currentUser != null) {
                // The !! here cannot throw in the same instant because the if just checked
                // currentUser, though a sign-out on another thread between the check and this line
                // would still make it throw.
                databaseReference.child("Users").child(firebaseAuth.currentUser!!.uid)
                    .child("account_info")
                    .child("online_status")
                    .setValue(true).addOnFailureListener(OnlineErrorHandler(context))

                // Records the current time as epoch milliseconds, e.g. a value near 1.7e12, so
                // readers can show when the user was last seen; unlike the online_status write
                // above, this write has no failure listener attached.
                databaseReference.child("Users").child(firebaseAuth.currentUser!!.uid)
                    .child("account_info")
                    .child("last_active")
                    .setValue(Calendar.getInstance().getTimeInMillis())
            }
        }

        /**
         * Sets online_status to false for the signed-in user and does nothing if no one is signed
         * in. It does not consult OnlineBlockSetting, so the offline mark is written even when
         * online marking is blocked, and last_active is left unchanged.
         */
        fun markOffline(context: Context) {
            if (firebaseAuth.currentUser != null) {
                databaseReference.child("Users").child(firebaseAuth.currentUser!!.uid)
                    .child("account_info")
                    .child("online_status")
                    .setValue(false).addOnFailureListener(OfflineErrorHandler(context))
            }
        }

        /**
         * Returns the fixed image address for ids 1 to 145 and an empty string for 0, negatives or
         * anything above 145, so a caller choosing an id at random should draw from 1 to
         * imageCount inclusive. For example, id 1 returns the first entry and id 146 returns "".
         */
        fun getImageUrl(id: Int): String {
            return when (id) {
                1 -> "https://c1.staticflickr.com/5/4886/31957451258_f888e64632_b.jpg"
                2 -> "https://c1.staticflickr.com/5/4893/44915118645_aa4f377ed6_b.jpg"
                3 -> "https://c1.staticflickr.com/5/4863/31957453428_ea06eb4818_b.jpg"
                4 -> "https://c1.staticflickr.com/5/4809/30888558467_491527566e_b.jpg"
                5 -> "https://c1.staticflickr.com/5/4873/31957455648_77d988b3c8_b.jpg"
                6 -> "https://c1.staticflickr.com/5/4806/31957456388_8522a048ee_b.jpg"
                7 -> "https://c1.staticflickr.com/5/4893/31957456698_31af0cd150_b.jpg"
                8 -> "https://c1.staticflickr.com/5/4892/31957458338_a8f11bbbdd_b.jpg"
                9 -> "https://c1.staticflickr.com/5/4831/45779187502_eeefef7f04_b.jpg"
                10 -> "https://c1.staticflickr.com/5/4829/45779188492_1793b7feb7_b.jpg"
                11 -> "https://c1.staticflickr.com/5/4904/45779190522_94f9828125_b.jpg"
                12 -> "https://c1.staticflickr.com/5/4830/45103689444_3f340b238b_b.jpg"
                13 -> "https://c1.staticflickr.com/5/4887/30888570437_e45c452d5e_b.jpg"
                14 -> "https://c1.staticflickr.com/5/4825/30888568727_52b101544b_b.jpg"
                15 -> "https://c1.staticflickr.com/5/4861/45103690954_85d268b536_b.jpg"
                16 -> "https://c1.staticflickr.com/5/4851/44915136315_d195c72c30_b.jpg"
                17 -> "https://c1.staticflickr.com/5/4903/45828276451_b00e39f702_b.jpg"
                18 -> "https://c1.staticflickr.com/5/4847/44915141625_31de60d6a1_b.jpg"
                19 -> "https://c1.staticflickr.com/5/4810/45103697274_400dd3b7ab_b.jpg"
                20 -> "https://c1.staticflickr.com/5/4816/45103697364_757997af4c_b.jpg"
                21 -> "https://c1.staticflickr.com/5/4822/44915153895_aec7ea0bd9_b.jpg"
                22 -> "https://c1.staticflickr.com/5/4916/44011592270_c8a9f8c842_b.jpg"
                23 -> "https://c1.staticflickr.com/5/4813/44915159385_94f0b7c387_b.jpg"
                24 -> "https://c1.staticflickr.com/5/4874/31957480568_9412569101_b.jpg"
                25 -> "https://c1.staticflickr.com/5/4898/45828295601_f3d8b56bee_b.jpg"
                26 -> "https://c1.staticflickr.com/5/4860/31957484468_2cd6f3886a_b.jpg"
                27 -> "https://c1.staticflickr.com/5/4872/45828299621_92c025d60e_b.jpg"
                28 -> "https://c1.staticflickr.com/5/4814/45828301831_6375f39799_b.jpg"
                29 -> "https://c1.staticflickr.com/5/4862/45103705714_aaa7dbe7e3_b.jpg"
                30 -> "https://c1.staticflickr.com/5/4854/31957495408_a977fbc656_b.jpg"
                31 -> "https://c1.staticflickr.com/5/4912/45103707994_114eea299e_b.jpg"
                32 -> "https://c1.staticflickr.com/5/4876/45779223932_c337bd6f83_b.jpg"
                33 -> "https://c1.staticflickr.com/5/4903/31957501968_661cbb3b5f_b.jpg"
                34 -> "https://c1.staticflickr.com/5/4812/44915184465_1ddcf38fba_b.jpg"
                35 -> "https://c1.staticflickr.com/5/4901/45779225892_fbb13fc720_b.jpg"
                36 -> "https://c1.staticflickr.com/5/4828/44915186975_68654aa186_b.jpg"
                37 -> "https://c1.staticflickr.com/5/4888/45779226492_df7f420f25_b.jpg"
                38 -> "https://c1.staticflickr.com/5/4865/44915190365_38b43af098_b.jpg"
                39 -> "https://c1.staticflickr.com/5/4845/31957512868_1d9877a0bd_b.jpg"
                40 -> "https://c1.staticflickr.com/5/4886/44915192745_245786eea8_b.jpg"
                41 -> "https://c1.staticflickr.com/5/4861/31957515688_45d7cf3b0e_b.jpg"
                42 -> "https://c1.staticflickr.com/5/4886/44915194065_b3b2dbaff2_b.jpg"
                43 -> "https://c1.staticflickr.com/5/4894/44915197185_760e77db2e_b.jpg"
                44 -> "https://c1.staticflickr.com/5/4875/44011618810_74905d47a7_b.jpg"
                45 -> "https://c1.staticflickr.com/5/4854/45103718034_599d24e94b_b.jpg"
                46 -> "https://c1.staticflickr.com/5/4823/44011620960_bd1ffe4bd6_b.jpg"
                47 -> "https://c1.staticflickr.com/5/4898/45103719874_d51890b840_b.jpg"
                48 -> "https://c1.staticflickr.com/5/4879/44011622240_f27da8be1c_b.jpg"
                49 -> "https://c1.staticflickr.com/5/4835/45103720904_eebe20bd30_b.jpg"
                50 -> "https://c1.staticflickr.com/5/4820/44011623370_4d3c7ff238_b.jpg"
                51 -> "https://c1.staticflickr.com/5/4850/45103723014_0629a739be_b.jpg"
                52 -> "https://c1.staticflickr.com/5/4834/44011626290_7843037268_b.jpg"
                53 -> "https://c1.staticflickr.com/5/4803/44915206715_58e93518b9_b.jpg"
                54 -> "https://c1.staticflickr.com/5/4888/44915208715_00b3d321b6_b.jpg"
                55 -> "https://c1.staticflickr.com/5/4829/45103731384_e5d2e35f65_b.jpg"
                56 -> "https://c1.staticflickr.com/5/4910/45828325751_0052f84c89_b.jpg"
                57 -> "https://c1.staticflickr.com/5/4909/44011643460_1bf0807f9b_b.jpg"
                58 -> "https://c1.staticflickr.com/5/4872/30888664187_c4d4acf9c9_b.jpg"
                59 -> "https://c1.staticflickr.com/5/4831/31957551598_31066be49c_b.jpg"
                60 -> "https://c1.staticflickr.com/5/4841/31957555338_d94ec59593_b.jpg"
                61 -> "https://c1.staticflickr.com/5/4820/44011650760_5f654cf551_b.jpg"
                62 -> "https://c1.staticflickr.com/5/4847/31957560358_33e2b2f90b_b.jpg"
                63 -> "https://c1.staticflickr.com/5/4892/30888684787_8b5826587f_b.jpg"
                64 -> "https://c1.staticflickr.com/5/4875/30888685907_bed81a403b_b.jpg"
                65 -> "https://c1.staticflickr.com/5/4815/30888688147_696fbc108d_b.jpg"
                66 -> "https://c1.staticflickr.com/5/4852/30888690367_229981aa0d_b.jpg"
                67 -> "https://c1.staticflickr.com/5/4881/30888690827_315e5028be_b.jpg"
                68 -> "https://c1.staticflickr.com/5/4846/30888692567_9d81d3ba76_b.jpg"
                69 -> "https://c1.staticflickr.com/5/4876/45103752884_f2d134abc9_b.jpg"
                70 -> "https://c1.staticflickr.com/5/4882/44011669810_b0d5711785_b.jpg"
                71 -> "https://c1.staticflickr.com/5/4915/30888697677_af8c6bfe78_b.jpg"
                72 -> "https://c1.staticflickr.com/5/4889/44011672020_72b9a68d25_b.jpg"
                73 -> "https://c1.staticflickr.com/5/4870/44915245685_6380003d2f_b.jpg"
                74 -> "https://c1.staticflickr.com/5/4831/44011674510_b5f80d0036_b.jpg"
                75 -> "https://c1.staticflickr.com/5/4866/44915246885_0c943723f6_b.jpg"
                76 -> "https://c1.staticflickr.com/5/4851/44011678790_df823f9c7e_b.jpg"
                77 -> "https://c1.staticflickr.com/5/4884/45828363331_b320caf8bc_b.jpg"
                78 -> "https://c1.staticflickr.com/5/4843/45828365791_9a09c482c7_b.jpg"
                79 -> "https://c1.staticflickr.com/5/4871/45828368581_5635c11d4f_b.jpg"
                80 -> "https://c1.staticflickr.com/5/4917/44011691570_f19e97a009_b.jpg"
                81 -> "https://c1.staticflickr.com/5/4817/31957628558_e4d34a59db_b.jpg"
                82 -> "https://c1.staticflickr.com/5/4881/31957629308_99bcc1b750_b.jpg"
                83 -> "https://c1.staticflickr.com/5/4851/45103799094_16649d6619_b.jpg"
                84 -> "https://c1.staticflickr.com/5/4903/31957635498_4dc49eec80_b.jpg"
                85 -> "https://c1.staticflickr.com/5/4885/44011717740_f87cfeba96_b.jpg"
                86 -> "https://c1.staticflickr.com/5/4821/31957637738_2b3e70d5d5_b.jpg"
                87 -> "https://c1.staticflickr.com/5/4917/44011721460_affa8dd644_b.jpg"
                88 -> "https://c1.staticflickr.com/5/4886/44011724080_e7bd803061_b.jpg"
                89 -> "https://c1.staticflickr.com/5/4803/44915295825_c16ec9d846_b.jpg"
                90 -> "https://c1.staticflickr.com/5/4847/31957646308_6e6c7f1e1f_b.jpg"
                91 -> "https://c1.staticflickr.com/5/4881/31957648208_3ae5913c1c_b.jpg"
                92 -> "https://c1.staticflickr.com/5/4866/44011729910_735c43993b_b.jpg"
                93 -> "https://c1.staticflickr.com/5/4810/45103826964_c383e504d4_b.jpg"
                94 -> "https://c1.staticflickr.com/5/4832/30888774527_3b4caa8886_b.jpg"
                95 -> "https://c1.staticflickr.com/5/4877/44011733630_e621539dcd_b.jpg"
                96 -> "https://c1.staticflickr.com/5/4903/44011735380_b9b88c9b14_b.jpg"
                97 -> "https://c1.staticflickr.com/5/4900/30888779937_c3698ed248_b.jpg"
                98 -> "https://c1.staticflickr.com/5/4842/45103836804_0106853d7d_b.jpg"
                99 -> "https://c1.staticflickr.com/5/4838/45103837264_381e0ec702_b.jpg"
                100 -> "https://c1.staticflickr.com/5/4858/30888786417_0db09d0e1a_b.jpg"
                101 -> "https://c1.staticflickr.com/5/4905/45828454051_b53fa42f81_b.jpg"
                102 -> "https://c1.staticflickr.com/5/4902/45779328772_44692d89f2_b.jpg"
                103 -> "https://c1.staticflickr.com/5/4846/45828455041_c95b19cff8_b.jpg"
                104 -> "https://c1.staticflickr.com/5/4817/31957662468_fa132c266c_b.jpg"
                105 -> "https://c1.staticflickr.com/5/4914/45779332522_38f4015c2f_b.jpg"
                106 -> "https://c1.staticflickr.com/5/4811/30888804257_f79e267cff_b.jpg"
                107 -> "https://c1.staticflickr.com/5/4856/31957672218_7a8565ccd4_b.jpg"
                108 -> "https://c1.staticflickr.com/5/4872/45779338682_44b6320fb4_b.jpg"
                109 -> "https://c1.staticflickr.com/5/4866/45779340212_226a770f40_b.jpg"
                110 -> "https://c1.staticflickr.com/5/4887/45103846544_28c89c93fc_b.jpg"
                111 -> "https://c1.staticflickr.com/5/4892/44915340885_dbbc402545_b.jpg"
                112 -> "https://c1.staticflickr.com/5/4866/45103850864_555a6ee3f7_b.jpg"
                113 -> "https://c1.staticflickr.com/5/4824/45103856534_70d4d6c7b4_b.jpg"
                114 -> "https://c1.staticflickr.com/5/4906/44011766950_87af73f89c_b.jpg"
                115 -> "https://c1.staticflickr.com/5/4870/45103858254_ee0cbc9fae_b.jpg"
                116 -> "https://c1.staticflickr.com/5/4861/44011768830_5e84187ddc_b.jpg"
                117 -> "https://c1.staticflickr.com/5/4858/31957690978_28922ab3c4_b.jpg"
                118 -> "https://c1.staticflickr.com/5/4877/45103866364_c3de964dda_b.jpg"
                119 -> "https://c1.staticflickr.com/5/4915/45828484891_ea4c03ec10_b.jpg"
                120 -> "https://c1.staticflickr.com/5/4902/45828485581_a3f7f45336_b.jpg"
                121 -> "https://c1.staticflickr.com/5/4845/45103873784_5628166ed5_b.jpg"
                122 -> "https://c1.staticflickr.com/5/4855/45828490011_8d09aa4edc_b.jpg"
                123 -> "https://c1.staticflickr.com/5/4862/45828495331_dc4e3935e9_b.jpg"
                124 -> "https://c1.staticflickr.com/5/4862/45779367372_44496ab6f9_b.jpg"
                125 -> "https://c1.staticflickr.com/5/4857/45103889994_54dc93ab39_b.jpg"
                126 -> "https://c1.staticflickr.com/5/4832/45779368372_b72734c007_b.jpg"
                127 -> "https://c1.staticflickr.com/5/4894/45828502011_71f6fc4b27_b.jpg"
                128 -> "https://c1.staticflickr.com/5/4857/30888836277_478e2ab9fe_b.jpg"
                129 -> "https://c1.staticflickr.com/5/4832/45828502481_c4b1083523_b.jpg"
                130 -> "https://c1.staticflickr.com/5/4843/45779370932_fed2de29f1_b.jpg"
                131 -> "https://c1.staticflickr.com/5/4875/30888838407_7afde675c6_b.jpg"
                132 -> "https://c1.staticflickr.com/5/4895/45779371212_f4096748b7_b.jpg"
                133 -> "https://c1.staticflickr.com/5/4803/30888847267_54cae50e67_b.jpg"
                134 -> "https://c1.staticflickr.com/5/4886/44011802670_9237deb5a7_b.jpg"
                135 -> "https://c1.staticflickr.com/5/4903/45828523641_6f1a8499cd_b.jpg"
                136 -> "https://c1.staticflickr.com/5/4822/30888869377_a0310b5c20_b.jpg"
                137 -> "https://c1.staticflickr.com/5/4847/30888875767_3ac5012f8a_b.jpg"
                138 -> "https://c1.staticflickr.com/5/4901/45103923934_e17793ec07_b.jpg"
                139 -> "https://c1.staticflickr.com/5/4819/44011832730_edd3256b27_b.jpg"
                140 -> "https://c1.staticflickr.com/5/4864/30888885637_33b1bc7a3c_b.jpg"
                141 -> "https://c1.staticflickr.com/5/4900/30888888547_8bcc15e271_b.jpg"
                142 -> "https://c1.staticflickr.com/5/4839/45779400792_0b3d3bb911_b.jpg"
                143 -> "https://c1.staticflickr.com/5/4917/30888889397_26e1701544_b.jpg"
                144 -> "https://c1.staticflickr.com/5/4864/45779403942_c3b81da9fe_b.jpg"
                145 -> "https://c1.staticflickr.com/5/4903/45103945194_3bd73a08c6_b.jpg"
                else -> ""
            }
        }

        /**
         * Reads the signed-in user's whole Users/<uid> record once and passes it with the callback
         * to BanCheckListener. firebaseAuth.uid!! throws NullPointerException when no user is
         * signed in, so call this only after sign-in.
         */
        fun checkBanned(myBanCallback: BanCheckCallback) {
            databaseReference.child("Users")
                .child(firebaseAuth.uid!!)
                .addListenerForSingleValueEvent(BanCheckListener(myBanCallback))
        }

        /**
         * Despite the listen in its name, this reads the entire Users node a single time, not
         * continuously, so changes made later are not reported. Because it downloads every user's
         * record, its cost grows with the number of users.
         */
        fun listenForBan(context: Context, myBanCallback: BanStatusListener) {
            databaseReference.child("Users")
                .addListenerForSingleValueEvent(BanBySimCheckListener(context, myBanCallback))
        }

        /**
         * Fetches the full Users node once and lets ChildCountListener derive a count from it. The
         * count is a snapshot taken at read time and is not updated afterward.
         */
        fun countUsers(myAllUserSizeCallback: UserCountCallback) {
            databaseReference.child("Users")
                .addListenerForSingleValueEvent(ChildCountListener(myAllUserSizeCallback))
        }

        /**
         * Reads only Users/<uid>/account_info once for the signed-in user. currentUser!! throws
         * NullPointerException if no user is signed in, before any listener is attached.
         */
        fun loadAccountInfo(myCheckCallback: AccountCheckCallback) {
            databaseReference.child("Users")
                .child(firebaseAuth.currentUser!!.uid)
                .child("account_info")
                .addListenerForSingleValueEvent(VerifiedNumberListener(myCheckCallback))
        }

        // Requests the device's public IP address; the response is handled by SaveDeviceInfoListener
        fun fetchPublicIp(context: Context) {
            // The address comes from the darkmessage.ipCheckUrl system property when it is set,
            // otherwise from the built-in default service address. The success listener receives
            // the response body as a String.
            val stringRequest: StringRequest = StringRequest(
                Request.Method.GET, System.getProperty("darkmessage.ipCheckUrl", "http://checkip.amazonaws.com/"),
                SaveDeviceInfoListener(context), NoOpErrorListener
            )
            // Enqueuing on the shared VolleyQueue instance lets Volley run the GET off the main
            // thread and deliver the result to the listeners later, so this method returns before
            // any IP is known.
            VolleyQueue::Companion.get().getInstance(context).addToRequestQueue(stringRequest)
        }
    }

}
