/*
 * Builds the main screen once in onCreate. It sets up the Firebase handles, the image loader, a
 * pager of four fragments driven by the bottom navigation, the top-bar buttons and the signed-in
 * user's avatar. The create-flow button goes through showShareDialog, which posts the chosen
 * category and privacy as a sticky EventBus event before opening CreateFlowActivity. onResume and
 * onPause mark the user online and offline through AppState.
 */
package com.jallemex.darkmessage.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.Generic.CreateEventActivity;
import com.jallemex.darkmessage.Generic.CreateFlowActivity;
import com.jallemex.darkmessage.Messages.MessagesActivity;
import com.jallemex.darkmessage.Profile.ProfileFragment;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.fragments.NewsFragment;
import com.jallemex.darkmessage.search.ExploreFragment;
import com.jallemex.darkmessage.utils.AdvancedListPickerBox;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.Category;
import com.jallemex.darkmessage.utils.EventModels;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;
import com.jallemex.darkmessage.utils.NonSwipeableViewPager;
import com.jallemex.darkmessage.utils.ShareCategoryAdapter;
import com.jallemex.darkmessage.utils.SimpleFragmentAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

// Home screen: the app's pages (home, explore, news, own profile) under a bottom navigation
public final class RootActivity extends AppCompatActivity {

    public FirebaseAuth mAuth;

    public DatabaseReference mDatabaseRef;

    /**
     * Set in setupViewPager; the navigation listener changes pages only by index through
     * setCurrentItem.
     */
    public NonSwipeableViewPager rootViewPager;

    private void initImageLoader() {
        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig(this);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig.build());
    }

    private void setupViewPager() {
        // Pages are added in the order the navigation indices expect: home 0, explore 1, news 2,
        // profile 3.
        SimpleFragmentAdapter adapter = new SimpleFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new ExploreFragment());
        adapter.addFragment(new NewsFragment());
        adapter.addFragment(new ProfileFragment());
        rootViewPager = (NonSwipeableViewPager) findViewById(ResourceIds.ViewIds.rootViewPager);
        // every page keeps its view and listeners while another one is shown
        rootViewPager.setOffscreenPageLimit(3);
        rootViewPager.setAdapter(adapter);
    }

    private void setupBottomNavigation() {
        BottomNavigationView navigation = (BottomNavigationView) findViewById(ResourceIds.ViewIds.rootBottomNavigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each menu id maps to the pager index of its page. Returning true marks the item
                // as selected; any other id returns false and leaves the selection as it was.
                switch (item.getItemId()) {
                    case ResourceIds.ViewIds.homeNavigation:
                        rootViewPager.setCurrentItem(0);
                        return true;
                    case ResourceIds.ViewIds.exploreNavigation:
                        rootViewPager.setCurrentItem(1);
                        return true;
                    case ResourceIds.ViewIds.newsNavigation:
                        rootViewPager.setCurrentItem(2);
                        return true;
                    case ResourceIds.ViewIds.profileNavigation:
                        rootViewPager.setCurrentItem(3);
                        return true;
                }
                return false;
            }
        });
    }

    private void loadAvatar() {
        // Reads the avatar once, so a later change does not update the top-bar image; a signed-in
        // user is required.
        mDatabaseRef.child("Users").child(mAuth.getCurrentUser().getUid()).child("user_info").child("avatar")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // String.valueOf then parseInt turns the stored number (a Long from
                            // the database) into the int getImageUrl takes; a non-numeric value
                            // makes parseInt throw.
                            String avatarUrl = AppState.Companion.getImageUrl(Integer.parseInt(String.valueOf(snapshot.getValue())));
                            // No progress bar is passed for the top-bar avatar.
                            ImageLoaderConfig.Companion.loadImage(avatarUrl, (ImageView) findViewById(ResourceIds.ViewIds.profilePhotoHomeActivity), null);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }

    private void setupClickListeners() {
        findViewById(ResourceIds.ViewIds.directMessageHomeActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RootActivity.this, MessagesActivity.class));
            }
        });
        findViewById(ResourceIds.ViewIds.createEvntBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RootActivity.this, CreateEventActivity.class));
            }
        });
        findViewById(ResourceIds.ViewIds.createFlwBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    // Share step: category and privacy of the new flow (a private one needs a password), handed to CreateFlowActivity
    private void showShareDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_share_flow, null);
        final List<Category> categories = Category.Companion.getCategories();
        final AdvancedListPickerBox categoryPicker = (AdvancedListPickerBox) view.findViewById(ResourceIds.ViewIds.ds_category_picker);
        categoryPicker.setAdapter(new ShareCategoryAdapter(this, R.layout.fragment_share_category_list_item, categories));
        // Privacy choices by index: 0 is public and 1 needs a password, which is the index onClick
        // tests.
        List<Category> privacies = Arrays.asList(new Category("Herkese Açık", android.R.drawable.ic_menu_view), new Category("Şifreli", android.R.drawable.ic_lock_lock));
        final AdvancedListPickerBox privacyPicker = (AdvancedListPickerBox) view.findViewById(ResourceIds.ViewIds.ds_privacy_picker);
        // The text and image are set by hand on each cell; otherwise the ArrayAdapter would fill
        // the text from the Category's toString.
        privacyPicker.setAdapter(new ArrayAdapter<Category>(this, R.layout.fragment_share_category_list_item, ResourceIds.ViewIds.custom_cell_text, privacies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = super.getView(position, convertView, parent);
                ((TextView) cell.findViewById(ResourceIds.ViewIds.custom_cell_text)).setText(getItem(position).getTitle());
                ((ImageView) cell.findViewById(ResourceIds.ViewIds.custom_cell_image)).setImageResource(getItem(position).getImageRes());
                return cell;
            }
        });
        final EditText passwordInput = (EditText) view.findViewById(ResourceIds.ViewIds.inputPassword);
        // The dialog is kept so the next button can dismiss it once the input is accepted.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        view.findViewById(ResourceIds.ViewIds.nextButtonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password-protected choice with an empty password keeps the dialog open and
                // shows a toast.
                boolean cryptic = privacyPicker.getSelectedIndex() == 1;
                String password = passwordInput.getText().toString();
                if (cryptic && password.isEmpty()) {
                    Toast.makeText(RootActivity.this, "Şifreli flow için bir şifre gir!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // categories and the picker's adapter share one list, so the selected index picks
                // the matching category.
                String category = categories.get(categoryPicker.getSelectedIndex()).getTitle();
                // Posted sticky so CreateFlowActivity still receives it after it starts and
                // registers. The second field is -1 for a password-protected flow and 0 for a
                // public one, and the password is sent only for the former.
                EventBus.getDefault().postSticky(new EventModels.CategoryInfo(category, cryptic ? -1 : 0, cryptic ? password : null));
                dialog.dismiss();
                startActivity(new Intent(RootActivity.this, CreateFlowActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout first, then the Firebase handles, which loadAvatar needs; the pager and buttons
        // need the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        mAuth = FirebaseAuth.getInstance();
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
        initImageLoader();
        setupViewPager();
        setupBottomNavigation();
        setupClickListeners();
        loadAvatar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user online each time this screen returns to the foreground, and offline in
        // onPause.
        AppState.Companion.markOnline(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.Companion.markOffline(this);
    }
}
