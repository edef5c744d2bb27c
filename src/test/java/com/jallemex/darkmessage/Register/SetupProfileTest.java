/*
 * Robolectric tests of SetupProfileActivity, which is opened from the profile page's account icon.
 * The tests cover picking a nickname colour in a dialog, the signature field with its character
 * counter, and saving both to user_info. They also check how the open screen reacts to database
 * updates before and after it is destroyed. Both tests reuse ProfileTest.profile() and launch the
 * intent that the icon click started.
 */
package com.jallemex.darkmessage.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallemex.darkmessage.Home.RootScreen;
import com.jallemex.darkmessage.Profile.ProfileTest;
import com.jallemex.darkmessage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SetupProfileTest extends RootScreen {

    @Test
    public void pickedColourAndA32CharacterSignatureAreSaved() throws Exception {
        put("Users/" + me + "/user_info/signature", "eski");
        ProfileTest.profile().get().findViewById(R.id.settingsAccountIcon).performClick();
        SetupProfileActivity setup = launch(SetupProfileActivity.class, nextStarted()).get();
        TextView nickname = setup.findViewById(R.id.nicknameSetupProfile);
        assertEquals("ben", nickname.getText().toString());
        // The counter shows the signature's length over its maximum: "eski" has 4 characters,
        // which gives 4/32.
        assertEquals("4/32", ProfileTest.text(setup, R.id.characterCountSignature));

        setup.findViewById(R.id.changeColorButton).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View wheel = shadowOf(picker).getView();
        // The dialog's view is laid out at 300 by 300 by hand so the touch coordinates below land
        // on the wheel.
        wheel.layout(0, 0, 300, 300);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 299, 150, 0)); // the wheel's red edge
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog applies the colour to the nickname at once, before any save.
        assertEquals(0xFFFF0000, nickname.getCurrentTextColor());

        EditText signature = setup.findViewById(R.id.inputSignatureProfileEdit);
        signature.setText("");
        // Appending 33 characters leaves 32, so the field caps its length at 32 and the counter
        // reads 32/32.
        for (int i = 0; i < 33; i++) signature.append("x");
        assertEquals(32, signature.length());
        assertEquals("32/32", ProfileTest.text(setup, R.id.characterCountSignature));
        setup.findViewById(R.id.saveButtonProfileEdit).performClick();
        idle();
        // 0xFFFF0000 is a negative int (-65536) and the cast sign-extends it, so the stored Long
        // must be -65536, not 4294901760.
        assertEquals((long) 0xFFFF0000, get("Users/" + me + "/user_info/user_color"));
        assertEquals("x".repeat(32), get("Users/" + me + "/user_info/signature"));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void unsavedEditsOutliveAnUpdateAndTheClosedScreenHearsNoMore() throws Exception {
        ProfileTest.profile().get().findViewById(R.id.settingsAccountIcon).performClick();
        org.robolectric.android.controller.ActivityController<SetupProfileActivity> controller = launch(SetupProfileActivity.class, nextStarted());
        EditText signature = controller.get().findViewById(R.id.inputSignatureProfileEdit);
        signature.setText("yazılıyor");
        put("Users/" + me + "/user_info/avatar", 12); // a new avatar, picked while the signature is not saved yet
        // A database update that arrives while editing must not overwrite the unsaved text.
        assertEquals("yazılıyor", signature.getText().toString());
        TextView nickname = controller.get().findViewById(R.id.nicknameSetupProfile);
        controller.pause().stop().destroy();
        put("Users/" + me + "/account_info/nickname", "yeniben");
        // Once the screen is destroyed its listeners are gone, so the nickname change no longer
        // reaches the TextView it left behind.
        assertEquals("ben", nickname.getText().toString());
    }
}
