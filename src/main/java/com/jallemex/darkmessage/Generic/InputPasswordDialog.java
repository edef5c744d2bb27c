package com.jallemex.darkmessage.Generic;

import android.content.Context;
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

    public String flowId;

    public String userId;

    public String category;

    public String password;
    private HashMap _$_findViewCache;

    @Subscribe(
            sticky = true
    )
    public final void getFlowInfo$app_release(EventModels.UserFlowKey currentFlow) {
        Intrinsics.checkParameterIsNotNull(currentFlow, "currentFlow");
        flowId = currentFlow.getFlowId();
        userId = currentFlow.getUserId();
        category = currentFlow.getCategory();
    }
    @Subscribe(sticky = true)
    public final void getPassword$app_release(EventModels.PasswordHolder flowPassword) {
        Intrinsics.checkParameterIsNotNull(flowPassword, "flowPassword");
        password = flowPassword.getPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_input_flow_password, container, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "inflater.inflate(R.layou…ssword, container, false)");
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
        View root = this.currentView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentView");
        }
        View okButton = root.findViewById(ResourceIds.ViewIds.okButton);
        ((Button) okButton).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String tempPassword = InputPasswordDialog.this.getPassword();
                EditText passwordInput = (EditText) InputPasswordDialog.this._$_findCachedViewById(ResourceIds.ViewIds.inputPasswordFlowFragment);
                Intrinsics.checkExpressionValueIsNotNull((Object) passwordInput, "inputPasswordFlowFragment");
                if (!Intrinsics.areEqual((Object) tempPassword, (Object) passwordInput.getText().toString())) {
                    FragmentActivity activity = InputPasswordDialog.this.getActivity();
                    CharSequence message = (CharSequence) "HATALI ŞİFRE";
                    int duration = 0;
                    Toast.makeText((Context) activity, message, duration).show();
                } else {
                    EventBus.getDefault().postSticky(new EventModels.UserFlowKey(InputPasswordDialog.this.getUserId(), InputPasswordDialog.this.getFlowId(), InputPasswordDialog.this.getCategory()));
                    Intent intent = new Intent((Context) InputPasswordDialog.this.getContext(), FlowActivity.class);
                    FragmentActivity activity = InputPasswordDialog.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    activity.startActivity(intent);
                }

                InputPasswordDialog.this.getDialog().dismiss();
            }
        }));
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

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            View found = root.findViewById(id);
            this._$_findViewCache.put(id, found);
            view = found;
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
