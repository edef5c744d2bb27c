/*
 * A dialog that asks for a flow's password before opening FlowActivity. The flow id, user id and
 * category, and the expected password, arrive through two sticky EventBus events that are
 * delivered when onStart registers the dialog. The OK button compares the typed text with the
 * stored password. On a match it reposts the flow key as a sticky event and starts FlowActivity;
 * on a mismatch it shows a toast. The dialog is dismissed in both cases.
 */
package com.jallemex.darkmessage.Generic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.utils.EventModels;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class InputPasswordDialog extends DialogFragment {
    public View currentView;

    /**
     * flowId, userId, category and password are set only by the sticky subscribers below, and
     * their getters throw if read before delivery.
     */
    public String flowId;

    public String userId;

    public String category;

    public String password;
    private HashMap viewCache;

    @Subscribe(
            sticky = true
    )
    public final void getFlowInfo(EventModels.UserFlowKey currentFlow) {
        Intrinsics.checkParameterIsNotNull(currentFlow, "currentFlow");
        flowId = currentFlow.getFlowId();
        userId = currentFlow.getUserId();
        category = currentFlow.getCategory();
    }
    @Subscribe(sticky = true)
    public final void getFlowPassword(EventModels.PasswordHolder flowPassword) {
        Intrinsics.checkParameterIsNotNull(flowPassword, "flowPassword");
        password = flowPassword.getPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_input_flow_password, container, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou…ssword, container, false)");
        currentView = view;
        setupOkButton();
        View root = currentView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentView");
        }
        return root;
    }

    // Opens the flow only when the typed password matches the one received for it.
    private void setupOkButton() {
        // The button is found through currentView because getView is not yet available inside
        // onCreateView. The EditText is looked up later, at click time, through getView.
        View root = this.currentView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentView");
        }
        View okButton = root.findViewById(ResourceIds.ViewIds.okButton);
        ((Button) okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // getPassword throws if no PasswordHolder event has arrived, so a click before
                // delivery fails with an exception rather than a wrong-password toast.
                String tempPassword = InputPasswordDialog.this.getPassword();
                EditText passwordInput = (EditText) InputPasswordDialog.this.findCachedViewById(ResourceIds.ViewIds.inputPasswordFlowFragment);
                Intrinsics.checkExpressionValueIsNotNull(passwordInput, "inputPasswordFlowFragment");
                // The comparison is exact, with no trimming or case folding: typing "abc " does
                // not match "abc".
                if (!Intrinsics.areEqual(tempPassword, passwordInput.getText().toString())) {
                    FragmentActivity activity = InputPasswordDialog.this.getActivity();
                    Toast.makeText(activity, "HATALI ŞİFRE", Toast.LENGTH_SHORT).show();
                } else {
                    // Posted as sticky, so the key stays available to subscribers that register
                    // after this point.
                    EventBus.getDefault().postSticky(new EventModels.UserFlowKey(InputPasswordDialog.this.getUserId(), InputPasswordDialog.this.getFlowId(), InputPasswordDialog.this.getCategory()));
                    Intent intent = new Intent(InputPasswordDialog.this.getContext(), FlowActivity.class);
                    FragmentActivity activity = InputPasswordDialog.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    activity.startActivity(intent);
                }

                // Dismisses on both outcomes, so after a wrong password the dialog must be opened
                // again.
                InputPasswordDialog.this.getDialog().dismiss();
            }
        });
    }

    public final String getPassword() {
        String currentPassword = this.password;
        if (currentPassword == null) {
            Intrinsics.throwUninitializedPropertyAccessException("password");
        }
        return currentPassword;
    }

    public final String getFlowId() {
        String currentFlowId = this.flowId;
        if (currentFlowId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("flowId");
        }
        return currentFlowId;
    }

    public final String getUserId() {
        String currentUserId = this.userId;
        if (currentUserId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userId");
        }
        return currentUserId;
    }

    public final String getCategory() {
        String currentCategory = this.category;
        if (currentCategory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("category");
        }
        return currentCategory;
    }

    /**
     * Caches per id like the activity's lookup, but returns null without caching anything when the
     * fragment has no view yet.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            View found = root.findViewById(id);
            this.viewCache.put(id, found);
            view = found;
        }

        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Clears the cache along with the view, so views from a destroyed layout are not returned
     * later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from start to stop, and the sticky flow key and password are
        // delivered again on each start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
